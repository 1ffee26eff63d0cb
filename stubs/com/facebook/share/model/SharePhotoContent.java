/*
 * Stand-in for the Facebook SDK's SharePhotoContent: the photos to share.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }

    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = new ArrayList<>(photos);
    }

    @Override
    public boolean isEmpty() {
        for (SharePhoto photo : photos) {
            if (photo.getBitmap() != null) {
                return false;
            }
        }
        return true;
    }
}
