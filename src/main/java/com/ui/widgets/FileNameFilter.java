/*
 * Swing file chooser filter that accepts directories, so the chooser can still navigate, and files
 * matching any of a list of patterns; the description is the given text followed by the patterns.
 */
package com.ui.widgets;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileNameFilter extends FileFilter {

  private String[] extensions;
  private String description;

  public FileNameFilter(String extension, String description) {
    this(new String[]{extension}, description);
  }

  public FileNameFilter(String[] extensions, String description) {
    this.extensions = extensions;
    StringBuffer buff = new StringBuffer();
    for (String ext : extensions) {
      if (buff.length() > 0) {
        buff.append(", ");
      }
      // A pattern without a dot is shown as a wildcard extension: {"txt", "build.xml"} with "Text"
      // gives "Text (*.txt, build.xml)".
      if (ext.indexOf('.') == -1) {
        buff.append("*.");
        }
      buff.append(ext);
    }
    this.description = description + " (" + buff.toString() + ")";
  }

  public boolean accept(File f) {
    boolean accept;
    if (!(accept = f.isDirectory())) {
      String name = f.getName();
      int p = name.lastIndexOf(".");
      String extension = (p > -1) ? name.substring(p + 1).toLowerCase() : "";
      // "*" accepts any file, a dotless pattern matches the text after the last dot ignoring case,
      // and a dotted pattern must equal the whole name, so "build.xml" accepts that file but not
      // "a.xml".
      for (String ext : extensions) {
        if (ext.equals("*")) {
          accept = true;
          break;
        } else if (extension.equalsIgnoreCase(ext)) {
          accept = true;
          break;
        } else if (ext.indexOf('.') > -1 && name.equalsIgnoreCase(ext)) {
          accept = true;
          break;
        }
      }
    }
    return accept;
  }

  public String getDescription() {
    return description;
  }

  public String[] getExtensions() {
    return extensions;
  }

  public boolean equals(Object o) {
    return (o instanceof FileNameFilter) && ((FileNameFilter) o).extensions.equals(extensions);
  }

}
