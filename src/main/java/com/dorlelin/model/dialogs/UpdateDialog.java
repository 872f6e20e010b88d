/*
 * Dialog with the shared full-screen dialog theme and no content or behaviour of its own.
 */
package com.dorlelin.model.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.dorlelin.model.R;

public class UpdateDialog extends Dialog {

	public UpdateDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
	}

}
