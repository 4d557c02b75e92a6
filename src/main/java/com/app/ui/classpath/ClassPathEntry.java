package com.app.ui.classpath;

import java.util.List;

/**
 * One entry of a class path: a directory or an archive.
 */
public abstract class ClassPathEntry implements ClassFileLoader {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The classes the entry holds; an entry that can't be read holds none.
     */
    public abstract List<ClassEntry> listClasses();

    /**
     * Whether a file name in the entry names a class (package and module descriptors don't).
     */
    protected static boolean isClassFile(String name) {
        return name.endsWith(".class") && !name.endsWith("module-info.class") && !name.endsWith("package-info.class");
    }

    protected static String toClassName(String source) {
        return source.substring(0, source.length() - ".class".length());
    }

    public String toString() {
        return path;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && String.valueOf(path).equals(String.valueOf(((ClassPathEntry) o).path));
    }

    public int hashCode() {
        return String.valueOf(path).hashCode();
    }
}
