package com.app.ui.classpath;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.MethodInfo;

import java.io.IOException;

/**
 * Finds classes: by name in a class source, and, as a filter, the classes that can be started
 * (those with a public static void main(String[])).
 */
public class ClassFinder implements ClassFilter2 {
    private static final int PUBLIC_STATIC = 0x0009;

    private final ClassSource source;

    public ClassFinder() {
        this(null);
    }

    public ClassFinder(ClassSource source) {
        this.source = source;
    }

    /**
     * The class of that name (dots or slashes), or null when the source has none.
     */
    public ClassEntry findClass(String className) {
        if (source == null || className == null) return null;
        String name = className.replace('/', '.');
        for (ClassEntry entry : source.getClasses(null)) {
            if (entry.getName().equals(name)) return entry;
        }
        return null;
    }

    /**
     * Accepts a class with a main method.
     */
    public boolean accept(ClassEntry classEntry) throws IOException {
        try {
            ClassFile classFile = classEntry.loadClassFile();
            if ((classFile.getAccessFlags() & 0x0001) == 0) return false;
            for (MethodInfo method : classFile.getMethods()) {
                if ((method.getAccessFlags() & PUBLIC_STATIC) == PUBLIC_STATIC && "main".equals(method.getName())
                        && "([Ljava/lang/String;)V".equals(method.getDescriptor())) {
                    return true;
                }
            }
            return false;
        } catch (org.gjt.jclasslib.structures.InvalidByteCodeException e) {
            return false;
        }
    }
}
