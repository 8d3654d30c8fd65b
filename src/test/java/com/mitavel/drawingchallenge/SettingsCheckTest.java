package com.mitavel.drawingchallenge;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;

public class SettingsCheckTest extends AppTest {
    @Test
    public void settingsThatNeedNothingLoadTheGame() throws Exception {
        settings(1, 1, 0);
        MainActivity activity = Launch.start();
        assertNull(Launch.dialog());
        assertEquals(GAME, loadedUrl(activity));
    }

    @Test
    public void serverErrorAsksAgainOnOk() throws Exception {
        // Nothing is put under /settings, so the server answers 404.
        MainActivity activity = Launch.start();
        assertEquals("Server Error", Launch.text(R.id.alertTitle));
        settings(1, 1, 0);
        press(BUTTON_POSITIVE, activity);
        assertEquals(GAME, loadedUrl(activity));
    }

    @Test
    public void maintenanceAndBadRepliesAskAgain() throws Exception {
        settings("{\"status\":\"maintain\"}");
        MainActivity activity = Launch.start();
        assertEquals("Server Maintenance", Launch.text(R.id.alertTitle));
        // A body that does not decrypt fails the update. So does a reply with status ok but no
        // versions.
        files.put("/settings", "not encrypted".getBytes());
        press(BUTTON_POSITIVE, activity);
        assertEquals("Update Failed", Launch.text(R.id.alertTitle));
        settings("{\"status\":\"ok\"}");
        press(BUTTON_POSITIVE, activity);
        assertEquals("Update Failed", Launch.text(R.id.alertTitle));
        settings(1, 1, 0);
        press(BUTTON_POSITIVE, activity);
        assertEquals(GAME, loadedUrl(activity));
    }

    @Test
    public void minimumVersionAboveTheAppSendsToTheStore() throws Exception {
        // A minimum of 2 is above the installed versionCode, which settings(1, 1, 0) shows is
        // accepted.
        settings(2, 2, 0);
        MainActivity activity = Launch.start();
        assertEquals("Please update the latest version", Launch.text(android.R.id.message));
        press(BUTTON_POSITIVE, activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.mitavel.drawingchallenge", intent.getDataString());
        assertNull(loadedUrl(activity));
    }

    @Test
    public void newerVersionCanWaitUntilLater() throws Exception {
        // Only the current version is above the app, so the game loads and the dialog merely
        // offers the update.
        settings(2, 1, 0);
        MainActivity activity = Launch.start();
        assertEquals("Do you want to update the latest version ?", Launch.text(android.R.id.message));
        assertEquals(GAME, loadedUrl(activity));
        // A blank page makes any reload by the negative button visible.
        Launch.webView(activity).loadUrl("about:blank");
        ((AlertDialog) Launch.dialog()).getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Launch.dialog());
        assertEquals("about:blank", loadedUrl(activity));
    }

    @Test
    public void newerJavaScriptIsFetchedOnceAndRunInThePage() throws Exception {
        // js_version 2 is above the stored 0, so link_js must be fetched before the game loads.
        // While /hack.js gives 404, the update fails.
        settings(1, 1, 2);
        MainActivity activity = Launch.start();
        assertEquals("Update Failed", Launch.text(R.id.alertTitle));
        files.put("/hack.js", "document.title = 'hacked';".getBytes());
        press(BUTTON_POSITIVE, activity);
        assertEquals(GAME, loadedUrl(activity));
        // The new version is stored only after the fetch succeeds.
        assertEquals(2f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("js_version", 0), 0);
        WebView webView = Launch.webView(activity);
        // Called by hand because Robolectric never finishes a page load.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, GAME);
        assertEquals("document.title = 'hacked';", shadowOf(webView).getLastEvaluatedJavascript());
        // With the stored version 2 no longer below the server's 2, a new start skips the fetch,
        // so the missing script does not block the game.
        files.remove("/hack.js");
        assertEquals(GAME, loadedUrl(Launch.start()));
    }
}
