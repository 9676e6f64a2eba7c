package com.dalralia.plug;

/**
 * Version codes of the plugin SDK build, in the form builder * 10000 + number * 100 + patch.
 */
public final class PluginConfig {

    /**
     * The host SDK version. A downloaded plugin is only taken when its builder part matches.
     */
    public static final int HOST_VERSION_CODE = 10000;

    /**
     * Version of the plugin bundled as asset "plug.zip"; 0 means no plugin is bundled.
     */
    public static final Integer PLUGIN_VERSION_CODE = 0;
}
