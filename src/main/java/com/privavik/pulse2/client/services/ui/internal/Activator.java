/*
 * Registers a default wait callback on PulseInitializer when the UI plugin starts, and keeps the
 * plugin instance in a static field for getDefault until stop clears it. Off the UI thread, or
 * when waiting is disabled, the callback simply blocks on the lock; on the UI thread it keeps
 * dispatching events until the check is ready or time runs out.
 */
package com.privavik.pulse2.client.services.ui.internal;

import com.privavik.pulse2.client.launcher.ui.product.PulseInitializationCallback;
import com.privavik.pulse2.client.services.IPulseClientWaitCallback;
import com.privavik.pulse2.client.services.IPulseClientWaitCheck;
import com.privavik.pulse2.client.services.internal.PulseInitializer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "com.privavik.pulse2.client.services.ui"; //$NON-NLS-1$
	private static Activator plugin;

	@Override
	public void start( BundleContext context ) throws Exception {
		super.start( context );
		plugin = this;
        PulseInitializer.setDefaultClientCallback( new IPulseClientWaitCallback() {
            public void wait(Object lock, IPulseClientWaitCheck stateCheck, int time) throws InterruptedException {
                // lock.wait here and below needs the caller to hold the lock's monitor, or it
                // throws IllegalMonitorStateException.
                if (Display.getCurrent() == null || PulseInitializationCallback.DISABLE_WAIT_CALLBACK) {
                    lock.wait(time);
                } else {
                    // With time 500, the loop gives up 500 ms after entry even if the check never
                    // becomes ready.
                    long timeout = System.currentTimeMillis() + time;
                    waitLoop: while (!stateCheck.isReady() && (System.currentTimeMillis() < timeout)) {
                        // keep dispatching UI events; once the queue is empty wait briefly and re-check
                        do {
                            // False means no pending events, so it waits 10 ms and restarts the
                            // outer loop to recheck readiness and the deadline.
                            if (!Display.getCurrent().readAndDispatch()) {
                                lock.wait(10);
                                continue waitLoop;
                            }
                        } while (!stateCheck.isReady());
                        return;
                    }
                }
            }
        } );
	}

	@Override
	public void stop( BundleContext context ) throws Exception {
		// Cleared before super.stop, so getDefault returns null once shutdown starts.
		plugin = null;
		super.stop( context );
	}
	
	public static Activator getDefault() {
		return plugin;
	}

}
