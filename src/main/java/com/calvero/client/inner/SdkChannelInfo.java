/*
 * An immutable holder for thirdName, set once by the constructor and only read afterwards.
 */
package com.calvero.client.inner;

/**
 * The channel account that the platform user was made from; its name goes with each payment.
 */
public class SdkChannelInfo {
    private final String thirdName;

    public SdkChannelInfo(String thirdName) {
        this.thirdName = thirdName;
    }

    public String getThirdName() {
        return thirdName;
    }
}
