// Stand-in for Facebook Audience Network's AdSize (the ad service can't be had here).
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
