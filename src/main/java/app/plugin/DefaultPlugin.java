package app.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalralia.plug.PluginConfig;
import com.dalralia.plug.util.PluginLog;
import com.dalralia.plug.util.PrefsUtil;
import loader.PluginClassLoader;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 默认插件抽象类
 */
public abstract class DefaultPlugin extends BasePlugin {
    protected boolean isDiff = false;

    public DefaultPlugin(String pluginName) {
        super(pluginName);
    }

    @Override
    public int getVersion() {
        return 200;
    }

    public final String getFilePath(String pluginName) {
        if (PluginManager.isWebPlugin(pluginName)) {
            return PluginManager.getPluginDir(pluginName) + this.getChecksum() + ".apk";
        } else if (TextUtils.equals(pluginName, "plugin_ireader")) {
            return PluginPaths.getPluginDir() + "plug.jar";
        } else {
            return PluginManager.getPluginDir(pluginName) + this.getChecksum() + ".jar";
        }
    }

    private static int[] parseVersion(int version) {
        if (!isValidVersion(version)) {
            return null;
        }

        int builder = version / 10000;
        int number = version / 100 % 100;
        int patch = version % 100;
        return new int[]{builder, number, patch};
    }

    private static int getBuild(int version) {
        return !isValidVersion(version) ? 0 : version % 10000;
    }

    private static boolean isValidVersion(int version) {
        return version > 0 && version <= 999999;
    }

    /**
     * 插件是否需要更新
     *
     * @param dstVersion 需要判断的插件版本号(含有build)
     */
    @Override
    public final boolean isNewerVersion(int dstVersion) {
        boolean result = false;
        int verNumber = 0; //更新之前的构建版本号(包含builder)

        boolean hasOldPlugin = this.verifyFiles(false);  //检查已安装的插件文件是否存在

        if (hasOldPlugin) {
            PluginMeta meta = PluginManager.loadPluginInfo(pluginName);
            verNumber = meta != null ? meta.version : 0;
        }

        PluginLog.log("plugin2 BasePlugin hasUpdate currVersion: " + verNumber + " dstVer: " + dstVersion);

        if (verNumber == 0) {
            result = true;
        } else {
            //1. 解析目标版本号
            int[] newVerArray = parseVersion(dstVersion);
            if (newVerArray != null) {
                //2. 获取宿主版本号，并解析: builder.number.patch
                int[] currVerArray = parseVersion(PluginConfig.HOST_VERSION_CODE);
                if (currVerArray != null) {
                    if (newVerArray[0] == currVerArray[0]) {
                        //3. hasNewBuilder: dstVer.builder == currVer.builder
                        int[] oldVerArray = parseVersion(verNumber);
                        if (oldVerArray == null) {
                            result = true;
                        } else if (getBuild(dstVersion) > getBuild(verNumber)) {
                            //4. 比较版本号的后四位
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 是否需要更新
     * 下载偏好设置还存在时，需要判断下载的文件是否还存在。
     */
    @Override
    public final boolean hasUpdate(Context ctx) {
        String versionKeyName = pluginName + "_version";
        SharedPreferences prefs = PrefsUtil.getPreferences(ctx);
        int downloadVersion = prefs != null ? prefs.getInt(versionKeyName, 0) : 0;  //其实就是下载插件版本

        //读取偏好设置是否差量更新
        String diffKeyName = pluginName + "_isDiff";
        SharedPreferences prefs2 = PrefsUtil.getPreferences(ctx);
        boolean isDiff = prefs2 != null ? prefs2.getBoolean(diffKeyName, false) : false;

        if (isDiff) {
            //增量文件路径
            String diffPluginPackagePath = PluginPaths.getPluginPackagePath(pluginName, true);
            File diffPatchFile = new File(diffPluginPackagePath);
            isDiff = diffPatchFile.exists() ? true : false;  //文件存在，继续差量更新
        }

        this.isDiff = isDiff;
        PluginLog.log("plugin2 diff2 BasePlugin hasUpdate downloadVersion: " + downloadVersion + " mIsDiff: " + this.isDiff);
        if (downloadVersion != 0) {  //已下载，存在有效更新包
            //全量或者增量，原始插件文件路径
            String pluginPackagePath = PluginPaths.getPluginPackagePath(pluginName, this.isDiff);
            File pluginPackageFile = new File(pluginPackagePath);
            boolean hasUpdate = pluginPackageFile.exists();
            if (hasUpdate) {  //文件存在，继续判断是否需要更新
                hasUpdate = isNewerVersion(downloadVersion);
                PluginLog.log("plugin2 diff2 BasePlugin hasUpdate hasUpdate: " + hasUpdate);
            }

            return hasUpdate;
        }

        return false; //未下载
    }

    /**
     * 校验文件是否正确
     */
    @Override
    public final boolean verifyFiles(boolean verifyContent) {
        boolean result = true;

        //获取插件描述：fileList, version, cfgName
        PluginMeta meta = PluginManager.loadPluginInfo(pluginName);
        if (meta == null) {
            result = false;
        } else {
            if (meta.fileList != null) {
                //根据CpuType, 获取lib的目录，目的是排除其它目录下的文件。
                int cpuPath = PluginManager.detectCpuType();
                String libCpuPath = PluginManager.getLibFolder(cpuPath);

                //plugin_ireader 前者 ，别的插件后者。
                String pluginRoot = TextUtils.equals(meta.cfgName, "plugin_ireader") ?
                        PluginPaths.getPluginDir() :
                        PluginPaths.getPluginDir() + meta.cfgName + File.separator + PluginManager.readPathInfo(meta.cfgName) + File.separator;
                String pluginPath = TextUtils.equals(meta.cfgName, "plugin_ireader") ?
                        PluginPaths.getPluginDir() :
                        PluginManager.getPluginDir(meta.cfgName);
                for (PluginMeta.FileEntry file : meta.fileList) {
                    File pluginResFile = null;
                    //plugin filePath
                    if (file.fileName.endsWith(".so") && file.fileName.startsWith(libCpuPath)) {
                        //so lib(realPath and hashPath)
                        boolean fileExists = FileUtils2.isExistingFile(pluginRoot + file.fileName);
                        pluginResFile = fileExists ?
                                new File(pluginRoot + file.fileName) :
                                new File(pluginRoot + PluginManager.appendBeforeExtension(file.fileName, this.getChecksum()));
                    } else if (file.fileName.endsWith(".apk")) {
                        pluginResFile = new File(this.getFilePath(this.pluginName));
                    } else {
                        pluginResFile = new File(pluginPath + file.fileName);
                    }

                    //plugin check md5
                    if (verifyContent) {
                        if (!pluginResFile.exists()) {
                            result = false;
                            break;
                        }

                        byte[] md5bytes = Md5Utils.hexToBytes(file.fileMd5);
                        byte[] decryptData = null;
                        try {
                            String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC43ybfty3yUYJylo3daJTH9CCqHp0jQBCoyb81qgo2Pkuczv0xrrn74/vml6w8l1xsU5T2CMPZvuijIA84Rkfp1bD8+8vZLRprCSSwtn+cdObkx45uIBWZj5p/JpTErwXFTNZNhi7MxoxwzpNnBK51tTOyycAeCO421FQXq4C/2wIDAQAB";
                            byte[] keyBytes = Base64Decoder.decode(key);

                            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
                            KeyFactory factory = KeyFactory.getInstance("RSA");
                            PublicKey pubKey = factory.generatePublic(keySpec);
                            Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                            cp.init(Cipher.DECRYPT_MODE, pubKey);
                            decryptData = cp.doFinal(md5bytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (decryptData == null) {
                            result = false;
                            break;
                        } else {
                            byte[] bytes = Md5Utils.md5OfFile(pluginResFile);
                            if (bytes == null) {
                                result = false;
                                break;
                            } else {
                                String hexString = Md5Utils.toHexString(bytes);
                                String t1 = Md5Utils.toHexString(decryptData);
                                if (!hexString.equals(t1)) {
                                    result = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (!pluginResFile.exists()) {
                            result = false;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 清除插件安装临时文件
     */
    @Override
    public final boolean finishInstall() {
        boolean result = false;
        try {
            if (isDiff) {
                FileUtils2.deleteTreeAt(PluginPaths.getPluginPackagePath(pluginName, true));

                FileUtils2.deleteDirectoryAt(PluginPaths.getDiffDirPath(pluginName));
                isDiff = false;
            } else {
                FileUtils2.deleteFileIfExists(PluginManager.getPluginPath(pluginName));
            }

            String resPath = PluginPaths.getPluginDir();
            File file = new File(resPath);
            FileUtils2.deleteDirectory(file);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 建立classLoader
     */
    @Override
    public final void loadPlugin(Context ctx) {
        String nativeLibDir = PluginPaths.getClassPath(ctx);
        String jarPath = PluginPaths.getPlugJarPath();
        String dexDir = PluginPaths.getDalvikCacheDir();
        new PluginClassLoader(jarPath, dexDir, nativeLibDir, ctx.getClassLoader().getParent());
    }
}
