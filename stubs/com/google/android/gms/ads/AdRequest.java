package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' request. With no ad server here, a test device id has no use.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
