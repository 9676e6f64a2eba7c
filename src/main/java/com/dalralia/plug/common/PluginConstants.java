/*
 * Holds plugin-wide settings as mutable static fields, with versionCode copied from
 * PluginConfig.HOST_VERSION_CODE when the class is initialised.
 */
package com.dalralia.plug.common;

import com.dalralia.plug.PluginConfig;

/**
 * 常量
 */
public final class PluginConstants {

    public static String packageName = "com.meizu.media.mreader222";

    public static String clientId = "YOUR_CLIENT_ID";

    public static int versionCode = PluginConfig.HOST_VERSION_CODE;
}
