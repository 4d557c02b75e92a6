/*
 * Finds where a class's source file lives across a list of source roots, which may be directories
 * or ZIP/JAR files. An archive root may carry an entry prefix after "!". The class also reads
 * class files from the class path. locate tries three ways in turn: the exact package path under
 * each root, then the file name from the class's SourceFile attribute, then the same search again
 * with leading package directories dropped. Each instance holds one root's path, entry prefix and
 * archive flag, and for a directory root also the file that was found.
 */
package com.zendeno.frontend.classviewer;

import com.zendeno.frontend.FrontendApplication;
import com.A.A.B.chooser.NameUtils;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.attributes.SourceFileAttribute;

public class SourceLocation
{
    /**
     * Path to the source root directory or to the ZIP/JAR file.
     */
    private String path;

    /**
     * If ZIP/JAR archive, the prefix for every entry.
     */
    private String entryPrefix;

    /**
     * Indicates if this source location is in an archive.
     */
    private boolean archive;

    /**
     * Package name of the class.
     */
    private String packageName;

    /**
     * Simple name of the class.
     */
    private String className;

    /**
     * The source file, if it was found in a directory.
     */
    private File sourceFile;

    /**
     * Source path in which the source file was searched.
     */
    private List<String> sourcePath;

    /**
     * Class path from which the class file is read.
     */
    private List<String> classPath;

    /**
     * Returns the first hit, or null when all three searches fail. The slower parent-directory
     * search comes last so that an exact match, or a match on the attribute name, wins.
     */
    public static SourceLocation locate(String packageName, String className, List<String> sourcePath, List<String> classPath, ClassFile classFile)
    {
        SourceLocation sourceLocation = searchRoots(packageName, className, sourcePath, classPath, false);
        if (sourceLocation == null) {
            sourceLocation = locateFromSourceFileAttribute(packageName, className, sourcePath, classPath, classFile);
        }
        if (sourceLocation == null) {
            sourceLocation = searchRoots(packageName, className, sourcePath, classPath, true);
        }
        return sourceLocation;
    }

    /**
     * Handles a class declared in a file named differently, e.g. attribute "Outer.java" for class
     * "Helper" leads to a search for "Outer". A class file read here uses no dialog parent, so
     * errors stay silent.
     */
    public static SourceLocation locateFromSourceFileAttribute(String packageName, String className, List<String> sourcePath, List<String> classPath, ClassFile classFile)
    {
        if (classFile == null) {
            classFile = readClassFile(packageName, className, classPath, null);
        }
        if (classFile == null) {
            return null;
        }

        SourceFileAttribute sourceFileAttribute = (SourceFileAttribute) classFile.findAttribute(SourceFileAttribute.class);
        if (sourceFileAttribute == null) {
            return null;
        }

        try {
            String sourceFileName = classFile.getConstantPoolEntryName(sourceFileAttribute.getSourcefileIndex());
            int index = sourceFileName.lastIndexOf(".java");
            if (index < 0) {
                return null;
            }
            final String className2 = sourceFileName.substring(0, index);
            // locate already searched for this name.
            if (className2.equals(className)) {
                // The same as the class name of the class being viewed. No need to repeat the search.
                return null;
            }

            SourceLocation sourceLocation = searchRoots(packageName, className2, sourcePath, classPath, false);
            if (sourceLocation == null) {
                sourceLocation = searchRoots(packageName, className2, sourcePath, classPath, true);
            }
            return sourceLocation;
        }
        catch (InvalidByteCodeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Roots are tried in sourcePath order and the first match is returned. The relative name is
     * e.g. "a/b/C.java" for package "a.b" on a '/' platform.
     */
    public static SourceLocation searchRoots(String packageName, String className, List<String> sourcePath, List<String> classPath, boolean searchParentDirs)
    {
        final String relativeSourceFileName = packageName.replace('.', File.separatorChar) + File.separator + className + ".java";

        // Search for the source file sequentialy in the source roots.
        for (String sourceRoot : sourcePath) {
            // A fresh location per root, so an "x.jar!prefix" root is split before the directory
            // test.
            SourceLocation sourceLocation = SourceLocation.create(sourceRoot, packageName, className, sourcePath, classPath);
            File sourceRootFile = new File(sourceLocation.getPath());
            if (sourceRootFile.isDirectory()) {
                String relativeSourceFileName2 = relativeSourceFileName;
                do {
                    File sourceFile = new File(sourceRootFile, relativeSourceFileName2);
                    if (sourceFile.exists()) {
                        sourceLocation.setSourceFile(sourceFile);
                        return sourceLocation;
                    }
                    else if (searchParentDirs) {
                        // With searchParentDirs, leading directories drop one at a time:
                        // "a/b/C.java", then "b/C.java", then "C.java", then stop. In the default
                        // package the name starts with the separator, so the index is 0 and
                        // trimming stops at once.
                        int sepIndex = relativeSourceFileName2.indexOf(File.separatorChar);
                        if (sepIndex > 0) {
                            relativeSourceFileName2 = relativeSourceFileName2.substring(sepIndex + 1);
                        }
                        else {
                            relativeSourceFileName2 = null;
                        }
                    }
                    else {
                        break;
                    }
                }
                while (relativeSourceFileName2 != null);
            }
            else if (sourceLocation.isArchive()) {
                // Archive roots only check the exact entry path and ignore searchParentDirs.
                // sourceFile stays null, so readers rebuild the entry name from the prefix. An I/O
                // error is printed and the search goes on to the next root.
                ZipFile zipFile;
                try {
                    zipFile = new ZipFile(sourceRootFile);
                    ZipEntry zipEntry = zipFile.getEntry(sourceLocation.getEntryPrefix() + packageName.replace('.', '/') + (packageName.length() == 0 ? "" : "/") + className + ".java");
                    zipFile.close();
                    if (zipEntry != null) {
                        return sourceLocation;
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Splits "lib/src.jar!java/src" into path "lib/src.jar" and prefix "java/src/". Matching
     * ignores case but the path keeps its case. A path that has no marker, or starts with one,
     * keeps prefix "", and the archive flag then depends only on the extension.
     */
    public static SourceLocation create(String path, String packageName, String className, List<String> sourcePath, List<String> classPath)
    {
        String pathLowerCase = path.toLowerCase();
        int index = pathLowerCase.indexOf(".zip!");
        if (index < 0) {
            index = pathLowerCase.indexOf(".jar!");
        }
        String entryPrefix;
        if (index > 0) {
            entryPrefix = path.substring(index + 5) + "/";
            path = path.substring(0, index + 4);
            pathLowerCase = path.toLowerCase();
        }
        else {
            entryPrefix = "";
        }
        boolean archive = pathLowerCase.endsWith(".zip") || pathLowerCase.endsWith(".jar");

        return new SourceLocation(path, entryPrefix, archive, packageName, className, sourcePath, classPath);
    }

    /**
     * Both failures return null. A message is shown only when dialogParent is non-null.
     */
    public static ClassFile readClassFile(String packageName, String className, List<String> classPath, Window dialogParent)
    {
        String qualifiedClassName = NameUtils.getQualifiedName(packageName, className);
        try {
            return ClassFileReader.readFromClassPath(classPath.toArray(new String[classPath.size()]), packageName, className);
        }
        catch (InvalidByteCodeException e) {
            if (dialogParent != null) {
                FrontendApplication.showMessage(dialogParent, "An error occurred while reading the class file for \n" +
                        qualifiedClassName + "\n" + e.getMessage(), JOptionPane.OK_OPTION);
            }
            return null;
        }
        catch (IOException e) {
            if (dialogParent != null) {
                FrontendApplication.showMessage(dialogParent, "The class file for " + qualifiedClassName + " is invalid.\n" + e.getMessage(), JOptionPane.OK_OPTION);
            }
            return null;
        }
    }

    public SourceLocation(String path, String entryPrefix, boolean archive, String packageName, String className, List<String> sourcePath, List<String> classPath)
    {
        this.classPath = classPath;
        this.path = path;
        this.entryPrefix = entryPrefix;
        this.archive = archive;
        this.packageName = packageName;
        this.className = className;
        this.sourcePath = sourcePath;
    }

    public File getSourceFile()
    {
        return sourceFile;
    }

    public void setSourceFile(File sourceFile)
    {
        this.sourceFile = sourceFile;
    }

    public String getPath()
    {
        return path;
    }

    public String getEntryPrefix()
    {
        return entryPrefix;
    }

    public boolean isArchive()
    {
        return archive;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getClassName()
    {
        return className;
    }

    public List<String> getSourcePath()
    {
        return sourcePath;
    }

    public List<String> getClassPath()
    {
        return classPath;
    }

    @Override
    public String toString()
    {
        return path;
    }
}
