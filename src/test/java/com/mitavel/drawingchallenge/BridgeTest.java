package com.mitavel.drawingchallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.chartboost.sdk.Chartboost;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Calls the bridge object that MainActivity hands the page, as the page does. */
public class BridgeTest extends AppTest {
    /**
     * Both share texts must contain this link.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.mitavel.drawingchallenge";
    static final String PICTURE = "http://localhost:8080/portfolio.png";
    private MainActivity mActivity;
    private WebInterface mBridge;

    @Before
    public void startGame() throws Exception {
        settings(1, 1, 0);
        mActivity = Launch.start();
        mBridge = (WebInterface) shadowOf(Launch.webView(mActivity)).getJavascriptInterface("Android");
        // Every test starts with ads not removed, whatever an earlier test stored.
        Settings.getInstance(mActivity).setAdsRemoved(false);
    }

    private String sharedText() {
        return shadowOf(mActivity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStoreSaysPaid() {
        mBridge.settings();
        mBridge.settings();
        // Each settings() call logs once under SETTINGS and stores nothing about ads by itself.
        assertEquals(2, ShadowLog.getLogsForTag("SETTINGS").size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("REMOVE_ADS", false));
        // The store's answer is simulated by calling the handler directly.
        mActivity.onProductPurchased("remove_ads", null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("REMOVE_ADS", false));
        mBridge.showAds();
        // Once ads are removed, showAds neither caches nor shows an ad.
        assertFalse(Chartboost.hasInterstitial("Default"));
        assertTrue(ShadowLog.getLogsForTag("Chartboost").isEmpty());
    }

    @Test
    public void showAdsLoadsAnAdThenShowsIt() {
        // The first call only caches an ad. The second shows it and uses it up, which gives
        // exactly one log.
        mBridge.showAds();
        assertTrue(Chartboost.hasInterstitial("Default"));
        mBridge.showAds();
        assertFalse(Chartboost.hasInterstitial("Default"));
        assertEquals(1, ShadowLog.getLogsForTag("Chartboost").size());
    }

    @Test
    public void quitShowsAnAdOnlyAfterThirtySeconds() throws Exception {
        mBridge.showAds();
        // Within 30 seconds of the last ad, quit shows nothing and leaves the cached ad in place.
        mBridge.quit();
        assertTrue(Chartboost.hasInterstitial("Default"));
        // The field name must match WebInterface. Moving the time 31 seconds back passes the
        // 30-second limit.
        Field lastAd = WebInterface.class.getDeclaredField("mLastTimeShowAds");
        lastAd.setAccessible(true);
        lastAd.set(mBridge, new Date(System.currentTimeMillis() - 31000));
        mBridge.quit();
        assertFalse(Chartboost.hasInterstitial("Default"));
    }

    @Test
    public void shareAppCarriesTheTextAndStoreLink() throws Exception {
        mBridge.shareApp("twitter");
        mBridge.shareApp("facebook");
        // Each share started one activity. getNextStartedActivity removes them in order, so the
        // loop checks both.
        for (int i = 0; i < 2; i++) {
            String text = sharedText();
            assertTrue(text, text.contains("Play Drawing Challange to find out!") && text.contains(STORE));
        }
    }

    @Test
    public void sharePortfolioFacebookCarriesLinkAndTitle() {
        mBridge.sharePortfolioFacebook(PICTURE, "a cat", "My cat");
        String text = sharedText();
        assertTrue(text, text.contains(PICTURE) && text.contains("My cat"));
    }

    @Test
    public void sharePortfolioTwitterSavesThePictureAndTweetsIt() throws Exception {
        // The path is relative to the directory the tests run in.
        files.put("/portfolio.png", Files.readAllBytes(Paths.get("stubs/server/portfolio.png")));
        mBridge.sharePortfolioTwitter(PICTURE, "a cat", "My cat");
        // The picture is downloaded and saved asynchronously.
        Launch.idleUntil(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(mActivity).peekNextStartedActivity();
        Uri picture = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(picture.getPath().endsWith(".png") && new File(picture.getPath()).length() > 0);
        String text = sharedText();
        assertTrue(text, text.contains("My cat #quickdrawgame") && text.contains(STORE));
        // A storage folder that does not exist makes saving fail, which must produce the toast
        // instead of a share.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/no/such/folder"));
        mBridge.sharePortfolioTwitter(PICTURE, "a cat", "My cat");
        Launch.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Cannot share the picture. Please try again later", ShadowToast.getTextOfLatestToast());
    }
}
