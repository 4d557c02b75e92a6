package com.app.ui.classpath;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A JAR or ZIP archive of class files.
 */
public class JarEntry extends ClassPathEntry {
    public List<ClassEntry> listClasses() {
        List<ClassEntry> classes = new ArrayList<ClassEntry>();
        try (ZipFile zip = new ZipFile(getPath())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (!entry.isDirectory() && isClassFile(entry.getName())) {
                    classes.add(new ClassEntry(this, entry.getName(), toClassName(entry.getName())));
                }
            }
        } catch (IOException e) {
            // an archive that can't be read holds no classes
        }
        return classes;
    }

    public ClassFile loadClassFile(String source) throws IOException, InvalidByteCodeException {
        try (ZipFile zip = new ZipFile(getPath())) {
            ZipEntry entry = zip.getEntry(source);
            if (entry == null) throw new FileNotFoundException(source + " in " + getPath());
            try (InputStream in = zip.getInputStream(entry)) {
                return ClassFileReader.readFromInputStream(in);
            }
        }
    }
}
