package app.plugin;

import android.content.Context;
import android.text.TextUtils;

public abstract class BasePlugin {

    public String pluginName;
    protected String cachedChecksum = "";

    public BasePlugin(String pluginName) {
        this.pluginName = pluginName;
    }

    /**
     * 检查是否有可安装的更新
     */
    public abstract boolean hasUpdate(Context ctx);

    public abstract int getVersion();

    public abstract boolean isNewerVersion(int newVersion);

    /**
     * 首次调用时读取，之后返回缓存的值
     */
    public final String getChecksum() {
        if (!TextUtils.isEmpty(cachedChecksum)) {
            return cachedChecksum;
        }

        cachedChecksum = PluginManager.readPathInfo(pluginName);
        return cachedChecksum;
    }

    /**
     * 已经安装的版本号
     */
    public abstract int getInstalledVersion(Context ctx);

    /**
     * 检查文件完整性
     */
    public abstract boolean verifyFiles(boolean verifyContent);

    /**
     * 安装后的工作
     */
    public abstract boolean finishInstall();

    /**
     * 加载插件
     */
    public abstract void loadPlugin(Context ctx);

}
