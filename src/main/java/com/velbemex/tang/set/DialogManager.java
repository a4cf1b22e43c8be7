/*
 * Builds a message dialog for the given context with a single OK button whose null listener just
 * dismisses it. The caller still has to show the dialog.
 */
package com.velbemex.tang.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class DialogManager {
	private Context context;

	public DialogManager(Context context) {
		this.context = context;
	}

	public Dialog createDialogForConfirm(String message) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).create();
	}
}
