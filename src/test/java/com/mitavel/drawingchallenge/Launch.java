package com.mitavel.drawingchallenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: runs MainActivity against the settings server on localhost:8080 and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Robolectric's WebView fetches nothing and never reports a finished page, so run() calls
     * onPageFinished itself.
     */
    @Test
    public void run() {
        WebView webView = webView(start());
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("Loaded URL: " + url);
        if (url != null) {
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            System.out.println("JavaScript run in the page: " + shadowOf(webView).getLastEvaluatedJavascript());
        }
        if (dialog() != null) {
            System.out.println("Dialog: " + text(R.id.alertTitle) + ": " + text(android.R.id.message));
        }
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // setupActivity returns once onCreate has run, but Volley delivers the settings reply
        // later on the main looper.
        idleUntil(() -> shadowOf(webView(activity)).getLastLoadedUrl() != null || dialog() != null);
        return activity;
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /** Runs the main looper, where Volley answers, until done or about five seconds passed. */
    static void idleUntil(BooleanSupplier done) {
        // 100 rounds of 50 ms is about five seconds. On timeout it returns quietly, and the
        // caller's checks fail instead.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Volley posts its answers to the main looper, so they run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog once dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String text(int id) {
        // Expects a showing dialog. Without one this throws a NullPointerException.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }
}
