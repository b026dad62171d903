// Stands in for the image cropper library's CropImage: builds the request that opens
// CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Null when the screen returned no data, as on back.
     */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new CropImageView.CropResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            this.intent.putExtra(EXTRA_SOURCE, uri);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.intent.putExtra(EXTRA_GUIDELINES, guidelines);
            return this;
        }

        /**
         * RECTANGLE is the only shape, so there is nothing to pass on.
         */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            this.intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public void start(Activity activity) {
            this.intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(this.intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
