/*
 * Shows one non-cancelable dialog with the SDK's fixed error message over a titleless window, and
 * finishes the activity when OK is tapped.
 */
package net.daldanor.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.Tools;

public class DialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.setWindowNoTitle(this);
		
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
        		this, android.R.style.Theme_DeviceDefault_Dialog);
        
        // set dialog message
        alertDialogBuilder
                .setMessage(Constants.ERROR_MESSAGE)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// if this button is clicked, close
						// current activity
						DialogActivity.this.finish();
					}
				});

        // show it
        alertDialogBuilder.setCancelable(false);
        // With setCancelable(false), touches outside the dialog do not dismiss it, so the OK
        // button is the way to leave.
        alertDialogBuilder.show();
	}
	
	/**
	 * Overrides back without calling super and just finishes the activity.
	 */
	public void onBackPressed(){
		this.finish();
	}
}
