/*
 * Converts a URI to a URL by handing it to the Eclipse runtime's URIUtil, whose name this class
 * shares.
 */
package com.privavik.pulse.compatibility;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public final class URIUtil {

	public static URL toURL( URI uri ) throws MalformedURLException {
		return org.eclipse.core.runtime.URIUtil.toURL( uri );
	}
}
