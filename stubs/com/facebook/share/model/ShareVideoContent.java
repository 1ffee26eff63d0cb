/*
 * Stand-in for the Facebook SDK's ShareVideoContent: a video to share.
 */
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
    public static final class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }

    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    @Override
    public boolean isEmpty() {
        return video == null || video.getLocalUrl() == null;
    }
}
