package com.dalralia.plug.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.plugin.PluginInstaller;
import app.plugin.PluginPaths;
import io.sigpipe.jbsdiff.Diff;
import loader.PluginClassLoader;
import standin.PluginUpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J88: install from a downloaded package or diff, the signature check, start, class loader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginInstallTest {
    private static final String NAME = "plugin_ireader";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PluginEvents.runUntil(() -> true); // a load left by an earlier test ends first
        System.setProperty("palmplay.plugin.data.dir", tmp.getRoot().getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        PluginManager.launchBlocked = false;
        PluginManager.installCallback = null;
        PluginManager.installListener = null;
        System.clearProperty("palmplay.plugin.data.dir");
    }

    private static void write(String path, byte[] bytes) throws Exception {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), bytes);
    }

    private static byte[] zip(String name1, byte[] data1, String name2, byte[] data2) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name1));
        zip.write(data1);
        zip.putNextEntry(new ZipEntry(name2));
        zip.write(data2);
        zip.close();
        return bytes.toByteArray();
    }

    private void markDownloaded(boolean diff) {
        activity.getSharedPreferences("com.zhangyue.iReaderPlugSdk", Context.MODE_PRIVATE).edit()
                .putInt(NAME + "_version", 10001).putBoolean(NAME + "_isDiff", diff).commit();
    }

    @Test
    public void loadRefusesAnUnsignedDownloadAndTheStartReportsNotInstalled() throws Exception {
        write(PluginPaths.getPluginPackagePath(NAME, false), PluginUpdateServer.unsignedPackage(10001));
        markDownloaded(false);
        PluginEvents events = new PluginEvents();

        PluginManager.installPluginWithListener(activity, events, null);
        PluginEvents.runUntil(() -> events.events.contains("noPluginFile"));

        assertEquals(Arrays.asList("installFinished false", "noPluginFile"), events.events);
        assertFalse(new File(PluginPaths.getPluginPackagePath(NAME, false)).exists());
        Launch callback = new Launch();
        PluginManager.startPluginMain(activity, callback);
        PluginManager.launchBlocked = true;
        PluginManager.startPluginByAction(activity, 7, callback);
        assertEquals(Arrays.asList("notInstalled", "disabled"), callback.events);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fullPackageIsUnzippedThenRefusedUnsigned_corruptZipFailsAtUnzip() throws Exception {
        String pkg = PluginPaths.getPluginPackagePath(NAME, false);
        write(pkg, PluginUpdateServer.unsignedPackage(10001));
        assertEquals(206, new PluginInstaller(NAME).getVersion());
        assertFalse(new File(pkg).exists());
        assertFalse(new File(PluginPaths.getPluginDir()).exists());

        write(pkg, "not a zip".getBytes(StandardCharsets.UTF_8));
        assertEquals(204, new PluginInstaller(NAME).getVersion());
        assertEquals(202, new PluginInstaller(NAME).getVersion());

        // an entry naming a sibling folder that starts with the plugin folder's name stays out
        byte[] meta = "{\"version\":10001}".getBytes(StandardCharsets.UTF_8);
        write(pkg, zip("plugin.meta", meta, "../ireader_plugins_old/plugin.meta", meta));
        assertEquals(204, new PluginInstaller(NAME).getVersion());
        assertFalse(new File(PluginPaths.getPluginDir() + "../ireader_plugins_old/plugin.meta").exists());
    }

    @Test
    public void diffIsPatchedThenRefusedUnsigned_badPatchFailsAtPatch() throws Exception {
        byte[] oldJar = "old plugin jar".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(oldJar, "new plugin jar, longer".getBytes(StandardCharsets.UTF_8), patch);
        byte[] meta = "{\"version\":10001}".getBytes(StandardCharsets.UTF_8);

        write(PluginPaths.getPlugJarPath(), oldJar);
        write(PluginPaths.getPluginPackagePath(NAME, true), zip("plug_diff_file", patch.toByteArray(), "plugin.meta", meta));
        markDownloaded(true);
        PluginInstaller installer = new PluginInstaller(NAME);
        assertTrue(installer.hasUpdate(activity));
        assertEquals(206, installer.getVersion());

        write(PluginPaths.getPlugJarPath(), oldJar);
        write(PluginPaths.getPluginPackagePath(NAME, true), zip("plug_diff_file", oldJar, "plugin.meta", meta));
        installer = new PluginInstaller(NAME);
        assertTrue(installer.hasUpdate(activity));
        assertEquals(213, installer.getVersion());
    }

    @Test
    public void listedLibrariesAreOnlyTakenFromThePluginLibraryPath() throws Exception {
        File libDir = tmp.newFolder("lib");
        File lib = new File(libDir, System.mapLibraryName("UiControl"));
        new FileOutputStream(lib).close();
        PluginClassLoader loader = new PluginClassLoader(tmp.newFile("plug.jar").getPath(),
                tmp.newFolder("dex").getPath(), libDir.getPath(), getClass().getClassLoader());

        assertEquals(lib.getAbsolutePath(), loader.findLibrary("UiControl"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(loader.findLibrary("umc-auth"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    static class Launch implements PluginManager.LaunchCallback {
        final java.util.List<String> events = new java.util.ArrayList<>();
        @Override public void prepareIntent(android.content.Intent intent) { events.add("prepare"); }
        @Override public int[] getTransitionAnim() { return null; }
        @Override public void onNotInstalled() { events.add("notInstalled"); }
        @Override public void onDisabled() { events.add("disabled"); }
    }
}
