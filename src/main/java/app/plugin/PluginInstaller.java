/*
 * Installs a downloaded plugin package. It unzips the package into the plugin directory, extracts
 * the native libraries for the detected CPU and verifies file checksums; a separate diff path
 * patches the existing plug.jar first. getVersion chooses between the diff path and the
 * full-package path. Both paths end in finishInstall(String), which loads the plugin meta, removes
 * the listed .so files, extracts new ones and calls verifyFiles. Each failing step calls the
 * inherited no-argument finishInstall and returns its own code, and 200 marks success.
 * getInstalledVersion falls back to copying a bundled asset package and installing again when the
 * downloaded install doesn't return 200.
 */
package app.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.dalralia.plug.PluginConfig;
import com.dalralia.plug.util.AssetUtil;
import com.dalralia.plug.util.PluginLog;
import com.zhangyue.iReader.tools.PatchUtil;

import java.io.File;
import java.io.IOException;

public final class PluginInstaller extends DefaultPlugin {
    public PluginInstaller(String pluginName) {
        super(pluginName);
    }

    @Override
    public final int getVersion() {
        // The base call runs before isDiff is read.
        super.getVersion();
        PluginLog.log("plugin2 install now mIsDiff: " + this.isDiff);
        int resultCode = 200;
        if (this.isDiff) {
            resultCode = installDiff();
        } else if (!FileUtils2.isExistingFile(PluginManager.getPluginPath(this.pluginName))) {
            resultCode = 202;
        } else {
            String modulePath = PluginPaths.getPluginDirFor(this.pluginName);
            PluginLog.log("plugin2 install modulePath: " + modulePath);
            try {
                File moduleFile = new File(modulePath);
                if (!moduleFile.exists()) {
                    moduleFile.mkdir();
                }
                // Old contents are cleared before unzipping. In a directory, only files ending in
                // .so survive; a plain file at this path is deleted unless its name ends in .so.
                // Errors here are printed and the install continues.
                if (!moduleFile.isDirectory()) {
                    if (!TextUtils.isEmpty(moduleFile.getName()) && !moduleFile.getName().endsWith(".so")) {
                        FileUtils2.deleteFileSafely(moduleFile);
                    }
                } else {
                    FileUtils2.deleteFilesWithoutSuffix(moduleFile, ".so");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // cachedChecksum is set to the current millis as text and passed to unzipFile as its
            // first argument.
            this.cachedChecksum = String.valueOf(System.currentTimeMillis());
            long startTime = System.currentTimeMillis();
            // Both destination paths come out the same here, because getPluginDirFor and
            // getModuleDir compute identical paths.
            boolean unzipFailed = !new ZipExtractor().unzipFile(this.cachedChecksum, PluginManager.getPluginPath(this.pluginName), PluginPaths.getModuleDir(this.pluginName));
            PluginLog.log("plugin2 PluginIreader install upzip zip file: " + unzipFailed + " time: " + (System.currentTimeMillis() - startTime));
            if (unzipFailed) {
                finishInstall();
                resultCode = 204;
            } else {
                resultCode = finishInstall(modulePath);
            }
        }
        return resultCode;
    }

    // Replaces the native libraries listed in the plugin meta and verifies the installed files
    private int finishInstall(String modulePath) {
        // With no meta, 206 is returned before any library file is touched.
        PluginMeta meta = PluginManager.loadPluginInfo(this.pluginName);
        PluginLog.log("plugin2 diff2 install meta null: " + (meta == null));
        if (meta == null) {
            finishInstall();
            return 206;
        }
        PluginLog.log("plugin2 diff2 install version: " + meta.version);
        if (!(meta.fileList == null || meta.fileList.isEmpty())) {
            for (PluginMeta.FileEntry entry : meta.fileList) {
                String fileName = entry.fileName;
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".so")) {
                    // modulePath ends with a separator, so plain concatenation forms the path. The
                    // containment check stops a listed name such as ../x.so from deleting a file
                    // outside the module directory.
                    String filePath = modulePath + fileName;
                    File oldFile = new File(filePath);
                    if (oldFile.exists() && isInsideDir(new File(modulePath), oldFile)) {
                        FileUtils2.deleteFileSafely(oldFile);
                    }
                }
            }
        }
        long startTime = System.currentTimeMillis();
        int cpuType = PluginManager.detectCpuType();
        String libFolder = PluginPaths.getModuleDir(this.pluginName);
        FileUtils2.ensureDirExists(libFolder);
        String cpuLibFolder = PluginManager.getLibFolder(cpuType);
        // Extracts from the plugin file into the module directory, passing the folder name that
        // getLibFolder returns for the detected CPU type.
        boolean copied = ZipExtractor.extractZip(getFilePath(this.pluginName), libFolder, cpuLibFolder);
        PluginLog.log("plugin2 diff2 PluginIreader install copy so file: " + copied + " time: " + (System.currentTimeMillis() - startTime));
        if (!copied) {
            finishInstall();
            return 207;
        }
        long verifyStartTime = System.currentTimeMillis();
        // Only a passing checksum check yields 200; otherwise the inherited cleanup runs and 208
        // is returned.
        boolean verifyMd5 = verifyFiles(true);
        PluginLog.log("plugin2 diff2 PluginIreader install verify md5: " + verifyMd5 + " time: " + (System.currentTimeMillis() - verifyStartTime));
        if (verifyMd5) {
            return 200;
        }

        finishInstall();
        return 208;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as /a/bc from counting as inside /a/b.
            // Canonical paths resolve .. and links before the comparison. An IOException counts as
            // outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Patches plug.jar with the downloaded diff and replaces the old jar on success
    private static boolean applyPatch(String pluginName) {
        String oldJarPath = PluginPaths.getPlugJarPath();
        String diffDirPath = PluginPaths.getDiffDirPath(pluginName) + File.separator + "plug_diff_file";
        // An empty or null plugin name leaves the output path empty, and the patch call receives
        // it as is.
        String patchedJarPath = "";
        if (!(pluginName == null || pluginName.equals(""))) {
            patchedJarPath = PluginPaths.getPluginDirFor(pluginName) + "plug_patch.jar";
        }
        int result = -1;
        try {
            result = PatchUtil.patch(oldJarPath, patchedJarPath, diffDirPath);
        } catch (Exception e) {
            e.printStackTrace();
            PluginLog.logError("plugin2", "pluginDiffPatch error---------------");
        }
        boolean patchOk = false;
        // Only a zero return from the patch counts as success; an exception leaves result at -1.
        if (result == 0) {
            patchOk = true;
        }
        PluginLog.log("plugin2 diff2 pluginDiffPatch pluginName: " + pluginName + " result: " + result);
        PluginLog.log("plugin2 diff2 pluginDiffPatch resultPath: " + patchedJarPath + " oldPath: " + oldJarPath);
        // On success the diff folder and the old jar are removed and the patched jar is renamed
        // into the old jar's place; the rename result is only logged. On failure the diff folder
        // and any partial output are removed, and the old jar stays.
        if (patchOk) {
            FileUtils2.deleteFileTree(new File(diffDirPath));
            FileUtils2.deleteFileTree(new File(oldJarPath));
            PluginLog.log("plugin2 diff2 pluginDiffPatch isRenameOk: " + FileUtils2.moveFile(patchedJarPath, oldJarPath));
        } else {
            FileUtils2.deleteFileTree(new File(diffDirPath));
            FileUtils2.deleteFileTree(new File(patchedJarPath));
        }
        return patchOk;
    }

    /**
     * Requires the diff zip in the download folder (203 otherwise) and unzips it into the diff
     * folder (205 on failure). It then patches plug.jar (213 on failure) and cleans the module
     * directory, keeping .so files and plug.jar. Last, it copies the new meta in, deletes the diff
     * folder and zip, and runs the shared tail.
     */
    private int installDiff() {
        if (!FileUtils2.isExistingFile(PluginPaths.getPluginPackagePath(this.pluginName, true))) {
            return 203;
        }
        // This millis stamp is local; cachedChecksum is not changed on the diff path.
        String timestamp = String.valueOf(System.currentTimeMillis());
        long startTime = System.currentTimeMillis();
        boolean unzipFailed2 = !new ZipExtractor().unzipFile(timestamp, PluginPaths.getPluginPackagePath(this.pluginName, true), PluginPaths.getDiffDirPath(this.pluginName));
        PluginLog.log("plugin2 diff2 PluginIreader install upzip zip file: " + unzipFailed2 + " time: " + (System.currentTimeMillis() - startTime));
        if (unzipFailed2) {
            finishInstall();
            return 205;
        }
        boolean patchOk = applyPatch(this.pluginName);
        PluginLog.log("plugin2 diff2 PluginIreader install isPatchOk: " + patchOk);
        if (!patchOk) {
            finishInstall();
            return 213;
        }
        String modulePath = PluginPaths.getPluginDirFor(this.pluginName);
        PluginLog.log("plugin2 diff2 install modulePath: " + modulePath);

        try {
            File file = new File(modulePath);
            if (!file.exists()) {
                file.mkdir();
            }
            if (!file.isDirectory()) {
                if (!TextUtils.isEmpty(file.getName())) {
                    FileUtils2.deleteFileSafely(file);
                }
            } else {
                FileUtils2.deleteFilesWithoutSuffixes(file, new String[]{".so", "plug.jar"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The meta must be copied out before the next line deletes the folder that holds it; the
        // copy result is not checked.
        FileUtils2.copyFile(PluginPaths.getDiffDirPath(this.pluginName) + File.separator + "plugin.meta", PluginPaths.getMetaFilePath(this.pluginName));
        FileUtils2.deleteDirectoryAt(PluginPaths.getDiffDirPath(this.pluginName));
        FileUtils2.deleteTreeAt(PluginPaths.getPluginPackagePath(this.pluginName, true));
        return finishInstall(modulePath);
    }

    @Override
    public final int getInstalledVersion(Context context) {
        int resultCode = 200;
        PluginLog.log("plugin2 installByDefault start-----------");
        if (getVersion() == 200) {
            PluginLog.log("plugin2 installByDefault install downloaded plug success");
        } else if (PluginConfig.PLUGIN_VERSION_CODE.intValue() == 0) {
            resultCode = 220;
        } else {
            PluginLog.log("plugin2 installFromAsset--------");
            String pluginPath = PluginManager.getPluginPath(this.pluginName);
            File pluginFile = new File(pluginPath);
            if (pluginFile.exists()) {
                pluginFile.delete();
            }
            if (!AssetUtil.copyAsset(context, "plug.zip", pluginPath)) {
                finishInstall();
                return 209;
            }
            return getVersion();
        }
        return resultCode;
    }
}
