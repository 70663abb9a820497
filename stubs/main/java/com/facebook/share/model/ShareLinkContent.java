/*
 * Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.android:facebook-share): a link to
 * share with its title, description and the user's quote, made by its Builder.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    /**
     * The fields are public here, where the SDK's ShareLinkContent exposes getters such as
     * getContentUrl and getQuote instead.
     */
    public final Uri contentUrl;
    public final String title;
    public final String description;
    public final String quote;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        title = builder.title;
        description = builder.description;
        quote = builder.quote;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String title;
        private String description;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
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
