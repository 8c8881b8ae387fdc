package com.privavik.pulse2.common.http.wizard.ui;

import com.privavik.pulse2.client.launcher.ui.product.LauncherImageSupplier;
import com.privavik.pulse2.common.http.CommunicationsServices;
import com.privavik.pulse2.model.properties.SystemOverrideScope;

import java.net.URI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** The communications wizard: one page that asks for the server's URL, or to work offline. */
public class CommWizardDialog extends WizardDialog {

    public CommWizardDialog( Shell parent, LauncherImageSupplier images, IStatus lastConnectStatus, boolean allowWorkOffline ) {
        super( parent, new ServerPage( images, lastConnectStatus, allowWorkOffline ).wizard );
    }

    /** @return true when the wizard was finished with "Work offline" checked */
    public boolean isWorkOffline() {
        return ((ServerPage) getWizard().getPages()[ 0 ]).workOffline;
    }

    private static final class ServerPage extends WizardPage {
        private final SystemOverrideScope scope = new SystemOverrideScope();
        private final IStatus lastConnectStatus;
        private final boolean allowWorkOffline;
        private final Wizard wizard = new Wizard() {
            @Override
            public boolean performFinish() {
                return finish();
            }
        };
        private org.eclipse.swt.widgets.Text url;
        private Button offline;
        private boolean workOffline;

        ServerPage( LauncherImageSupplier images, IStatus aLastConnectStatus, boolean canWorkOffline ) {
            super( "server", "Connect to the server", images.getWizardImage() ); //$NON-NLS-1$ //$NON-NLS-2$
            lastConnectStatus = aLastConnectStatus;
            allowWorkOffline = canWorkOffline;
            setDescription( "Enter the URL of the server." ); //$NON-NLS-1$
            wizard.setWindowTitle( "Communications" ); //$NON-NLS-1$
            wizard.addPage( this );
        }

        @Override
        public void createControl( Composite parent ) {
            final Composite composite = new Composite( parent, SWT.NONE );
            composite.setLayout( new GridLayout( 2, false ) );
            new Label( composite, SWT.NONE ).setText( "Server URL:" ); //$NON-NLS-1$
            url = new org.eclipse.swt.widgets.Text( composite, SWT.BORDER );
            url.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
            url.setText( scope.get( CommunicationsServices.SERVER_SETTING, "" ) ); //$NON-NLS-1$
            if (allowWorkOffline) {
                offline = new Button( composite, SWT.CHECK );
                offline.setText( "Work offline" ); //$NON-NLS-1$
            }
            if (lastConnectStatus != null && !lastConnectStatus.isOK()) {
                setErrorMessage( lastConnectStatus.getMessage() );
            }
            setControl( composite );
        }

        /** Stores a good URL as the current server; a URL that is not absolute http or https keeps the page open. */
        boolean finish() {
            workOffline = offline != null && offline.getSelection();
            if (workOffline) {
                return true;
            }
            final String text = url.getText().trim();
            try {
                final URI uri = new URI( text );
                if (uri.getHost() != null && ("http".equals( uri.getScheme() ) || "https".equals( uri.getScheme() ))) { //$NON-NLS-1$ //$NON-NLS-2$
                    scope.put( CommunicationsServices.SERVER_SETTING, text );
                    return true;
                }
            }
            catch (Exception e) {
                // refused below
            }
            setErrorMessage( "Enter an absolute http or https URL, such as https://server.example.com/" ); //$NON-NLS-1$
            return false;
        }
    }
}
