package com.app.ui.classpath;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A directory of class files, packages in subdirectories.
 */
public class DirectoryEntry extends ClassPathEntry {
    public List<ClassEntry> listClasses() {
        List<ClassEntry> classes = new ArrayList<ClassEntry>();
        File root = new File(getPath());
        if (root.isDirectory()) collect(root, "", classes);
        return classes;
    }

    private void collect(File dir, String prefix, List<ClassEntry> classes) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            String source = prefix + file.getName();
            if (file.isDirectory()) {
                collect(file, source + "/", classes);
            } else if (isClassFile(source)) {
                classes.add(new ClassEntry(this, source, toClassName(source)));
            }
        }
    }

    public ClassFile loadClassFile(String source) throws IOException, InvalidByteCodeException {
        return ClassFileReader.readFromFile(new File(getPath(), source.replace('/', File.separatorChar)));
    }
}
