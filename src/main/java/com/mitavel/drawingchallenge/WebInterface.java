/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface: sharing a drawing or
 * the app on Facebook or Twitter, opening settings through the delegate, and showing Chartboost
 * interstitial ads. Image sharing downloads the picture with Volley on the shared queue, writes it
 * as PNG to external storage and passes the file to the tweet composer. showAds and quit share
 * mLastTimeShowAds, so quit shows an ad only when the previous one was more than 30 seconds ago.
 */
package com.mitavel.drawingchallenge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.chartboost.sdk.Chartboost;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;

public class WebInterface {
    private Context mContext;
    /**
     * Starts at construction time, so quit also shows no ad in the first 30 seconds.
     */
    private Date mLastTimeShowAds;
    private RequestQueue mRequestQueue = null;
    private WebInterfaceDelegate mDelegate;
    /**
     * Set when settings are opened and cleared by hideSettings, so repeated page calls open them
     * only once.
     */
    private boolean mShowSettings = false;
    
    /**
     * The context is also passed to Settings.getInstance and the share dialogs.
     */
    WebInterface(Context c, WebInterfaceDelegate delegate, RequestQueue requestQueue) {
        mLastTimeShowAds = new Date();
        mContext = c;
        mDelegate = delegate;
        mRequestQueue = requestQueue;
    }

    @JavascriptInterface
    public void sharePortfolioFacebook(String link, String description, String title) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setQuote("Download at: https://play.google.com/store/apps/details?id=com.mitavel.drawingchallenge\n" + title)
                .build();

        // mContext must be an Activity, or this cast throws ClassCastException.
        ShareDialog shareDialog = new ShareDialog((Activity)mContext);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    @JavascriptInterface
    public void sharePortfolioTwitter(String link, String description, final String title) {
        // Create image request
        ImageRequest request = new ImageRequest(link,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        try {
                            String root = Environment.getExternalStorageDirectory().toString();
                            // The name comes from the current date's text, so two shares within
                            // the same second overwrite one file.
                            String name = (new Date()).toString() + ".png";
                            String filepath = root + "/" + name;
                            File newFile = new File(filepath);
                            try (FileOutputStream out = new FileOutputStream(newFile)) {
                                // PNG is lossless, so the quality value 100 has no effect.
                                response.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                            }
                            TweetComposer.Builder builder = new TweetComposer.Builder(mContext)
                                    .text(title + " #quickdrawgame")
                                    .image(Uri.fromFile(newFile))
                                    .url(new URL("https://play.google.com/store/apps/details?id=com.mitavel.drawingchallenge"));
                            builder.show();
                        } catch (Exception ex) {
                            // Any failure writing the file or building the tweet is shown as a
                            // short toast.
                            ex.printStackTrace();
                            Toast.makeText(mContext, "Cannot share the picture. Please try again later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Share portfolio Twitter Error:", String.valueOf(error.getLocalizedMessage()));
                    }
                });
        mRequestQueue.add(request);
    }

    /**
     * Matches twitter or facebook ignoring case; any other value does nothing, and exceptions are
     * only printed.
     */
    @JavascriptInterface
    public void shareApp(String socialNetwork) throws UnsupportedEncodingException {
        try {
            if (socialNetwork.equalsIgnoreCase("twitter")) {
                TweetComposer.Builder builder = new TweetComposer.Builder(mContext)
                        .text("Can a neural network learn to recognize our doodles? Play Drawing Challange to find out!\n#quickdrawgame")
                        .url(new URL("https://play.google.com/store/apps/details?id=com.mitavel.drawingchallenge"));
                builder.show();
            }
            else if (socialNetwork.equalsIgnoreCase("facebook")) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.mitavel.drawingchallenge"))
                        .setQuote("Can a neural network learn to recognize our doodles? Play Drawing Challange to find out!\n#quickdrawgame")
                        .build();

                ShareDialog shareDialog = new ShareDialog((Activity)mContext);
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void settings() {
        // Calls onRemoveAds once per opening, and later calls are ignored until hideSettings
        // resets the flag.
        if (!mShowSettings) {
            Log.d("SETTINGS", "Settings");
            mShowSettings = true;
            mDelegate.onRemoveAds();
        }
    }

    public void hideSettings() {
        mShowSettings = false;
    }

    @JavascriptInterface
    public void showAds() {
        // Nothing happens once ads are removed.
        if (!Settings.getInstance(mContext).isAdsRemoved()) {
            if (Chartboost.hasInterstitial("Default")) {
                Chartboost.showInterstitial("Default");
                mLastTimeShowAds = new Date();
            } else {
                // With no cached interstitial, one is requested so a later call can show it, and
                // the timer is not reset.
                Log.d("WebInterface", "There is not interstitial");
                Chartboost.cacheInterstitial("Default");
            }
        }
    }

    @JavascriptInterface
    public void quit() {
        Date currentDate = new Date();
        // For example, a last ad at 0 ms and quit at 31000 ms gives 31000 > 30000, so showAds
        // runs; at exactly 30000 it does not.
        if (currentDate.getTime() - mLastTimeShowAds.getTime() > 30000) { // show ads if more than 30 seconds passed since the last ad
            showAds();
        }
    }
}
