// Starts the plug-in in its host, the Equinox framework, then calls it as an add-on would:
//   java -cp "target/classes:target/dependency/*" example/Example.java [server-url [library-id]]
// With no argument the communications wizard opens; with a server URL the initialization runs
// headless on another thread while the UI thread waits for it.
import com.privavik.pulse2.client.services.net.PulseCommunicationsLibraryType;
import com.privavik.pulse2.client.services.net.PulseCommunicationsServices;
import com.privavik.pulse2.common.http.services.CommunicationsInitializationContext;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class Example {
    public static void main( String[] args ) throws Exception {
        final Framework framework = ServiceLoader.load( FrameworkFactory.class ).iterator().next().newFramework( Map.of(
                Constants.FRAMEWORK_BOOTDELEGATION, "*", "osgi.parentClassloader", "app",
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory( "pulse-osgi" ).toString() ) );
        framework.start();
        framework.getBundleContext().installBundle( "reference:file:" + new File( "target/classes" ).getAbsolutePath() ).start();

        final Display display = Display.getDefault();
        if (args.length == 0) {
            PulseCommunicationsServices.initializeCommunicationsWithWizard( new Shell( display ), false, true, null );
        }
        else {
            final CommunicationsInitializationContext context = new CommunicationsInitializationContext( new URI( args[ 0 ] ), args.length > 1 ? args[ 1 ] : "java" );
            new Thread( () -> PulseCommunicationsServices.initializeCommunications( context, null ) ).start();
            PulseCommunicationsServices.waitForInitialization();
        }
        final IStatus status = PulseCommunicationsServices.getLastConnectionStatus();
        System.out.println( "Status: " + status );
        if (PulseCommunicationsServices.isInitialized()) {
            final PulseCommunicationsLibraryType type = PulseCommunicationsServices.getActiveLibraryType();
            final URL url = PulseCommunicationsServices.getActiveServerURL();
            System.out.println( "Library: " + type + "\nServer: " + url );
            if (status.isOK() && type.canUseURLConnection()) {
                System.out.print( "Answer: " + new String( PulseCommunicationsServices.newHttpURLConnection( url ).getInputStream().readAllBytes() ) );
            }
            else if (status.isOK()) {
                final GetMethod get = new GetMethod( url.getFile() );
                ((HttpClient) PulseCommunicationsServices.newHttpClient( url )).executeMethod( get );
                System.out.print( "Answer: " + get.getResponseBodyAsString() );
            }
        }
        framework.stop();
        framework.waitForStop( 0 );
    }
}
