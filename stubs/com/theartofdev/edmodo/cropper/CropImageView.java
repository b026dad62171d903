// Stands in for the image cropper library's CropImageView: here only the option enums and the
// result that CropImage.getActivityResult hands back.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    public enum Guidelines {
        ON
    }

    public enum CropShape {
        RECTANGLE
    }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /**
         * File Uri of the cropped copy, null on error.
         */
        public Uri getUri() {
            return this.uri;
        }

        /**
         * Null on success.
         */
        public Exception getError() {
            return this.error;
        }
    }
}
