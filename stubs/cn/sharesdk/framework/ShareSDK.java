// Stand-in for ShareSDK: hands out the share platforms by name.
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.facebookmessenger.FacebookMessenger;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.whatsapp.WhatsApp;

public class ShareSDK {

    /** A new platform object for name, or null for a platform this stand-in does not know. */
    public static Platform getPlatform(String name) {
        if (Facebook.NAME.equals(name)) {
            return new Facebook();
        } else if (FacebookMessenger.NAME.equals(name)) {
            return new FacebookMessenger();
        } else if (GooglePlus.NAME.equals(name)) {
            return new GooglePlus();
        } else if (Twitter.NAME.equals(name)) {
            return new Twitter();
        } else if (WhatsApp.NAME.equals(name)) {
            return new WhatsApp();
        }
        return null;
    }
}
