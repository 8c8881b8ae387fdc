/*
 * Library with id "java", the value of DEFAULT_LIBRARY, that opens connections through
 * URL.openConnection.
 */
package com.privavik.pulse2.common.http.internal;

import com.privavik.pulse2.common.http.CommunicationsLibrary;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** The <code>java</code> library: the JDK's own URL connections. */
public class JavaCommunicationsLibrary implements CommunicationsLibrary, IHttpURLConnectionFactory {

	public String getId() { return "java"; }

	public HttpURLConnection newHttpURLConnection( URL url ) throws IOException {
		// The cast fails with ClassCastException for a non-HTTP scheme such as file:; the returned
		// connection is not yet connected.
		return (HttpURLConnection) url.openConnection();
	}
}
