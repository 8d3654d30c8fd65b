/*
 * Handles a failed Volley request by showing a server-error alert whose OK button calls
 * MainActivity.updateSettings, handing control back to the activity.
 */
package com.mitavel.drawingchallenge;

import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class UpdateErrorListener implements Response.ErrorListener {
    private MainActivity mMainActivity;
    private AlertDialog.Builder mAlertBuilder;

    /**
     * The builder is made once here, with the dark alert theme from API 21 on, and reused for
     * every error.
     */
    public UpdateErrorListener(MainActivity mainActivity) {
        mMainActivity = mainActivity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAlertBuilder = new AlertDialog.Builder(mMainActivity, R.style.Theme_AppCompat_Dialog_Alert);
        }
        else {
            mAlertBuilder = new AlertDialog.Builder(mMainActivity);
        }
        mAlertBuilder.setIcon(R.drawable.ic_dialog_close_dark);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mAlertBuilder
            .setTitle("Server Error")
            .setMessage("Cannot get data from server. Please come back later")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                // Runs only when the user taps OK, so nothing happens until the dialog is
                // acknowledged.
                public void onClick(DialogInterface dialog, int which) {
                    mMainActivity.updateSettings();
                }
            })
            .show();
    }
}
