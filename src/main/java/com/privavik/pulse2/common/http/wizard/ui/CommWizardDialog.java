/*
 * Wizard dialog built around a single ServerPage, which creates its own anonymous Wizard and adds
 * itself to it; the dialog takes that wizard from the page in its super call. The page shows the
 * last failed status as its error, prefills the URL from the stored server setting and offers a
 * Work offline box only when allowed. Finishing either records the offline choice or stores a
 * valid URL as the server setting, which PulseInitializer then reads.
 */
package com.privavik.pulse2.common.http.wizard.ui;

import com.privavik.pulse2.client.launcher.ui.product.LauncherImageSupplier;
import com.privavik.pulse2.common.http.CommunicationsServices;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.*;

/** The communications wizard: one page that asks for the server's URL, or to work offline. */
public class CommWizardDialog extends WizardDialog {

	public CommWizardDialog( Shell parent, LauncherImageSupplier images, IStatus lastConnectStatus, boolean allowWorkOffline ) {
		// The page must exist before super runs, so the wizard is reached through the page's
		// field.
		super( parent, new ServerPage( images, lastConnectStatus, allowWorkOffline ).wizard );
	}

	/** @return true when the wizard was finished with "Work offline" checked */
	public boolean isWorkOffline() {
		// The ServerPage is the only page added, so it is at index 0.
		return ((ServerPage) getWizard().getPages()[ 0 ]).workOffline;
	}

	private static final class ServerPage extends WizardPage {
		private final SystemOverrideScope scope = new SystemOverrideScope();
		private final boolean allowWorkOffline;
		/**
		 * Returning false from performFinish keeps the dialog open.
		 */
		private final Wizard wizard = new Wizard() {
			@Override
			public boolean performFinish() {
				return finish();
			}
		};
		private Text url;
		/**
		 * Stays null when working offline is not allowed.
		 */
		private Button offline;
		private boolean workOffline;

		ServerPage( LauncherImageSupplier images, IStatus lastConnectStatus, boolean canWorkOffline ) {
			super( "server", "Connect to the server", images.getWizardImage() );
			// A null or OK status shows no error.
			if (lastConnectStatus != null && !lastConnectStatus.isOK()) {
				setErrorMessage( lastConnectStatus.getMessage() );
			}
			allowWorkOffline = canWorkOffline;
			wizard.setWindowTitle( "Communications" );
			wizard.addPage( this );
		}

		@Override
		public void createControl( Composite parent ) {
			final Composite composite = new Composite( parent, SWT.NONE );
			composite.setLayout( new GridLayout( 2, false ) );
			new Label( composite, SWT.NONE ).setText( "Server URL:" );
			url = new Text( composite, SWT.BORDER );
			url.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
			// Read through SystemOverrideScope, so a system property overrides the stored value;
			// empty when neither is set.
			url.setText( scope.get( CommunicationsServices.SERVER_SETTING, "" ) );
			if (allowWorkOffline) {
				offline = new Button( composite, SWT.CHECK );
				offline.setText( "Work offline" );
			}
			setControl( composite );
		}

		/** Stores a good URL as the current server; any other keeps the page open. */
		boolean finish() {
			// The null check covers pages built without the checkbox.
			workOffline = offline != null && offline.getSelection();
			if (workOffline) {
				// The URL field is neither checked nor stored when working offline.
				return true;
			}
			final String text = url.getText().trim();
			if (text.matches( "https?://[^/?#\\s]+\\S*" )) {
				// Stored in the user's preferences, but a system property of the same name still
				// wins when read.
				scope.put( CommunicationsServices.SERVER_SETTING, text );
				return true;
			}
			setErrorMessage( "Enter an absolute http or https URL" );
			return false;
		}
	}
}
