/*
 * Wraps a cancelable dialog pinned to the bottom edge, full width and as tall as its content. It
 * offers gallery and camera buttons and forwards the choice to the DialogAction.
 */
package com.bridania.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.familymartapppoints.R;

/**
 * A dialog at the bottom of the screen with a button for the gallery and one for the camera.
 */
public class ButtomDialog implements View.OnClickListener {

	private Dialog dialog;
	private DialogAction dialogAction;

	public ButtomDialog(Context context, int style) {
		dialog = new Dialog(context, style);
		dialog.setContentView(R.layout.buttom_dialog);
		dialog.setCancelable(true);
		// The window sizes are set after setContentView, so the layout is stretched to the
		// screen's width.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.findViewById(R.id.btnGallery).setOnClickListener(this);
		dialog.findViewById(R.id.btnCamera).setOnClickListener(this);
	}

	public void setDialogAction(DialogAction dialogAction) {
		this.dialogAction = dialogAction;
	}

	public void showDialog() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the action runs, so a picker or camera opened by the action is
		// not covered by it.
		dialog.dismiss();
		if (v.getId() == R.id.btnGallery) {
			dialogAction.callGallery();
		} else {
			// Any click other than the gallery button counts as the camera; setDialogAction must
			// have run before the first click.
			dialogAction.callTakePicture();
		}
	}

	public interface DialogAction {
		void callGallery();

		void callTakePicture();
	}
}
