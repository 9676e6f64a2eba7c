/*
 * Maps a plugin key to an installer; one key is recognized, and any other key, including null,
 * gives null.
 */
package app.plugin;

public final class PluginFactory {

    public static BasePlugin createPlugin(String pluginKey) {
        if ("plugin_ireader".equals(pluginKey)) {
            return new PluginInstaller(pluginKey);
        }
        return null;
    }
}
