/*
 * Checks the headless path. Before initialization getActiveServerURL is expected to throw, and a
 * null context is refused. Initialization then runs on a worker thread while this thread, made the
 * UI thread by Display.getDefault(), waits; it is expected to connect through java, whose URL
 * connections work while newHttpClient throws.
 */
package com.privavik.pulse2.client.services.net;

import static com.privavik.pulse2.client.services.net.PulseCommunicationsServices.*;
import static com.privavik.pulse2.client.services.net.TestSupport.*;
import static org.junit.Assert.*;

import com.privavik.pulse2.common.http.services.CommunicationsInitializationContext;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class HeadlessTest {
	@Test
	public void initializesOnAnotherThreadWhileTheUIThreadWaitsThenConnectsThroughJava() throws Exception {
		assertThrows( IllegalStateException.class, PulseCommunicationsServices::getActiveServerURL );
		assertThrows( IllegalArgumentException.class, () -> initializeCommunications( null, null ) );
		var server = serve();
		Display.getDefault();
		new Thread( () -> initializeCommunications( new CommunicationsInitializationContext( server, "java" ), null ) ).start();
		waitForInitialization();
		assertTrue( getLastConnectionStatus().isOK() );
		assertEquals( server.toURL(), getActiveServerURL() );
		assertEquals( PulseCommunicationsLibraryType.JAVA, getActiveLibraryType() );
		assertEquals( "hello /a", new String( newHttpURLConnection( server.resolve( "a" ).toURL() ).getInputStream().readAllBytes() ) );
		assertThrows( IllegalStateException.class, () -> newHttpClient( server.toURL() ) );
	}
}
