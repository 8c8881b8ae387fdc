package com.privavik.pulse2.client.services.internal;

import static com.privavik.pulse2.common.http.CommunicationsServices.*;

import com.privavik.pulse2.client.services.IPulseClientWaitCallback;
import com.privavik.pulse2.client.services.IPulseInitializationCallbackV2;
import com.privavik.pulse2.client.services.IPulseInitializationCallbackV2.WizardResult;
import com.privavik.pulse2.common.http.services.CommunicationsInitializationContext;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.net.HttpURLConnection;
import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Connects the client to its server once a process, through the settings, the communications wizard
 * and the fallbacks that an {@link IPulseInitializationCallbackV2} allows.
 */
public final class PulseInitializer {
    private static final String PLUGIN_ID = "com.privavik.pulse2.common.http"; //$NON-NLS-1$

    private static IPulseClientWaitCallback defaultCallback = ( lock, stateCheck, time ) -> lock.wait( time );
    private static boolean initialized;
    private static boolean online;

    private PulseInitializer() {}

    public static boolean isInitialized() { return initialized; }

    public static boolean isOnline() { return online; }

    /** Sets the callback that waits when the initialization callback gives none. */
    public static void setDefaultClientCallback( IPulseClientWaitCallback callback ) {
        defaultCallback = callback;
    }

    /**
     * Connects with the initialization context, or else the stored settings. A wizard shown first
     * is shown again after each failure, until it connects, works offline or is cancelled.
     */
    public static synchronized void initialize( IPulseInitializationCallbackV2 callback ) {
        if (initialized) {
            return;
        }
        final SystemOverrideScope scope = new SystemOverrideScope();
        final CommunicationsInitializationContext context = getInitializationContext();
        final SubMonitor monitor = SubMonitor.convert( callback.getMonitor(), "Connecting to the server", IProgressMonitor.UNKNOWN ); //$NON-NLS-1$
        final boolean wizard = callback.preShowCommunicationsWizard();
        IStatus status = null;
        try {
            while (true) {
                final WizardResult result = wizard ? callback.presentConnectionWizardToUser( status ) : null;
                if (result == WizardResult.USER_CANCELLED) {
                    if (callback.shouldExitOnConnectionWizardCancellation()) {
                        System.exit( 1 );
                    }
                    return;
                }
                String server = scope.get( SERVER_SETTING, null );
                String library = scope.get( LIBRARY_SETTING, DEFAULT_LIBRARY );
                if (context != null && result == null) {
                    server = String.valueOf( context.getServerURI() );
                    library = context.getLibraryId();
                }
                if (result == WizardResult.CONNECT_FAILURE) {
                    // work offline with the stored settings
                    activate( library, server );
                    initialized = true;
                    return;
                }
                status = connect( callback, library, server, monitor );
                if (!status.isOK() && callback.shouldUseLastKnownGoodConnectionSettings() && scope.get( LAST_GOOD_SERVER_SETTING, null ) != null) {
                    status = connect( callback, scope.get( LAST_GOOD_LIBRARY_SETTING, DEFAULT_LIBRARY ), scope.get( LAST_GOOD_SERVER_SETTING, null ), monitor );
                }
                if (status.isOK()) {
                    scope.put( LAST_GOOD_SERVER_SETTING, getActiveServerURI().toString() );
                    scope.put( LAST_GOOD_LIBRARY_SETTING, getActiveLibrary().getId() );
                    initialized = true;
                    online = true;
                    return;
                }
                if (!wizard) {
                    return;
                }
            }
        }
        finally {
            monitor.done();
        }
    }

    private static IStatus activate( String library, String server ) {
        try {
            setActive( library, new URI( server ) );
            return Status.OK_STATUS;
        }
        catch (Exception e) {
            return error( "No valid server and library are set: " + e ); //$NON-NLS-1$
        }
    }

    /** Makes the settings active and, unless the callback bypasses it, checks that the server answers. */
    private static IStatus connect( IPulseInitializationCallbackV2 callback, String library, String server, SubMonitor monitor ) {
        IStatus status = activate( library, server );
        if (!status.isOK() || !callback.shouldValidateServerConnection()) {
            return status;
        }
        final URI uri = getActiveServerURI();
        monitor.subTask( "Connecting to " + uri ); //$NON-NLS-1$
        status = validate( callback, uri );
        if (!status.isOK() && "https".equals( uri.getScheme() )) { //$NON-NLS-1$
            final URI fallback = URI.create( "http" + uri.toString().substring( 5 ) ); //$NON-NLS-1$
            try {
                if (callback.isFallbackURLOK( fallback.toURL(), status ) && validate( callback, fallback ).isOK()) {
                    setActive( library, fallback );
                    return Status.OK_STATUS;
                }
            }
            catch (Exception e) {
                return error( "Could not connect to " + fallback + ": " + e ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return status;
    }

    /** GETs the uri on a worker thread while the caller waits through the wait callback. */
    private static IStatus validate( IPulseInitializationCallbackV2 callback, URI uri ) {
        final Object lock = new Object();
        final IStatus[] result = new IStatus[ 1 ];
        final Thread worker = new Thread( () -> {
            IStatus status;
            try {
                final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
                final int code = connection.getResponseCode();
                connection.disconnect();
                status = code == HttpURLConnection.HTTP_OK ? Status.OK_STATUS : error( uri + " answered HTTP " + code ); //$NON-NLS-1$
            }
            catch (Exception e) {
                status = error( "Could not connect to " + uri + ": " + e ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            synchronized (lock) {
                result[ 0 ] = status;
                lock.notifyAll();
            }
        }, "Pulse server validation" ); //$NON-NLS-1$
        worker.setDaemon( true );
        worker.start();
        final IPulseClientWaitCallback waitCallback = callback.getWaitCallback() != null ? callback.getWaitCallback() : defaultCallback;
        synchronized (lock) {
            try {
                while (result[ 0 ] == null) {
                    waitCallback.wait( lock, () -> result[ 0 ] != null, 100 );
                }
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return error( "Interrupted while connecting to " + uri ); //$NON-NLS-1$
            }
        }
        return result[ 0 ];
    }

    private static IStatus error( String message ) {
        return new Status( IStatus.ERROR, PLUGIN_ID, message );
    }
}
