// Stand-in for androidx.activity's PickVisualMediaRequest (not on Maven Central): what the photo picker offers.
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts;

public class PickVisualMediaRequest {
    private final ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType;

    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public ActivityResultContracts.PickVisualMedia.VisualMediaType getMediaType() {
        return mediaType;
    }

    public static class Builder {
        /**
         * Left unset, the type stays null in this stub, while the library's Builder defaults to
         * images and videos.
         */
        private ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType;

        public Builder setMediaType(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PickVisualMediaRequest build() {
            return new PickVisualMediaRequest(mediaType);
        }
    }
}
