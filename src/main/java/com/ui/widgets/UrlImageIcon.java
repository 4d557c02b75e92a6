/*
 * ImageIcon that keeps its source URL and a name, and writes itself to HTML through HtmlWriter as
 * an img tag of its own width and height.
 */
package com.ui.widgets;

import com.app.ui.html.HtmlRenderable;
import com.app.ui.html.HtmlWriter;

import java.awt.Toolkit;
import java.io.File;
import java.io.PrintWriter;
import java.net.URL;

import javax.swing.ImageIcon;

public class UrlImageIcon extends ImageIcon implements HtmlRenderable {

  private URL url;
  private String name;

  public UrlImageIcon(URL url, String name) {
    super(url);
    this.url = url;
    this.name = name;
  }

  public void writeHtml(PrintWriter pw, File baseDir) {
    HtmlWriter.saveWhiteImage(name, baseDir);
    HtmlWriter.writeImgTag(pw, name, getIconWidth(), getIconHeight(), true);
  }

  public URL getUrl() {
    return url;
  }

  public String getName() {
    return name;
  }

  public ImageIcon reload() {
    // Builds a plain ImageIcon, without url or name, from an image Toolkit.createImage makes anew
    // from the same URL.
    return new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
  }

}
