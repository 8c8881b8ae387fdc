/*
 * Starts Equinox with the bundle from target/classes and expects Activator.getDefault to be set
 * while the bundle runs and null after the framework stops. It also checks that a waiting UI
 * thread keeps dispatching: an asyncExec counts down the latch, and the server answers only once
 * that latch opens or 5 s pass, so a zero count after the call shows queued runnables ran during
 * the wait.
 */
package com.privavik.pulse2.client.services.ui.internal;

import static org.junit.Assert.*;

import com.privavik.pulse2.client.services.net.PulseCommunicationsServices;
import com.privavik.pulse2.client.services.net.TestSupport;
import com.privavik.pulse2.common.http.services.CommunicationsInitializationContext;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.*;

public class ActivatorTest {
	@Test
	public void theFrameworkStartsThePlugInWhichKeepsAWaitingUIThreadDispatching() throws Exception {
		final Framework framework = ServiceLoader.load( FrameworkFactory.class ).iterator().next().newFramework( Map.of(
				Constants.FRAMEWORK_BOOTDELEGATION, "*", "osgi.parentClassloader", "app",
				Constants.FRAMEWORK_STORAGE, Files.createTempDirectory( "osgi" ).toString() ) );
		framework.start();
		framework.getBundleContext().installBundle( "reference:file:" + new File( "target/classes" ).getAbsolutePath() ).start();
		assertNotNull( Activator.getDefault() );

		final CountDownLatch dispatched = new CountDownLatch( 1 );
		Display.getDefault().asyncExec( dispatched::countDown );
		// If events were not dispatched, the server would answer after its 5 s timeout and the
		// next assertion would fail.
		PulseCommunicationsServices.initializeCommunications( new CommunicationsInitializationContext( TestSupport.serve( dispatched ), "java" ), null );
		assertEquals( 0, dispatched.getCount() );

		framework.stop();
		framework.waitForStop( 0 );
		assertNull( Activator.getDefault() );
	}
}
