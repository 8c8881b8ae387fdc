/*
 * Lets the caller of PulseInitializer.initialize steer it: whether a wizard is shown, what its
 * outcome means, retrying last good settings, validating the server, accepting an http fallback
 * and how the waiting thread waits.
 */
package com.privavik.pulse2.client.services;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/** Steers PulseInitializer.initialize. */
public interface IPulseInitializationCallbackV2 {

	/**
	 * Read by initialize: USER_CANCELLED stops it, CONNECT_FAILURE makes it work offline, and
	 * CONNECT_SUCCESS makes it connect with the stored settings.
	 */
	enum WizardResult { CONNECT_SUCCESS, CONNECT_FAILURE, USER_CANCELLED }

	boolean preShowCommunicationsWizard();

	WizardResult presentConnectionWizardToUser( IStatus lastConnectStatus );

	boolean shouldExitOnConnectionWizardCancellation();

	boolean shouldUseLastKnownGoodConnectionSettings();

	IProgressMonitor getMonitor();

	/** null for the default */
	IPulseClientWaitCallback getWaitCallback();

	@Deprecated
	boolean hasNewProxySettings( IStatus lastConnectStatus );

	boolean isFallbackURLOK( URL serverURL, IStatus lastConnectStatus );

	boolean shouldValidateServerConnection();
}
