package com.privavik.pulse2.model.properties;

import java.util.prefs.Preferences;

/** Settings kept in the user's preferences, where a system property of the same name overrides the stored value. */
public class SystemOverrideScope {
	private final Preferences node = Preferences.userRoot().node( "com/privavik/pulse2" );

	public String get( String key, String def ) {
		return System.getProperty( key, node.get( key, def ) );
	}

	public void put( String key, String value ) {
		node.put( key, value );
	}
}
