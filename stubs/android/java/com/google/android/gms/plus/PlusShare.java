/* Stand-in for Google+ PlusShare: Builder makes a plain ACTION_SEND intent of the text and content URL. */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
    private PlusShare() {
    }

    public static class Builder {
        private String type;
        private CharSequence text;
        private Uri contentUrl;

        /**
         * The context is ignored and the intent names no target app, while the real builder aims
         * its intent at the Google+ app.
         */
        public Builder(Context context) {
        }

        public Builder setType(String mimeType) {
            type = mimeType;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            contentUrl = uri;
            return this;
        }

        /** ACTION_SEND of the type, EXTRA_TEXT = the text, then a space and the content URL when one is set. */
        public Intent getIntent() {
            String body = text != null ? text.toString() : "";
            if (contentUrl != null) {
                body = body.isEmpty() ? contentUrl.toString() : body + " " + contentUrl;
            }
            return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, body);
        }
    }
}
