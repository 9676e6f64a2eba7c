/*
 * Helpers for locating, reading and stopping plugins. detectCpuType feeds getLibFolder to pick a
 * native library folder. getPluginDir and getPluginPath split "pluginweb" ids from all other ids.
 * loadPluginInfo gets its meta text from readDecryptedFile, which RSA-decrypts the file before
 * PluginMeta parses it. Read and parse failures are caught and become null or a fallback value.
 */
package app.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public final class PluginManager {

    /**
     * Scans /proc/cpuinfo and stops at the first matching "key: value" line: "Processor"
     * containing ARM gives 1 (key compared case-sensitively), "model name" containing Intel gives
     * 2, and "Processor" containing MIPS gives 3. Lines with no colon or more than one are
     * skipped. A missing file, a read error or no match all leave the default 1.
     */
    public static int detectCpuType() {
        int cpuType = 1;
        try {
            FileInputStream inputStream = new FileInputStream("/proc/cpuinfo");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    String[] parts = line.split(":");
                    if (parts.length == 2) {
                        String key = parts[0].trim();
                        String value = parts[1].trim();
                        if (key.compareTo("Processor") == 0 && value.contains("ARM")) {
                            cpuType = 1;
                            break;
                        } else if (key.compareToIgnoreCase("model name") == 0 && value.contains("Intel")) {
                            cpuType = 2;
                            break;
                        } else if (key.compareToIgnoreCase("Processor") == 0 && value.contains("MIPS")) {
                            cpuType = 3;
                            break;
                        }
                    }
                }
            } finally {
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuType;
    }

    /**
     * Maps detectCpuType's codes to a library folder; an unknown code falls back to the ARM
     * folder.
     */
    public static String getLibFolder(int cpuType) {
        switch (cpuType) {
            case 1:
                return "lib/armeabi";
            case 2:
                return "lib/x86/";
            case 3:
                return "lib/mips/";
            default:
                return "lib/armeabi/";
        }
    }

    /**
     * Ids starting with "pluginweb" live under PluginPaths.getPluginDir(); every other id goes
     * under "<base>/plugins/<id>/". Both results end with "/".
     */
    public static String getPluginDir(String pluginId) {
        if (isWebPlugin(pluginId)) {
            return PluginPaths.getPluginDir() + pluginId + "/";
        }
        return PluginPaths.getPlugBaseDir() + File.separator + "plugins" + File.separator + pluginId + "/";
    }

    /**
     * Inserts suffix before the last dot, e.g. "core.apk" with "_bak" gives "core_bak.apk". With
     * no dot, lastIndexOf returns -1, substring throws, and the name comes back unchanged.
     */
    public static String appendBeforeExtension(String filename, String suffix) {
        try {
            String name = filename.substring(0, filename.lastIndexOf("."));
            String extension = filename.substring(filename.lastIndexOf("."));
            return name + suffix + extension;
        } catch (Throwable e) {
            e.printStackTrace();
            return filename;
        }
    }

    /**
     * Kills the first running process whose name equals the fixed process name; if none is listed,
     * nothing is killed.
     */
    public static void killPluginProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        int targetPid = -1;
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        // A match falls through to the break, a non-match continues, and an exhausted iterator
        // also breaks, so the loop stops at the first match.
        while (true) {
            if (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                if (TextUtils.equals("com.chaozh.iReader.plug.sdk", processInfo.processName)) {
                    targetPid = processInfo.pid;
                } else {
                    continue;
                }
            }
            break;
        }
        if (targetPid != -1) {
            Process.killProcess(targetPid);
        }
    }

    /**
     * Null or empty ids are never web plugins.
     */
    public static boolean isWebPlugin(String pluginId) {
        return !TextUtils.isEmpty(pluginId) && pluginId.startsWith("pluginweb");
    }

    /**
     * A web plugin's package file is named after its id and sits inside its own directory; other
     * ids are resolved by PluginPaths.
     */
    public static String getPluginPath(String pluginId) {
        if (isWebPlugin(pluginId)) {
            return getPluginDir(pluginId) + pluginId;
        }
        return PluginPaths.getPluginPackagePath(pluginId, false);
    }

    /**
     * Returns the whole "pathinfo" file from the plugin directory as UTF-8 text, or null when the
     * file is absent.
     */
    public static String readPathInfo(String pluginId) {
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String tmpPath = getPluginDir(pluginId) + "pathinfo";
        String content = null;
        boolean fileExists = false;
        String result;
        try {
            if (FileUtils2.isExistingFile(tmpPath)) {
                fileExists = true;
                bufferedInputStream = new BufferedInputStream(new FileInputStream(tmpPath));
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];

                while (true) {
                    int length;
                    if ((length = bufferedInputStream.read(buffer, 0, 4096)) < 0) {
                        // content is set only on reaching end of file, so a read that fails
                        // partway leaves it null and the method returns null.
                        content = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                        byteArrayOutputStream.close();
                        break;
                    }

                    byteArrayOutputStream.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            // Read errors are ignored; whatever was decoded so far is returned
        } finally {
            FileUtils2.closeQuietly(bufferedInputStream);
            FileUtils2.closeQuietly(byteArrayOutputStream);
            result = fileExists ? content : null;
        }


        return result;
    }

    /**
     * The argument is passed on as a plugin id to find the meta file. Null comes back when that
     * file is missing, empty or undecryptable, or when parseJson rejects it.
     */
    public static PluginMeta loadPluginInfo(String json) {
        String jsonTxt = readDecryptedFile(json);
        if (!TextUtils.isEmpty(jsonTxt)) {
            PluginMeta pluginMeta = new PluginMeta();
            if (pluginMeta.parseJson(jsonTxt)) {
                return pluginMeta;
            }
        }

        return null;
    }

    /**
     * Reads the meta file into memory, treats its bytes as UTF-8 Base64 text, and decrypts it
     * through RsaDecryptor with the embedded public key.
     */
    private static String readDecryptedFile(String pluginId) {
        String filePath = PluginPaths.getMetaFilePath(pluginId);
        int totalRead = 0;
        File file = new File(filePath);
        if (file.exists()) {
            try {
                InputStream inputStream = new FileInputStream(file);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];

                int bytesRead;
                while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalRead += bytesRead;
                }

                String result = null;
                // An empty file skips decryption and yields null.
                if (totalRead > 0) {
                    String encryptedContent = new String(outputStream.toByteArray(), "UTF-8");
                    result = RsaDecryptor.decryptRsa(encryptedContent,
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB");
                }

                inputStream.close();
                outputStream.close();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


}
