package com.io.files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A directory copy without recursion copies the files of a folder that also holds a subdirectory.
 */
class FileUtil2Test {
    @TempDir
    File dir;

    @Test
    void aCopyWithoutRecursionCopiesTheFilesBesideASubdirectory() throws Exception {
        File source = new File(dir, "source");
        new File(source, "sub").mkdirs();
        Files.write(new File(source, "a.txt").toPath(), "a".getBytes());
        Files.write(new File(source, "z.txt").toPath(), "z".getBytes());
        File dest = new File(dir, "dest");
        dest.mkdirs();
        FileUtil2.copyDirectory(source, dest, false);
        assertArrayEquals("a".getBytes(), Files.readAllBytes(new File(dest, "a.txt").toPath()));
        assertArrayEquals("z".getBytes(), Files.readAllBytes(new File(dest, "z.txt").toPath()));
        assertFalse(new File(dest, "sub").exists());
    }
}
