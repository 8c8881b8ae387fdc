/*
 * Checks failure and the http fallback against real loopback sockets. Port 1, where nothing
 * listens, is expected to fail and leave the client uninitialized. An https URL to the plain-HTTP
 * test server fails, the Yes answer accepts http, and the active server becomes http, reachable
 * through HttpClient while newHttpURLConnection is refused.
 */
package com.privavik.pulse2.client.services.net;

import static com.privavik.pulse2.client.services.net.PulseCommunicationsServices.*;
import static com.privavik.pulse2.client.services.net.TestSupport.*;
import static org.junit.Assert.*;

import com.privavik.pulse2.common.http.services.CommunicationsInitializationContext;

import java.net.*;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.jface.dialogs.*;
import org.junit.Test;

public class FallbackTest {
	@Test
	public void aDownServerFailsAndAFailingHttpsServerFallsBackToHttpWhenAccepted() throws Exception {
		initializeCommunications( new CommunicationsInitializationContext( URI.create( "http://127.0.0.1:1/" ), "httpclient" ), null );
		assertFalse( getLastConnectionStatus().isOK() );
		assertFalse( isInitialized() );

		URI https = URI.create( "https" + serve().toString().substring( 4 ) );
		// Set up before the call, during which the question dialog is expected to appear.
		answer( MessageDialog.class, shell -> press( shell, IDialogConstants.YES_LABEL ) );
		initializeCommunications( new CommunicationsInitializationContext( https, "httpclient" ), null );
		assertTrue( getLastConnectionStatus().isOK() );
		URL server = getActiveServerURL();
		assertEquals( "http", server.getProtocol() );
		GetMethod get = new GetMethod( "/b" );
		((HttpClient) newHttpClient( server )).executeMethod( get );
		assertEquals( "hello /b", get.getResponseBodyAsString() );
		// With httpclient active, URL connections are expected to throw IllegalStateException.
		assertThrows( IllegalStateException.class, () -> newHttpURLConnection( server ) );
	}
}
