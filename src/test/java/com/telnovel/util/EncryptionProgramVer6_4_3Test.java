package com.telnovel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptionProgramVer6_4_3Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void paidVideoIsScrambledAndDecryptionGivesTheFileAndCoinBack() throws Exception {
        byte[] video = new byte[10000];
        new Random(1).nextBytes(video);
        File file = tmp.newFile("video.mp4");
        Files.write(file.toPath(), video);

        EncryptionProgramVer6_4_3.encryption(file, 3, 25);
        assertTrue(EncryptionProgramVer6_4_3.isEncryption(file, 3));
        byte[] stored = Files.readAllBytes(file.toPath());
        assertFalse(Arrays.equals(Arrays.copyOf(video, 4096), Arrays.copyOf(stored, 4096)));
        // a second encryption must not scramble twice
        EncryptionProgramVer6_4_3.encryption(file, 3, 25);
        assertArrayEquals(stored, Files.readAllBytes(file.toPath()));

        assertEquals(25, EncryptionProgramVer6_4_3.decryption(file, 3));
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        assertFalse(EncryptionProgramVer6_4_3.isEncryption(file, 3));
        // a plain file is left alone and carries no coin
        assertEquals(0, EncryptionProgramVer6_4_3.decryption(file, 3));
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }
}
