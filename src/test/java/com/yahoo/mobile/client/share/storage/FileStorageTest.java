/*
 * Checks FileStorage on a folder that holds a nested subfolder: the total size of all files, the
 * size of only the files matching a pattern, and removal of the whole tree.
 */
package com.yahoo.mobile.client.share.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
    @Test
    public void sizesAndRemovesAFolder() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "folder");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "a.log").toPath(), new byte[10]);
        Files.write(new File(dir, "b.txt").toPath(), new byte[20]);
        Files.write(new File(dir, "sub/c.txt").toPath(), new byte[5]);

        // 10 + 20 + 5 = 35 bytes. This includes sub/c.txt, so the sum walks into subfolders, and a
        // null pattern counts every file.
        assertEquals(35, FileStorage.getMatchingFilesSize(dir, null));
        // Only a.log matches, giving 10.
        assertEquals(10, FileStorage.getMatchingFilesSize(dir, Pattern.compile(".*\\.log")));
        // Removes a non-empty tree and returns true.
        assertTrue(FileStorage.removeDirectory(dir));
        assertFalse(dir.exists());
    }
}
