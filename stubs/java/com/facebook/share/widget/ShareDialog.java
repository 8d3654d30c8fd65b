// Stand-in for the Facebook share SDK's dialog, which needs a registered Facebook app id and Facebook's service:
// it hands the quote and the link to any app that takes plain text.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    public enum Mode { AUTOMATIC }

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * The mode is ignored here. The Facebook SDK uses it to choose between its native and web
     * dialogs.
     */
    public void show(ShareLinkContent content, Mode mode) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getQuote() + "\n" + content.getContentUrl());
        mActivity.startActivity(intent);
    }
}
