/* Stands in for jclasslib's ClassFileReader (the maker's, not to be used): reads class files from files, streams and class paths. */
package org.gjt.jclasslib.io;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class ClassFileReader {
    private ClassFileReader() {
    }

    public static ClassFile readFromInputStream(InputStream stream) throws InvalidByteCodeException, IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
        ClassFile classFile = new ClassFile();
        try {
            classFile.read(in);
        } catch (java.io.EOFException e) {
            throw new InvalidByteCodeException("unexpected end of the class file");
        }
        return classFile;
    }

    public static ClassFile readFromFile(File file) throws InvalidByteCodeException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readFromInputStream(in);
        }
    }

    /**
     * Looks for the class in each class path entry (a directory or a JAR/ZIP file) in turn; null when no entry
     * holds it. The package name is dotted, the class name may name a nested class (Outer$Inner).
     */
    public static ClassFile readFromClassPath(String[] classPath, String packageName, String className) throws InvalidByteCodeException, IOException {
        String path = (packageName == null || packageName.length() == 0 ? "" : packageName.replace('.', '/') + "/") + className + ".class";
        for (String entry : classPath) {
            File file = new File(entry);
            if (file.isDirectory()) {
                File classFile = new File(file, path.replace('/', File.separatorChar));
                if (classFile.isFile()) return readFromFile(classFile);
            } else if (file.isFile()) {
                try (JarFile jar = new JarFile(file)) {
                    ZipEntry zipEntry = jar.getEntry(path);
                    if (zipEntry != null) {
                        try (InputStream in = jar.getInputStream(zipEntry)) {
                            return readFromInputStream(in);
                        }
                    }
                } catch (java.util.zip.ZipException e) {
                    // not an archive: nothing to find in it
                }
            }
        }
        return null;
    }
}
