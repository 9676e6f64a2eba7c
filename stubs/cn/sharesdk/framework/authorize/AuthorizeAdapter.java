// Stand-in for ShareSDK: customisation hook of the authorization page.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

    public void onCreate() {
    }

    /** The stand-in's authorization page shows no ShareSDK logo, so there is nothing to hide. */
    public void hideShareSDKLogo() {
    }
}
