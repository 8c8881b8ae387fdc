package com.privavik.pulse2.client.services.net;

import java.util.Locale;

/** The communications libraries, one a CommunicationsLibrary id. */
public enum PulseCommunicationsLibraryType {
	JAVA, HTTPCLIENT;

	public boolean canUseURLConnection() { return this == JAVA; }

	public boolean canUseHttpClient() { return this == HTTPCLIENT; }

	/** @throws IllegalArgumentException for an unknown id */
	public static PulseCommunicationsLibraryType fromId( String id ) {
		return valueOf( id.toUpperCase( Locale.ROOT ) );
	}
}
