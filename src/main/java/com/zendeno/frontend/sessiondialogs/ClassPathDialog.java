/*
 * Path chooser specialized for class path entries. Its accessors rename the generic path methods,
 * and its file chooser lets the user select both files and directories but lists only directories,
 * jar files and zip files.
 */
package com.zendeno.frontend.sessiondialogs;

import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ClassPathDialog extends PathChooserDialog2 {

  public ClassPathDialog(JDialog parent) {
    super(parent);
  }

  public ClassPathDialog(JDialog parent, List<String> initialEntries) {
    super(parent, initialEntries);
  }

  public List<String> getClassPath() {
    return getPaths();
  }

  public void setClassPath(List<String> classPath) {
    setPaths(classPath);
  }

  public List<File> getClassPathFiles() {
    return getItems();
  }

  public int getClassPathSize() {
    return getItemCount();
  }

  /**
   * Appends the entries, for example those of a jar's manifest, to the class path.
   */
  public void addClassPathEntries(List<File> entries) {
    // Entries are added one by one in list order; an empty list leaves the path unchanged.
    for (File entry : entries) {
      addFile(entry);
    }
  }

  @Override
  protected FileFilter getFileFilter() {
    return new JarZipFileFilter();
  }

  protected String getHint() {
    return "Add a directory, jar file or zip file";
  }

  @Override
  protected int getFileSelectionMode() {
    // Directories must be selectable, since they are valid class path entries alongside archives.
    return JFileChooser.FILES_AND_DIRECTORIES;
  }

  @Override
  protected String getFileTypeName() {
    return "class path";
  }

  private class JarZipFileFilter extends FileFilter {
    @Override
    public boolean accept(File file) {
      // Lowercasing makes the check case-insensitive, so LIB.JAR passes as well as lib.jar.
      String path = file.getAbsolutePath().toLowerCase();
      // Directories are always accepted, so the user can browse into them and pick them.
      return file.isDirectory() || path.endsWith(".jar") || path.endsWith(".zip");
    }

    @Override
    public String getDescription() {
      return "Directories, jar and zip files";
    }
  }
}
