package com.privavik.pulse2.client.launcher.ui.product;

public final class PulseInitializationCallback {
	/** When true, waits on the UI thread block it instead of dispatching its events. */
	public static final boolean DISABLE_WAIT_CALLBACK = "true".equals( System.getProperty( "com.privavik.pulse.client.disable.wait.callback" ) );
}
