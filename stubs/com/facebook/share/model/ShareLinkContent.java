package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for a shared link: its URL, hashtag and quote.
 */
public class ShareLinkContent {
    /**
     * The SDK's ShareLinkContent exposes these through getters; in this stub they are public
     * fields.
     */
    public final Uri contentUrl;
    public final ShareHashtag shareHashtag;
    public final String quote;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        shareHashtag = builder.shareHashtag;
        quote = builder.quote;
    }

    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag shareHashtag;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
