package com.privavik.pulse2.client.launcher.ui.product;

import com.privavik.pulse2.model.properties.SystemOverrideScope;

import org.eclipse.jface.resource.ImageDescriptor;

/** Supplies the launcher's art: the file that a setting names, else a blank placeholder. */
public class LauncherImageSupplier {
    public static final String WIZARD_IMAGE_SETTING = "com.privavik.pulse.client.wizard.image"; //$NON-NLS-1$

    private final SystemOverrideScope scope;

    public LauncherImageSupplier( SystemOverrideScope aScope ) {
        scope = aScope;
    }

    public ImageDescriptor getWizardImage() {
        final String file = scope.get( WIZARD_IMAGE_SETTING, null );
        return file != null ? ImageDescriptor.createFromFile( null, file ) : ImageDescriptor.createFromFile( LauncherImageSupplier.class, "wizard.png" ); //$NON-NLS-1$
    }
}
