/*
 * Declares no methods, so it delivers no calls; it only marks a type.
 */
package com.calvero.client.api.callback;

public interface BdcServerBeanCallback {
}
