// Stand-in for the cropper library's entry point: builds the request that starts
// CropImageActivity (request code 203) and reads its answer back.
package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    static final String EXTRA_SOURCE = "com.standlib.crop.SOURCE";
    static final String EXTRA_ASPECT_X = "com.standlib.crop.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.standlib.crop.ASPECT_Y";
    static final String EXTRA_RESULT_URI = "com.standlib.crop.RESULT_URI";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        String uri = data.getStringExtra(EXTRA_RESULT_URI);
        return new ActivityResult(uri == null ? null : Uri.parse(uri));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private boolean fixAspectRatio;
        private int aspectX = 1;
        private int aspectY = 1;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        // The crop screen has no guideline overlay to show.
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        // The crop screen takes no touches.
        public ActivityBuilder setMultiTouchEnabled(boolean enabled) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            this.fixAspectRatio = fix;
            return this;
        }

        /** The ratio used when setFixAspectRatio(true) is asked. */
        public ActivityBuilder setAspectRatio(int x, int y) {
            this.aspectX = x;
            this.aspectY = y;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source.toString());
            if (fixAspectRatio) {
                intent.putExtra(EXTRA_ASPECT_X, aspectX);
                intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            }
            activity.startActivityForResult(intent, 203);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped picture's file uri, or null when the crop failed. */
        public Uri getUri() {
            return uri;
        }
    }
}
