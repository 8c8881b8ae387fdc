/*
 * Library with id "httpclient" that hands out a new Commons HttpClient per call, preset for a
 * URL's host.
 */
package com.privavik.pulse2.common.http.internal;

import com.privavik.pulse2.common.http.CommunicationsLibrary;

import java.net.URL;

import org.apache.commons.httpclient.HttpClient;

/** The <code>httpclient</code> library: Commons HttpClient 3.1 clients for the url's host. */
public class HttpClientCommunicationsLibrary implements CommunicationsLibrary {

	public String getId() { return "httpclient"; }

	public HttpClient newHttpClient( URL url ) {
		final HttpClient client = new HttpClient();
		// Host, port and scheme are preset so methods need only a path; a URL without a port gives
		// -1 here.
		client.getHostConfiguration().setHost( url.getHost(), url.getPort(), url.getProtocol() );
		return client;
	}
}
