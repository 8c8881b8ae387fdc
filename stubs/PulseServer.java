// Stand-in for the client's server: a loopback HTTP server on the port given that answers each
// request with 200 and the path asked for, and prints it.
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PulseServer {
	public static void main( String[] args ) throws Exception {
		final HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), Integer.parseInt( args[ 0 ] ) ), 0 );
		server.createContext( "/", exchange -> {
			System.out.println( exchange.getRequestMethod() + " " + exchange.getRequestURI() );
			final byte[] body = ("You asked for " + exchange.getRequestURI().getPath() + "\n").getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( 200, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.start();
		System.out.println( "Listening on http://127.0.0.1:" + args[ 0 ] + "/" );
	}
}
