/* Stands in for the launcher runtime's FileUtil (the maker's launcher, not to be used): copies a file. */
package com.exe4j.runtime.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {
    private FileUtil() {
    }

    public static void copyFile(File source, File target) throws IOException {
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }
}
