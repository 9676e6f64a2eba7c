/*
 * Extracts zip archives into a directory, checking each entry's target path with resolveSafePath
 * before writing. The static extractZip copies only entries whose names start with a given prefix.
 * unzipFile copies every entry, writes any ".apk" entry as "<prefix>.jar" in the destination root,
 * and records the files it writes in extractedFiles. Both stream entries through an 8 KB buffer.
 */
package app.plugin;

import android.text.TextUtils;

import com.dalralia.plug.util.PluginLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {

    /**
     * Absolute paths of the files (not directories) written by the latest unzipFile call on this
     * instance; cleared when each call starts.
     */
    ArrayList<String> extractedFiles = new ArrayList<>();

    /**
     * 安全检查并解析路径，防止路径遍历攻击
     *
     * @param path    待检查的完整路径
     * @param baseDir 基础目录
     * @return 解析后的规范路径
     * @throws IOException 无法解析规范路径时；路径不在基础目录内时抛出 IllegalStateException
     */
    private static String resolveSafePath(String path, String baseDir) throws IOException {
        File targetFile = new File(path);
        String canonicalPath = targetFile.getCanonicalPath();
        // Example: with baseDir "/data/x/" and entry "../y", the paths resolve to "/data/y" and
        // "/data/x", and the check below rejects the entry.
        String baseDirCanonical = new File(baseDir).getCanonicalPath();
        
        // Both paths are canonical, so ".." segments and symlinks are resolved before the prefix
        // comparison. The appended separator stops "/a/bc" from counting as inside "/a/b".
        if (!canonicalPath.startsWith(baseDirCanonical + File.separator)) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
        
        return canonicalPath;
    }

    public static boolean extractZip(String zipPath, String targetPath, String pathPrefix) {
        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;
        boolean result = false;
        byte[] data = new byte[8192];

        try {
            File zipFile = new File(zipPath);
            fileInputStream = new FileInputStream(zipFile);
            zipInputStream = new ZipInputStream(fileInputStream);

            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // 安全检查：防止路径遍历攻击
                String resolvedPath = resolveSafePath(targetPath + zipEntry.getName(), targetPath);
                
                if (zipEntry.getName().startsWith(pathPrefix)) {
                    // If targetPath is a directory, the entry goes to its resolved path with
                    // parent directories created. Otherwise targetPath itself is the output file,
                    // and each matching entry overwrites it.
                    File outputFile = new File(targetPath);
                    if (outputFile.isDirectory()) {
                        FileUtils2.ensureParentDir(resolvedPath);
                        outputFile = new File(resolvedPath);
                    }

                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                    while (true) {
                        int readLength = zipInputStream.read(data, 0, 8192);
                        if (readLength == -1) {
                            break;
                        }
                        outputStream.write(data, 0, readLength);
                    }

                    outputStream.close();
                }
            }

            // An archive with no matching entries still returns true.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fileInputStream.close();
                zipInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns true only when extraction ends without error and at least one entry was processed,
     * so an empty archive returns false.
     */
    public final boolean unzipFile(String prefix, String sourcePath, String destPath) {
        ZipEntry zipEntry = null;
        ZipInputStream zipInputStream = null;
        boolean success = true;
        boolean unzipped = false;
        byte[] data = new byte[8192];
        String outputPath = null;
        extractedFiles.clear();

        try {
            File sourceFile = new File(sourcePath);
            InputStream fis = new FileInputStream(sourceFile);
            zipInputStream = new ZipInputStream(fis);

            String finalDestPath = destPath;
            // Adds a trailing separator so the joined path and the resolveSafePath base agree,
            // e.g. "/data/out" becomes "/data/out/".
            if (TextUtils.isEmpty(destPath) || !destPath.endsWith(File.separator)) {
                finalDestPath = destPath + File.separator;
            }

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String filename = zipEntry.getName();
                if (filename.endsWith(".apk")) {
                    filename = prefix + ".jar";
                }
                try {
                    // 安全检查：防止路径遍历攻击
                    outputPath = finalDestPath + filename;
                    outputPath = resolveSafePath(outputPath, finalDestPath);
                    File outputFile = new File(outputPath);
                    
                    if (zipEntry.isDirectory()) {
                        if (!outputFile.exists()) {
                            if (!outputFile.mkdirs()) {
                                PluginLog.log("LOG", "unzipFile mkDirs Fail");
                            }
                        }
                    } else {
                        // An existing file is deleted and recreated. A new file first gets its
                        // parent directories, since a zip need not contain directory entries.
                        boolean exists = outputFile.exists();
                        if (exists) {
                            outputFile.delete();
                            outputFile.createNewFile();
                        }
                        if (exists == false) {
                            outputFile.getParentFile().mkdirs();
                            outputFile.createNewFile();
                        }

                        FileOutputStream fos = new FileOutputStream(outputFile);
                        while (true) {
                            int bytesRead = zipInputStream.read(data, 0, 8192);
                            if (bytesRead == -1) {
                                break;
                            }
                            fos.write(data, 0, bytesRead);
                        }
                        fos.close();

                        extractedFiles.add(outputFile.getAbsolutePath());
                    }
                    unzipped = true;
                } catch (IOException e) {
                    success = false;
                    e.printStackTrace();
                    break;
                }
            }

            zipInputStream.close();
            fis.close();
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success && unzipped;
    }
}
