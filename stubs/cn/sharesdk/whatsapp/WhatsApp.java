// Stand-in for ShareSDK: the WhatsApp platform (client app com.whatsapp).
package cn.sharesdk.whatsapp;

import cn.sharesdk.framework.Platform;

public class WhatsApp extends Platform {

    public static final String NAME = "WhatsApp";

    public WhatsApp() {
        super("com.whatsapp");
    }

    @Override
    protected Throwable clientNotExist() {
        return new WhatsAppClientNotExistException();
    }
}
