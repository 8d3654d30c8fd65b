/*
 * Handles the server's settings response by decrypting the body with AESCrypt and parsing it as
 * JSON. It then chooses among a maintenance notice, a forced update, an optional update and a
 * script download. The script path sends a second Volley request on the shared queue, saves the
 * body to a file in app storage and records its version in the default shared preferences. Each
 * path ends in MainActivity.updateSettingsSuccess, MainActivity.showRetryUpdateSettingsAlert or an
 * update dialog. The forced-update path never reports success, so the flow stops there.
 */
package com.mitavel.drawingchallenge;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.scottyab.aescrypt.AESCrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

class UpdateSettingListener implements Response.Listener<String> {
    private MainActivity mMainActivity;
    private AlertDialog.Builder mAlertBuilder;
    /**
     * Installed app version code and script version, compared against the server's values.
     */
    private final int CURRENT_VERSION_CODE;
    private final float CURRENT_JS_VERSION;
    private RequestQueue mRequestQueue;

    /**
     * The dialog builder is shared by both update dialogs, and only one is shown per response
     * because the forced and optional paths exclude each other.
     */
    UpdateSettingListener(MainActivity mainActivity, int currentVersionCode, float currentJSVersion, RequestQueue requestQueue) {
        mMainActivity = mainActivity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAlertBuilder = new AlertDialog.Builder(mMainActivity, R.style.Theme_AppCompat_Dialog_Alert);
        }
        else {
            mAlertBuilder = new AlertDialog.Builder(mMainActivity);
        }
        CURRENT_VERSION_CODE = currentVersionCode;
        CURRENT_JS_VERSION = currentJSVersion;
        mRequestQueue = requestQueue;
    }

    @Override
    public void onResponse(String response) {
        // A body that fails to decrypt never reaches JSON parsing, and the user gets a retry alert
        // instead.
        try {
            response = AESCrypt.decrypt("YOUR_AES_PASSWORD", response);
        } catch (Exception e) {
            e.printStackTrace();
            // This is the same retry alert as the parsing failures, so callers cannot tell the two
            // apart.
            mMainActivity.showRetryUpdateSettingsAlert("Update Failed",
                    "Cannot get data from server. Please come back later", "Retry");
            return;
        }
        try {
            JSONObject obj = new JSONObject(response);
            // Missing keys make getString or getInt throw JSONException, which the outer catch
            // turns into the retry alert.
            if (obj.getString("status").equalsIgnoreCase("maintain")) {
                mMainActivity.showRetryUpdateSettingsAlert("Server Maintenance",
                        "Server is under maintenance. Please come back later", "OK");
            }
            else {
                final int LATEST_APP_VERSION = obj.getInt("app_current_version");
                final int MIN_APP_VERSION = obj.getInt("app_min_version");
                final float LATEST_JS_VERSION = (float) obj.getDouble("js_version");
                final String LINK_DOWNLOAD = obj.getString("link_download");
                // Forced update: for example, installed code 5 with app_min_version 6 shows this
                // dialog with no dismiss button and no success call.
                if (MIN_APP_VERSION > CURRENT_VERSION_CODE) {
                    mAlertBuilder
                            .setTitle("Update New Version")
                            .setMessage("Please update the latest version")
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Tries the store app's scheme first;
                                        // ActivityNotFoundException means no app handles it, so
                                        // the web store page is opened instead.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LINK_DOWNLOAD));
                                        mMainActivity.startActivity(intent);
                                    } catch (ActivityNotFoundException anfe) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + LINK_DOWNLOAD));
                                        mMainActivity.startActivity(intent);
                                    }
                                }
                            }).show();
                }
                else {
                    // Optional update, for example installed 5, min 4, latest 6. show() does not
                    // block, so the script check below runs whether or not the user taps Later.
                    if (LATEST_APP_VERSION > CURRENT_VERSION_CODE) {
                        // show a dialog for updating the latest version
                        mAlertBuilder
                                .setTitle("Update New Version")
                                .setMessage("Do you want to update the latest version ?")
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LINK_DOWNLOAD));
                                            mMainActivity.startActivity(intent);
                                        } catch (ActivityNotFoundException anfe) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + LINK_DOWNLOAD));
                                            mMainActivity.startActivity(intent);
                                        }
                                    }
                                })
                                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }

                    // Script versions are compared as floats, and link_js is read only here, so it
                    // may be absent when no newer script exists.
                    if (LATEST_JS_VERSION > CURRENT_JS_VERSION) {
                        final String LINK_JS = obj.getString("link_js");
                        StringRequest hackFileRequest = new StringRequest(Request.Method.GET, LINK_JS, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("UPDATE LINK_JS SUCCESS:", response);
                                try {
                                    // createNewFile returns false if the file already exists, and
                                    // FileOutputStream then replaces its previous contents.
                                    final String LOCAL_JS_FILE = mMainActivity.getFilesDir().getPath() + "/hack";
                                    new File(LOCAL_JS_FILE).createNewFile();
                                    try (OutputStream out = new FileOutputStream(LOCAL_JS_FILE)) {
                                        // getBytes uses the platform default charset.
                                        out.write(response.getBytes());
                                    }
                                    // The version is stored only after the write succeeds, so a
                                    // failed write leaves the stored version unchanged.
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mMainActivity);
                                    sp.edit().putFloat("js_version", LATEST_JS_VERSION).apply();
                                    mMainActivity.updateSettingsSuccess();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mMainActivity.showRetryUpdateSettingsAlert("Update Failed",
                                            "Cannot get data from server. Please come back later", "Retry");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // String.valueOf turns a null message into the text null, so Log.d
                                // never receives null.
                                Log.d("UPDATE LINK_JS ERROR:", String.valueOf(error.getLocalizedMessage()));
                                mMainActivity.showRetryUpdateSettingsAlert("Update Failed",
                                        "Cannot get data from server. Please come back later", "Retry");
                            }
                        });
                        // Success or failure is reported from the nested listeners, not here.
                        mRequestQueue.add(hackFileRequest);
                    }
                    else {
                        // With no newer script, the settings update finishes immediately.
                        mMainActivity.updateSettingsSuccess();
                    }
                }
            }
        } catch (Exception ex) {
            // Catches any parsing or runtime failure in the steps above.
            ex.printStackTrace();
            mMainActivity.showRetryUpdateSettingsAlert("Update Failed",
                    "Cannot get data from server. Please come back later", "Retry");
        }
    }
}
