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

  @Override
  protected FileFilter createFileFilter() {
    return new JarZipFileFilter();
  }

  @Override
  protected String getHint() {
    return "Add a directory, jar file or zip file";
  }

  @Override
  protected int getSelectionMode() {
    return JFileChooser.FILES_AND_DIRECTORIES;
  }

  @Override
  protected String getDialogTitle() {
    return "class path";
  }

  /**
   * Case-insensitive on the absolute path, so "LIB.JAR" and "a.Zip" pass, and any directory is
   * accepted so the user can browse into it.
   */
  private class JarZipFileFilter extends FileFilter {
    @Override
    public boolean accept(File file) {
      String path = file.getAbsolutePath().toLowerCase();
      return file.isDirectory() || path.endsWith(".jar") || path.endsWith(".zip");
    }

    @Override
    public String getDescription() {
      return "Directories, jar and zip files";
    }
  }
}
