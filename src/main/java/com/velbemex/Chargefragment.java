/*
 * Shows a dialog fragment with the recharge instructions from string_chong and one positive
 * button, whose null listener means a click only dismisses it.
 */
package com.velbemex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Recharge dialog: the recharge instructions
 */
public class Chargefragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage(R.string.string_chong)
				.setPositiveButton("确定", null).create();
	}
}
