package com.privavik.pulse2.client.services.net;

import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.util.concurrent.*;
import java.util.function.*;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;

/** A loopback server that answers "hello PATH" once the gate opens or 5 s pass, and a hand for the dialogs. */
public final class TestSupport {
	static {
		// a failed step ends the test instead of leaving its dialog open
		Window.setExceptionHandler( t -> {
			throw new AssertionError( t );
		} );
	}

	public static URI serve() throws Exception {
		return serve( new CountDownLatch( 0 ) );
	}

	public static URI serve( CountDownLatch gate ) throws Exception {
		final HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		server.createContext( "/", e -> {
			try {
				gate.await( 5, TimeUnit.SECONDS );
			}
			catch (InterruptedException x) {
			}
			final byte[] body = ("hello " + e.getRequestURI().getPath()).getBytes();
			e.sendResponseHeaders( 200, body.length );
			e.getResponseBody().write( body );
			e.close();
		} );
		server.start();
		return URI.create( "http://127.0.0.1:" + server.getAddress().getPort() + "/" );
	}

	/** Runs each step, in turn, on the next shown dialog of the given type. */
	@SafeVarargs
	public static void answer( Class<?> dialog, Consumer<Shell>... steps ) {
		final Display display = Display.getDefault();
		display.timerExec( 100, new Runnable() {
			Shell last;
			int next;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell != last && dialog.isInstance( shell.getData() )) {
						steps[ next++ ].accept( last = shell );
						break;
					}
				}
				if (next < steps.length) {
					display.timerExec( 100, this );
				}
			}
		} );
	}

	public static Control find( Composite parent, Predicate<Control> test ) {
		for (Control child : parent.getChildren()) {
			final Control found = test.test( child ) ? child : child instanceof Composite ? find( (Composite) child, test ) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static Button press( Shell shell, String label ) {
		final Button button = (Button) find( shell, c -> c instanceof Button && label.equals( ((Button) c).getText() ) );
		button.notifyListeners( SWT.Selection, new Event() );
		return button;
	}
}
