/*
 * Implemented by libraries that can open a JDK HttpURLConnection for a URL.
 */
package com.privavik.pulse2.common.http.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface IHttpURLConnectionFactory {
	HttpURLConnection newHttpURLConnection( URL url ) throws IOException;
}
