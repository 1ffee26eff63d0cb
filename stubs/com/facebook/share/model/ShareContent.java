/*
 * Stand-in for the Facebook SDK's ShareContent: what a share dialog posts.
 */
package com.facebook.share.model;

public abstract class ShareContent {
    /** True when there is nothing to post. */
    public abstract boolean isEmpty();
}
