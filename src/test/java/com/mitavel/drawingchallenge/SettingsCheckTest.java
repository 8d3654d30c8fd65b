package com.mitavel.drawingchallenge;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        MainActivity activity = Launch.start();
        assertEquals("Server Error", Launch.text(R.id.alertTitle));
        settings(1, 1, 0);
        press(BUTTON_POSITIVE, activity);
        assertEquals(GAME, loadedUrl(activity));
    }
}
