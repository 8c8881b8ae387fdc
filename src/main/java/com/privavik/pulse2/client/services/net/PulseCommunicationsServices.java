package com.privavik.pulse2.client.services.net;

import com.privavik.pulse.compatibility.URIUtil;
import com.privavik.pulse2.client.installer.ui.MsgUseInsecureConnection;
import com.privavik.pulse2.client.launcher.ui.product.LauncherImageSupplier;
import com.privavik.pulse2.client.services.IPulseClientWaitCallback;
import com.privavik.pulse2.client.services.IPulseInitializationCallbackV2;
import com.privavik.pulse2.client.services.internal.PulseInitializer;
import com.privavik.pulse2.common.http.CommunicationsLibrary;
import com.privavik.pulse2.common.http.CommunicationsServices;
import com.privavik.pulse2.common.http.internal.IHttpURLConnectionFactory;
import com.privavik.pulse2.common.http.services.CommunicationsInitializationContext;
import com.privavik.pulse2.common.http.wizard.ui.CommWizardDialog;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * PulseCommunicationsServices provides services to add-ons that want easy access to the
 * communications functionality provided by the pluggable communications system.
 */
public class PulseCommunicationsServices {

    /**
     * Stays null until the first initialize call records a result; doWaitForInitialization spins
     * on that null.
     */
    private static IStatus lastConnectionStatus;

    /**
     * After the first successful initialization the shell and both flags are ignored; a repeat
     * call only re-reads the online state into the last status.
     */
    public static void initializeCommunicationsWithWizard( final Shell aShell, final boolean useLastKnownGoodSettings, final boolean forceWizardDisplay, final IProgressMonitor monitor ) {
        //check if we were we already initialized
        if (isInitialized()) {
            //if yes check if the server was ok and act accordingly
            if (PulseInitializer.isOnline()) {
                setLastConnectionStatus(Status.OK_STATUS);
            } else {
                setLastConnectionStatus(new Status(IStatus.ERROR, "com.privavik.pulse2.common.http", "Could not connect to the server"));   //$NON-NLS-1$//$NON-NLS-2$
            }
            return;
        }
        // The callback built here may open the communications wizard, so this call can block on
        // user input.
        PulseInitializer.initialize( new InitializationCallbackV2( aShell, useLastKnownGoodSettings, forceWizardDisplay, monitor ) );
        if (PulseInitializer.isOnline()) {
            setLastConnectionStatus(Status.OK_STATUS);
        } else {
            setLastConnectionStatus(new Status(IStatus.ERROR, "com.privavik.pulse2.common.http", "Could not connect to the server"));   //$NON-NLS-1$//$NON-NLS-2$
        }
    }
    
    /**
     * Never shows a wizard: the callback gets no shell and both flags false, so only stored
     * settings are tried.
     */
    public static void initializeCommunications( CommunicationsInitializationContext context, IProgressMonitor monitor ) {
        if (context == null) {
            throw new IllegalArgumentException( "context cannot be null" ); //$NON-NLS-1$
        }

        //check if we were we already initialized
        if (isInitialized()) {
            //if yes check if the server was ok and act accordingly
            if (PulseInitializer.isOnline()) {
                setLastConnectionStatus(Status.OK_STATUS);
            } else {
                setLastConnectionStatus(new Status(IStatus.ERROR, "com.privavik.pulse2.common.http", "Could not connect to the server"));   //$NON-NLS-1$//$NON-NLS-2$
            }
            return;
        }
        
        // The context is stored before initialize runs so the initializer can read it during that
        // call.
        CommunicationsServices.setInitializationContext( context );
        PulseInitializer.initialize( new InitializationCallbackV2( null, false, false, monitor ) );
        if (PulseInitializer.isOnline()) {
            setLastConnectionStatus(Status.OK_STATUS);
        } else {
            setLastConnectionStatus(new Status(IStatus.ERROR, "com.privavik.pulse2.common.http", "Could not connect to the server"));   //$NON-NLS-1$//$NON-NLS-2$
        }        
    }
    
    /**
     * Waking the display lets a UI thread asleep in doWaitForInitialization leave sleep() and see
     * the new status.
     */
    private static void setLastConnectionStatus( IStatus aLastStatus ) {
        lastConnectionStatus = aLastStatus;
        Display.getDefault().wake();
    }
    
    public static IStatus getLastConnectionStatus() {
        return lastConnectionStatus;
    }
    
    /**
     * Blocks until some initialize call has set a status. Off the UI thread the loop runs inside
     * syncExec, so the caller is held until then. The UI thread keeps dispatching events
     * meanwhile, so a wizard opened during initialization still responds. If no status is ever
     * set, this never returns.
     */
    public static void waitForInitialization() {
        if (Display.getCurrent() == null) {
            Display.getDefault().syncExec( new Runnable() {
                
                @Override
                public void run() {
                    doWaitForInitialization();
                }
            } );
        }
        else {
            doWaitForInitialization();
        }
    }

    private static void doWaitForInitialization() {
        Display display = Display.getCurrent();
        // readAndDispatch returns true after handling an event, which ends the inner loop; the
        // outer loop then re-checks. The thread sleeps only when no event is pending.
        while (lastConnectionStatus == null) {
           while (lastConnectionStatus == null && !display.readAndDispatch()) {
               display.sleep();
           }
        }
    }

	
	/**
	 * Creates a new HttpURLConnection to enable communications with the
	 * server. Note that this is only allowed when the active library
	 * supports URL connections, else an exception is thrown.
	 * 
	 * @param url URL where the connection should be made
	 * @return HttpURLConnection 
	 * @throws IOException 
	 */
	public static HttpURLConnection newHttpURLConnection( URL url ) throws IOException {
		// ensure that we have been initialized
		checkInitialized();

		// The library type is checked before the url, so a wrong library is reported even for a
		// null url.
		if (!getActiveLibraryType().canUseURLConnection()) {
			throw new IllegalStateException( "cannot use newHttpConnection(URL,HttpRequestMethod) with the " + getActiveLibraryType() + " library" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if(url==null) throw new IllegalArgumentException( "url cannot be null" ); //$NON-NLS-1$
		
		// get the active library and let it create the connection
		final CommunicationsLibrary activeLibrary = CommunicationsServices.getActiveLibrary();
		// A library type that allows URL connections may still be backed by a class that is not a
		// connection factory; that case throws below.
		if (activeLibrary instanceof IHttpURLConnectionFactory) {
			return ((IHttpURLConnectionFactory) activeLibrary).newHttpURLConnection( url );
		}
		
		throw new IllegalStateException( activeLibrary.getClass().getName() + " does not implement " + IHttpURLConnectionFactory.class.getName() ); //$NON-NLS-1$
	}

	/**
	 * @return a <code>URL</code> representing the active server
	 * @throws MalformedURLException 
	 */
	public static URL getActiveServerURL() throws MalformedURLException {
		checkInitialized();
		return URIUtil.toURL( CommunicationsServices.getActiveServerURI() );
	}

	/**
	 * Checks the initialized state and throws an exception if it has not been
	 * initialized.
	 * @throws IllegalStateException if the service has not been initialized yet
	 */
	private static void checkInitialized() {
		if (!isInitialized()) {
			throw new IllegalStateException( "PulseCommunicationsServices is not initialized" ); //$NON-NLS-1$
		}
	}
	
	/**
	 * @return true if the {@link PulseInitializer} has been initialized
	 */
	public static boolean isInitialized() { return PulseInitializer.isInitialized(); }
	
	public static PulseCommunicationsLibraryType getActiveLibraryType() {
		checkInitialized();
		return PulseCommunicationsLibraryType.fromId( CommunicationsServices.getActiveLibrary().getId() );
	}

	/**
	 * Creates a new HttpClient for the given URL by calling
	 * <code>newHttpClient(URL)</code> on the active communications library.
	 * The type of the returned object depends upon the active library.
	 * 
	 * @param url URL to be used
	 * @return the HttpClient created by the active library
	 * @throws CoreException if the client cannot be obtained
	 */
	public static Object newHttpClient(URL url) throws CoreException {
		checkInitialized();

		if (!getActiveLibraryType().canUseHttpClient()) {
			throw new IllegalStateException( "cannot use newHttpClient() with the " + getActiveLibraryType() + " library" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		final CommunicationsLibrary activeLibrary = CommunicationsServices.getActiveLibrary();
		try {
			// Reflection is used because the returned client type depends on the library. Any
			// failure, including a missing method or an exception thrown inside it, becomes a
			// CoreException that keeps the cause.
			final Method method = activeLibrary.getClass().getMethod( "newHttpClient", URL.class ); //$NON-NLS-1$
			return method.invoke( activeLibrary, url );
		}
		catch(Exception e) {
			throw new CoreException( new Status( IStatus.ERROR, "com.privavik.pulse2.common.http", //$NON-NLS-1$
					"An HttpClient could not be obtained from " + activeLibrary.getClass().getName(), e ) ); //$NON-NLS-1$
		}
	}
	
	/**
	 * This class is used to display the communications wizard and handle any anticipated
	 * situations that may occur during the bootstrap process such as: using fallback connection
	 * settings, etc.
	 * <p>
	 * The current implementation simply loads the communications wizard and reports
	 * the result based on the end conditions of the wizard.
	 */
	final static class InitializationCallbackV2 implements IPulseInitializationCallbackV2 {
		
		private final boolean useLastKnownGoodSettings;
		private final boolean forceWizardDisplay;
		private final IProgressMonitor monitor;
		private final Shell shell;
		
		private InitializationCallbackV2( Shell aShell, boolean shouldUseLastKnownGoodSettings,
		                                  boolean shouldForceWizard, IProgressMonitor aProgressMonitor ) 
		{
			useLastKnownGoodSettings = shouldUseLastKnownGoodSettings;
			forceWizardDisplay = shouldForceWizard;
			monitor = aProgressMonitor;
			shell = aShell;
		}
		
		public boolean preShowCommunicationsWizard() {
			return forceWizardDisplay;
		}
		
		public WizardResult presentConnectionWizardToUser( final IStatus lastConnectStatus ) {
			final WizardResult[] results = new WizardResult[ 1 ];
			// The dialog must be opened on the UI thread. syncExec blocks until it closes, and the
			// one-element array carries the result out of the Runnable.
			if (Display.getCurrent() == null) {
				Display.getDefault().syncExec( new Runnable() {
					@Override
					public void run() {
						results[ 0 ] = openCommWizardDialog( lastConnectStatus );
					}
				} );
			}
			else {
				results[ 0 ] = openCommWizardDialog( lastConnectStatus );
			}
			return results[ 0 ];
		}
		
		final WizardResult openCommWizardDialog( IStatus lastConnectStatus ){
			// The shell is null when the callback comes from initializeCommunications.
			final CommWizardDialog commWizard = new CommWizardDialog( shell, new LauncherImageSupplier( new SystemOverrideScope()), lastConnectStatus, true );
			
			//let the user work with the wizard until he either closes the UI as "cancelled" or chooses to work offline
			if(commWizard.open() == Dialog.CANCEL) {
				//if the user cancelled the commWizard then we are losing this connection
				return WizardResult.USER_CANCELLED;
			}
			
			// Choosing to work offline is reported as a connection failure, not as a cancellation.
			if(commWizard.isWorkOffline()) {
				return WizardResult.CONNECT_FAILURE;
			} 
			
			return WizardResult.CONNECT_SUCCESS;
		}

		/**
		 * A cancelled wizard never ends the application.
		 */
		public boolean shouldExitOnConnectionWizardCancellation() {
			return false;
		}

		public boolean shouldUseLastKnownGoodConnectionSettings() {	
			return useLastKnownGoodSettings;
		}
		
		public IProgressMonitor getMonitor() {
			return monitor;
		}
		
		public IPulseClientWaitCallback getWaitCallback() {
			return null;
		}

		@Deprecated
		public boolean hasNewProxySettings( IStatus lastConnectStatus ) {
			return false;
		}
		
		/**
		 * Any result other than -1 accepts the insecure fallback URL.
		 */
		public boolean isFallbackURLOK( URL serverURL, IStatus lastConnectStatus ) {
			// a result of -1 means the user declined the insecure connection
			if(new MsgUseInsecureConnection( shell ).show() == -1)
				return false;
			
			return true;
		}
		
		/**
		 * Only the exact lowercase "true" skips validation; an unset property means validate.
		 */
		@Override
		public boolean shouldValidateServerConnection() {
			// this system property allows bypassing the server connection validation
			return !"true".equals( System.getProperty( "com.privavik.pulse.client.bypass.connection.validation", "false" ) ); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$	
		}
	}
}
