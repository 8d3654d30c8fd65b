// Stand-in for Twitter's tweet composer, which is not served: it hands the tweet to any app that shares text or an image.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public final class TweetComposer {
    public static final class Builder {
        private final Context mContext;
        private String mText = "";
        private Uri mImage;
        private URL mUrl;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder image(Uri image) {
            mImage = image;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType(mImage == null ? "text/plain" : "image/png")
                    .putExtra(Intent.EXTRA_TEXT, mUrl == null ? mText : mText + " " + mUrl);
            if (mImage != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mImage);
            }
            mContext.startActivity(intent);
        }
    }
}
