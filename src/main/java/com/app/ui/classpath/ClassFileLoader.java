package com.app.ui.classpath;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

import java.io.IOException;

/**
 * Reads the class files of one class path entry.
 */
public interface ClassFileLoader {
    /**
     * Reads the class file at the given place in the entry (a path relative to it).
     */
    ClassFile loadClassFile(String source) throws IOException, InvalidByteCodeException;
}
