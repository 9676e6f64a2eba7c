package loader;

import android.os.Process;

import dalvik.system.DexClassLoader;

import app.plugin.PluginManager;
import app.plugin.PluginMeta;
import com.dalralia.plug.util.PluginLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * A specific ClassLoader for loading classes of plugin
 * 列表中的native lib只在指定的目录中查找，找不到时结束进程。
 */
public final class PluginClassLoader extends DexClassLoader {

    private String nativeLibDir;
    private String[] libraryDirs;

    private final List<String> nativeLibraries;

    private static List<String> defaultLibraries() {
        return Arrays.asList("libUiControl.so", "libumc-auth.so");
    }

    public PluginClassLoader(String dexPath, String optimizedDirectory, String libPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, libPath, parent);

        if (dexPath == null || optimizedDirectory == null) {
            throw new NullPointerException();
        }

        PluginMeta meta = PluginManager.loadPluginInfo("plugin_ireader");
        List<String> libraries;
        if (meta == null) {
            libraries = defaultLibraries();
        } else {
            libraries = meta.getFileNames();
            if (libraries == null || libraries.isEmpty()) {
                libraries = defaultLibraries();
            }
        }
        nativeLibraries = libraries;

        if (libPath != null) {
            nativeLibDir = libPath;

            String defaultPath = System.getProperty("java.library.path", ".");
            String separator = System.getProperty("path.separator", ":");
            String fileSeparator = System.getProperty("file.separator", "/");
            if (nativeLibDir != null) {
                if (defaultPath.length() > 0)
                    defaultPath = nativeLibDir + separator + defaultPath;
                else
                    defaultPath = nativeLibDir;
            }

            String[] tempLibraryDirs = defaultPath.split(separator);

            for (int i = 0, N = tempLibraryDirs.length; i < N; i++)
                if (!tempLibraryDirs[i].endsWith(fileSeparator))
                    tempLibraryDirs[i] += fileSeparator;
            libraryDirs = tempLibraryDirs;
        }
    }

    @Override
    public final String findLibrary(String name) {
        String libraryName = System.mapLibraryName(name);

        if(libraryDirs != null && nativeLibraries.contains(libraryName)){
            for (String dir : libraryDirs) {
                File s = new File(dir, libraryName);
                if (s.exists()) {
                    PluginLog.log("lib2 findLibrary path: " + s.getAbsolutePath());
                    return s.getAbsolutePath();
                }
            }
            Process.killProcess(Process.myPid());
            return null;
        }else{
            return super.findLibrary(name);
        }
    }

}
