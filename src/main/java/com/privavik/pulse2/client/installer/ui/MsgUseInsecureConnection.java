package com.privavik.pulse2.client.installer.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Asks whether to connect without encryption after the secure connection failed. */
public class MsgUseInsecureConnection {
	private final Shell shell;

	public MsgUseInsecureConnection( Shell aShell ) {
		shell = aShell;
	}

	/** Opens on the UI thread. @return 0 to connect without encryption, -1 when declined or closed */
	public int show() {
		final int[] result = new int[ 1 ];
		final Runnable ask = () -> result[ 0 ] = new MessageDialog( shell, "Insecure connection", null,
				"The secure connection to the server failed. Connect without encryption?",
				MessageDialog.WARNING, 1, IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL ).open() == 0 ? 0 : -1;
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec( ask );
		}
		else {
			ask.run();
		}
		return result[ 0 ];
	}
}
