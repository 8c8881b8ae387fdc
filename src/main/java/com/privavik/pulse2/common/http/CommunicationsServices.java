/*
 * Keeps the process-wide communications state in static fields: the fixed library list, the active
 * library and server URI, and a context set by headless callers. setActive selects a library by
 * exact id, "java" or "httpclient", and sets the server with it; it and setInitializationContext
 * are the only writers. The setting names are keys for SystemOverrideScope, where a system
 * property of the same name wins over the stored value.
 */
package com.privavik.pulse2.common.http;

import com.privavik.pulse2.common.http.internal.HttpClientCommunicationsLibrary;
import com.privavik.pulse2.common.http.internal.JavaCommunicationsLibrary;
import com.privavik.pulse2.common.http.services.CommunicationsInitializationContext;

import java.net.URI;

/** The program's communications libraries, the active one and server, and the names of their settings. */
public final class CommunicationsServices {
	public static final String SERVER_SETTING = "com.privavik.pulse.client.server";
	public static final String LIBRARY_SETTING = "com.privavik.pulse.client.library";
	public static final String LAST_GOOD_SERVER_SETTING = "com.privavik.pulse.client.lastgood.server";
	public static final String LAST_GOOD_LIBRARY_SETTING = "com.privavik.pulse.client.lastgood.library";
	/**
	 * Matches the id of JavaCommunicationsLibrary.
	 */
	public static final String DEFAULT_LIBRARY = "java";

	private static final CommunicationsLibrary[] LIBRARIES = { new JavaCommunicationsLibrary(), new HttpClientCommunicationsLibrary() };

	private static CommunicationsLibrary activeLibrary;
	private static URI activeServerURI;
	private static CommunicationsInitializationContext initializationContext;

	/** Makes the library with the given id and the server active; an unknown id is refused. */
	public static void setActive( String libraryId, URI serverURI ) {
		for (CommunicationsLibrary library : LIBRARIES) {
			// Case-sensitive, so "Java" is refused; on refusal neither active field changes.
			if (library.getId().equals( libraryId )) {
				activeLibrary = library;
				// May be null, as on the offline path.
				activeServerURI = serverURI;
				return;
			}
		}
		throw new IllegalArgumentException( "unknown communications library: " + libraryId );
	}

	public static CommunicationsLibrary getActiveLibrary() { return activeLibrary; }

	public static URI getActiveServerURI() { return activeServerURI; }

	public static CommunicationsInitializationContext getInitializationContext() { return initializationContext; }

	public static void setInitializationContext( CommunicationsInitializationContext context ) {
		initializationContext = context;
	}
}
