/*
 * Keeps one process-wide Settings object holding the ads-removed flag. The flag is loaded once
 * from the default shared preferences when the object is first created, and written back there on
 * every change.
 */
package com.mitavel.drawingchallenge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Settings {
    private static Settings instance = null;
    private boolean m_adsRemoved = false;
    private Context m_context = null;

    /**
     * A null context leaves the flag false and makes later writes memory-only.
     */
    protected Settings(Context context) {
        m_context = context;
        if (m_context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_context);
            m_adsRemoved = sp.getBoolean("REMOVE_ADS", false);
        }
    }

    /**
     * Only the first call's context is used and later contexts are ignored, so call setContext to
     * replace it.
     */
    public static Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context);
        }
        return instance;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    public boolean isAdsRemoved() {
        return m_adsRemoved;
    }

    public void setAdsRemoved(boolean value) {
        m_adsRemoved = value;
        if (m_context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("REMOVE_ADS", value);
            editor.commit();
        }
    }
}
