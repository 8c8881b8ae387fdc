/*
 * The two steps answer two successive showings of the wizard. The first enters a URL on port 1,
 * where nothing listens, and finishes. The failed connection reopens the wizard, whose page shows
 * connect's error and an image, and the second step checks Work offline and finishes. The client
 * should end initialized with a failed status.
 */
package com.privavik.pulse2.client.services.net;

import static com.privavik.pulse2.client.services.net.PulseCommunicationsServices.*;
import static org.eclipse.jface.dialogs.IDialogConstants.FINISH_LABEL;
import static com.privavik.pulse2.client.services.net.TestSupport.*;
import static org.junit.Assert.*;

import com.privavik.pulse2.common.http.wizard.ui.CommWizardDialog;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class WizardOfflineTest {
	@Test
	public void aFailedConnectionShowsTheWizardAgainWithItsErrorWhereWorkOfflineEndsOffline() throws Exception {
		answer( CommWizardDialog.class, shell -> {
			((Text) find( shell, Text.class::isInstance )).setText( "http://127.0.0.1:1/" );
			press( shell, FINISH_LABEL );
		}, shell -> {
			IWizardPage page = ((CommWizardDialog) shell.getData()).getCurrentPage();
			assertTrue( page.getErrorMessage().startsWith( "Could not connect to http://127.0.0.1:1/" ) );
			assertNotNull( page.getImage() );
			// press only sends the Selection event, so setSelection is what checks the box that
			// finish reads.
			press( shell, "Work offline" ).setSelection( true );
			press( shell, FINISH_LABEL );
		} );
		initializeCommunicationsWithWizard( null, false, true, null );
		assertTrue( isInitialized() );
		assertFalse( getLastConnectionStatus().isOK() );
	}
}
