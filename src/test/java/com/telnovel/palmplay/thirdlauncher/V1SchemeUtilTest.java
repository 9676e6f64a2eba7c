package com.telnovel.palmplay.thirdlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class V1SchemeUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheApkCommentAndRefusesAFileThatIsNoZip() throws Exception {
        String comment = "channel=store01\nitemID=A17";
        File apk = tmp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.setComment(comment);
        }
        assertEquals(comment, V1SchemeUtil.readChannel(apk));

        File notZip = tmp.newFile("app2.apk");
        Files.write(notZip.toPath(), "channel=store01 but no zip here at all".getBytes(StandardCharsets.UTF_8));
        assertNull(V1SchemeUtil.readChannel(notZip));
    }
}
