// Starts the plug-in in the Equinox framework, then calls it as an add-on would. See README.md.
import static com.privavik.pulse2.client.services.net.PulseCommunicationsServices.*;

import com.privavik.pulse2.common.http.services.CommunicationsInitializationContext;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.swt.widgets.*;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.*;

public class Example {
	public static void main( String[] args ) throws Exception {
		// Boot delegation "*" with the app class loader as parent lets the bundle use the same
		// classpath classes as this class; a fresh temp directory gives each run empty framework
		// storage.
		final Framework framework = ServiceLoader.load( FrameworkFactory.class ).iterator().next().newFramework( Map.of(
				Constants.FRAMEWORK_BOOTDELEGATION, "*", "osgi.parentClassloader", "app",
				Constants.FRAMEWORK_STORAGE, Files.createTempDirectory( "osgi" ).toString() ) );
		framework.start();
		// "reference:" uses the build output in place, and the relative path requires running from
		// the project root after a build.
		framework.getBundleContext().installBundle( "reference:file:" + new File( "target/classes" ).getAbsolutePath() ).start();

		if (args.length == 0) {
			initializeCommunicationsWithWizard( new Shell( Display.getDefault() ), false, true, null );
		}
		else {
			// Creating the default Display first makes the main thread the UI thread;
			// initialization runs on its own thread while this one waits, as HeadlessTest does.
			Display.getDefault();
			// The first argument is the server URI, the second an optional library id defaulting
			// to "java".
			new Thread( () -> initializeCommunications( new CommunicationsInitializationContext( URI.create( args[ 0 ] ), args.length > 1 ? args[ 1 ] : "java" ), null ) ).start();
			waitForInitialization();
		}
		System.out.println( "Status: " + getLastConnectionStatus() );
		if (isInitialized()) {
			final URL url = getActiveServerURL();
			System.out.println( "Library: " + getActiveLibraryType() + "\nServer: " + url );
			// Initialized with a failed status is the offline outcome that WizardOfflineTest
			// expects.
			if (!getLastConnectionStatus().isOK()) {
				// offline: nothing to ask
			}
			else if (getActiveLibraryType().canUseURLConnection()) {
				System.out.print( "Answer: " + new String( newHttpURLConnection( url ).getInputStream().readAllBytes() ) );
			}
			else {
				// url.getFile() gives only path and query; the host is left to the client's host
				// configuration.
				final GetMethod get = new GetMethod( url.getFile() );
				((HttpClient) newHttpClient( url )).executeMethod( get );
				System.out.print( "Answer: " + get.getResponseBodyAsString() );
			}
		}
		framework.stop();
		// A timeout of 0 waits until the framework has fully stopped.
		framework.waitForStop( 0 );
	}
}
