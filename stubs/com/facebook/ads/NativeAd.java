/* Stand-in for the Facebook Audience Network SDK class of this name, with only what the app calls: no ad ever loads. */
package com.facebook.ads;

public class NativeAd {
    public enum MediaCacheFlag { ALL }
}
