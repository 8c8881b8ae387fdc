/*
 * Cancel is expected to leave the client uninitialized. In a second showing, "server" fails
 * finish's URL check and the shell stays open, then the test server's URL is accepted, connected
 * to and made active.
 */
package com.privavik.pulse2.client.services.net;

import static com.privavik.pulse2.client.services.net.PulseCommunicationsServices.*;
import static org.eclipse.jface.dialogs.IDialogConstants.*;
import static com.privavik.pulse2.client.services.net.TestSupport.*;
import static org.junit.Assert.*;

import com.privavik.pulse2.common.http.wizard.ui.CommWizardDialog;

import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class WizardTest {
	@Test
	public void cancelLeavesItUninitializedAndFinishRefusesABadURLThenConnects() throws Exception {
		var server = serve();
		answer( CommWizardDialog.class, shell -> press( shell, CANCEL_LABEL ) );
		initializeCommunicationsWithWizard( null, false, true, null );
		assertFalse( isInitialized() );

		answer( CommWizardDialog.class, shell -> {
			Text url = (Text) find( shell, Text.class::isInstance );
			url.setText( "server" );
			press( shell, FINISH_LABEL );
			// finish returned false, so the dialog has not closed.
			assertFalse( shell.isDisposed() );
			url.setText( server.toString() );
			press( shell, FINISH_LABEL );
		} );
		initializeCommunicationsWithWizard( null, false, true, null );
		assertTrue( getLastConnectionStatus().isOK() );
		assertEquals( server.toURL(), getActiveServerURL() );
	}
}
