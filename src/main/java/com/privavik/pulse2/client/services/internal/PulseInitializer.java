/*
 * Runs the client's connection loop over process-wide static state. initialize takes the server
 * and library from SystemOverrideScope settings, or from the CommunicationsServices initialization
 * context when no wizard answered, and makes them active with setActive. connect then validates
 * the server with an HTTP GET on a daemon thread while the calling thread waits through the
 * callback's wait callback or the default one. On success the active server and library are stored
 * as last good settings and both flags are set. initialize is synchronized and loops only while
 * not initialized, so once a call sets the flag, later calls skip the loop.
 */
package com.privavik.pulse2.client.services.internal;

import static com.privavik.pulse2.common.http.CommunicationsServices.*;

import com.privavik.pulse2.client.services.IPulseClientWaitCallback;
import com.privavik.pulse2.client.services.IPulseInitializationCallbackV2;
import com.privavik.pulse2.client.services.IPulseInitializationCallbackV2.WizardResult;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.net.HttpURLConnection;
import java.net.URI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/** Connects the client to its server, once a process, as an {@link IPulseInitializationCallbackV2} allows. */
public final class PulseInitializer {
	/**
	 * Plain Object.wait with the timeout, ignoring the state check; validate's loop rechecks the
	 * result after each return.
	 */
	private static IPulseClientWaitCallback defaultCallback = ( lock, stateCheck, time ) -> lock.wait( time );
	/**
	 * Becomes true after a good connection or after choosing offline; online becomes true only
	 * after a good connection.
	 */
	private static boolean initialized;
	private static boolean online;

	public static boolean isInitialized() { return initialized; }

	public static boolean isOnline() { return online; }

	/** Sets the callback that waits when the initialization callback gives none. */
	public static void setDefaultClientCallback( IPulseClientWaitCallback callback ) {
		// Static, so it applies to every later validate whose callback returns null from
		// getWaitCallback.
		defaultCallback = callback;
	}

	/** Connects with the context, else the settings; a wizard shown first is shown again after each failure. */
	public static synchronized void initialize( IPulseInitializationCallbackV2 callback ) {
		final SystemOverrideScope scope = new SystemOverrideScope();
		final SubMonitor monitor = SubMonitor.convert( callback.getMonitor(), "Connecting to the server", 1 );
		// Asked once; its answer decides for every pass whether the wizard is shown and whether a
		// failure loops back to it.
		final boolean wizard = callback.preShowCommunicationsWizard();
		IStatus status = null;
		while (!initialized) {
			// Passes the previous failed status, null on the first pass; result stays null when no
			// wizard is shown.
			final WizardResult result = wizard ? callback.presentConnectionWizardToUser( status ) : null;
			if (result == WizardResult.USER_CANCELLED) {
				if (callback.shouldExitOnConnectionWizardCancellation()) {
					// Ends the whole JVM with code 1; otherwise the break leaves initialized
					// false, as WizardTest expects after Cancel.
					System.exit( 1 );
				}
				break;
			}
			String server = scope.get( SERVER_SETTING, null );
			String library = scope.get( LIBRARY_SETTING, DEFAULT_LIBRARY );
			// The context wins only without a wizard; after a wizard the settings it stored are
			// used.
			if (result == null && getInitializationContext() != null) {
				server = String.valueOf( getInitializationContext().serverURI() );
				library = getInitializationContext().libraryId();
			}
			if (result == WizardResult.CONNECT_FAILURE) {
				// work offline
				setActive( library, server == null ? null : URI.create( server ) );
				initialized = true;
				break;
			}
			status = connect( callback, library, server, monitor );
			// The last good settings are tried only after a failure, when the callback allows it
			// and a last good server is stored.
			if (!status.isOK() && callback.shouldUseLastKnownGoodConnectionSettings() && scope.get( LAST_GOOD_SERVER_SETTING, null ) != null) {
				status = connect( callback, scope.get( LAST_GOOD_LIBRARY_SETTING, DEFAULT_LIBRARY ), scope.get( LAST_GOOD_SERVER_SETTING, null ), monitor );
			}
			if (status.isOK()) {
				// Stores the active values, which may be the http fallback rather than the https
				// server asked for.
				scope.put( LAST_GOOD_SERVER_SETTING, getActiveServerURI().toString() );
				scope.put( LAST_GOOD_LIBRARY_SETTING, getActiveLibrary().getId() );
				initialized = online = true;
			}
			else if (!wizard) {
				// Without a wizard one failed attempt ends initialize; with one, the loop shows it
				// again with this status.
				break;
			}
		}
		monitor.done();
	}

	/** Makes the settings active and, unless bypassed, checks that the server answers. */
	private static IStatus connect( IPulseInitializationCallbackV2 callback, String library, String server, SubMonitor monitor ) {
		// Any exception, such as a null or malformed server or an unknown library id refused by
		// setActive, becomes an error status naming the server.
		try {
			setActive( library, new URI( server ) );
			// Skipping validation reports success without any network access.
			if (!callback.shouldValidateServerConnection()) {
				return Status.OK_STATUS;
			}
			final URI uri = getActiveServerURI();
			monitor.subTask( "Connecting to " + uri );
			final IStatus status = validate( callback, uri );
			if (!status.isOK() && "https".equals( uri.getScheme() )) {
				final URI fallback = URI.create( "http" + uri.toString().substring( 5 ) );
				// The fallback is tried only when the callback accepts it and becomes active only
				// if it validates; otherwise the https status is returned.
				if (callback.isFallbackURLOK( fallback.toURL(), status ) && validate( callback, fallback ).isOK()) {
					setActive( library, fallback );
					return Status.OK_STATUS;
				}
			}
			return status;
		}
		catch (Exception e) {
			return Status.error( "Could not connect to " + server + ": " + e );
		}
	}

	/** GETs the uri on a worker thread while the caller waits through the wait callback. */
	private static IStatus validate( IPulseInitializationCallbackV2 callback, URI uri ) throws InterruptedException {
		final Object lock = new Object();
		final IStatus[] result = new IStatus[ 1 ];
		final Thread worker = new Thread( () -> {
			IStatus status;
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) uri.toURL().openConnection();
				// an http server asked for https never answers
				connection.setConnectTimeout( 10000 );
				// With both timeouts a silent server ends the worker with an error after at most
				// about 10 s per phase.
				connection.setReadTimeout( 10000 );
				final int code = connection.getResponseCode();
				// Only 200 counts; any other code, such as 404, becomes an error naming the code.
				status = code == HttpURLConnection.HTTP_OK ? Status.OK_STATUS : Status.error( uri + " answered HTTP " + code );
			}
			catch (Exception e) {
				status = Status.error( "Could not connect to " + uri + ": " + e );
			}
			finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			// Storing and notifying under the lock means the waiting loop cannot miss the result
			// between its check and its wait.
			synchronized (lock) {
				result[ 0 ] = status;
				lock.notifyAll();
			}
		} );
		// A daemon worker stuck on a slow server does not keep the JVM alive.
		worker.setDaemon( true );
		worker.start();
		final IPulseClientWaitCallback waitCallback = callback.getWaitCallback() != null ? callback.getWaitCallback() : defaultCallback;
		synchronized (lock) {
			// The loop rechecks after each wait of up to 100 ms, so a callback that returns early
			// is harmless; the callback must release the lock's monitor while waiting, as
			// Object.wait does, or the worker can never store its result.
			while (result[ 0 ] == null) {
				waitCallback.wait( lock, () -> result[ 0 ] != null, 100 );
			}
		}
		return result[ 0 ];
	}
}
