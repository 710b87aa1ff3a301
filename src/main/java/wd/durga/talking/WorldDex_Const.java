/*
 * Holds app-wide settings as mutable static fields: ad placement identifiers for three ad formats,
 * a privacy policy address, an AdMob switch and the package name.
 */
package wd.durga.talking;

public class WorldDex_Const {
    public static String FB_INTRESTITIAL_AD_PUB_ID = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String FB_NATIVE_AD_PUB_ID = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String FB_BANNER_AD_PUB_ID = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static String PRIVACY_POLICY2 = "http://policy-pages.example/privacy-policy.html";
    public static boolean isActive_adMob = true;
    public static String APP_PACKAGE = "wd.durga.talking";
}
