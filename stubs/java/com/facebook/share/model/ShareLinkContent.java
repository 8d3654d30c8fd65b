// Stand-in for the Facebook share SDK's link content, which cannot share without Facebook's service.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private Uri mContentUrl;
    private String mQuote;

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public String getQuote() {
        return mQuote;
    }

    public static final class Builder {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            mContent.mContentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            mContent.mQuote = quote;
            return this;
        }

        /**
         * Unlike the Facebook SDK, which builds a new object each time, this returns its single
         * instance, so later setters change what was built.
         */
        public ShareLinkContent build() {
            return mContent;
        }
    }
}
