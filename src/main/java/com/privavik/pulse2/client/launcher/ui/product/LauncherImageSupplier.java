package com.privavik.pulse2.client.launcher.ui.product;

import com.privavik.pulse2.model.properties.SystemOverrideScope;

import org.eclipse.jface.resource.ImageDescriptor;

/** Supplies the launcher's art: the file that a setting names, else a blank placeholder. */
public class LauncherImageSupplier {
	private final SystemOverrideScope scope;

	public LauncherImageSupplier( SystemOverrideScope aScope ) {
		scope = aScope;
	}

	public ImageDescriptor getWizardImage() {
		final String file = scope.get( "com.privavik.pulse.client.wizard.image", null );
		return ImageDescriptor.createFromFile( file == null ? LauncherImageSupplier.class : null, file == null ? "wizard.png" : file );
	}
}
