/*
 * A mutable bean handed to shareViaChannel and openPlatSdkShare.
 */
package com.calvero.client.api.entity;

/**
 * A share: type "shareLink" shares shareLinkUrl, any other type the picture at sharePicturePath.
 */
public class ShareInfo {
    /**
     * Set this first, because it decides which of the other two fields is read.
     */
    private String shareType;
    private String shareLinkUrl;
    private String sharePicturePath;

    public String getShareType() { return shareType; }
    public void setShareType(String shareType) { this.shareType = shareType; }
    public String getShareLinkUrl() { return shareLinkUrl; }
    public void setShareLinkUrl(String shareLinkUrl) { this.shareLinkUrl = shareLinkUrl; }
    public String getSharePicturePath() { return sharePicturePath; }
    public void setSharePicturePath(String sharePicturePath) { this.sharePicturePath = sharePicturePath; }
}
