package com.mitavel.drawingchallenge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Hosts the game page in a WebView, but loads it only after the settings reply is accepted. Until
 * then the screen shows at most a retry dialog.
 */
public class MainActivity extends Activity
        implements WebInterfaceDelegate, WebViewClientListener, BillingProcessor.IBillingHandler {
    private WebView mWebView;
    private RequestQueue mRequestQueue;
    private WebInterface mWebInterface;
    private BillingProcessor mBillingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                MainActivity.this.onPageFinished(view, url);
            }
        });
        mRequestQueue = Volley.newRequestQueue(this);
        mWebInterface = new WebInterface(this, this, mRequestQueue);
        // The page reaches mWebInterface as window.Android. The tests look the bridge up under
        // this same name.
        mWebView.addJavascriptInterface(mWebInterface, "Android");
        // Purchase results come back through onActivityResult and then to the IBillingHandler
        // methods below.
        mBillingProcessor = new BillingProcessor(this, null, this);
        Settings.getInstance(this).setContext(this);
        updateSettings();
    }

    /**
     * Each call sends a new request, including every retry from the alert. The listeners compare
     * the server's values with the installed versionCode and the stored js_version.
     */
    void updateSettings() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to be found. If it is not, the activity stops
            // instead of comparing against an invented version.
            throw new IllegalStateException(e);
        }
        // Before any script version has been stored this is 0, so any positive js_version on the
        // server counts as newer.
        float jsVersion = PreferenceManager.getDefaultSharedPreferences(this).getFloat("js_version", 0);
        mRequestQueue.add(new StringRequest(Request.Method.GET, getString(R.string.settings_url),
                new UpdateSettingListener(this, versionCode, jsVersion, mRequestQueue),
                new UpdateErrorListener(this)));
    }

    /**
     * This is the only place the game URL is loaded. For example, a minimum version above the app
     * leaves the WebView empty.
     */
    void updateSettingsSuccess() {
        mWebView.loadUrl(getString(R.string.game_url));
    }

    /**
     * The only button retries the request. Each failure shows a new dialog.
     */
    void showRetryUpdateSettingsAlert(String title, String message, String button) {
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert)
                .setIcon(R.drawable.ic_dialog_close_dark)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        updateSettings();
                    }
                })
                .show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after every finished page load, including later navigations. When the file is
        // absent, nothing runs.
        File hack = new File(getFilesDir(), "hack");
        if (hack.exists()) {
            byte[] script = new byte[(int) hack.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(hack))) {
                in.readFully(script);
                // The bytes are decoded with the platform default charset. The script's result is
                // dropped.
                view.evaluateJavascript(new String(script), null);
            } catch (IOException e) {
                // A read failure is only logged, and the page stays as loaded.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRemoveAds() {
        // False means the purchase flow did not start, so the settings panel is hidden here
        // instead of waiting for a result.
        if (!mBillingProcessor.purchase(this, "remove_ads")) {
            mWebInterface.hideSettings();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The stored flag is set before the panel is hidden. Neither argument is read, so null
        // details are accepted.
        Settings.getInstance(this).setAdsRemoved(true);
        mWebInterface.hideSettings();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        mWebInterface.hideSettings();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the first look at the result. Only results it does not handle reach super.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases billing before the activity is torn down.
        mBillingProcessor.release();
        super.onDestroy();
    }
}
