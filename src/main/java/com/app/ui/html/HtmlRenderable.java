/*
 * Icons that write themselves as HTML, given a cache directory for any image files.
 */
package com.app.ui.html;

import java.io.File;
import java.io.PrintWriter;

public interface HtmlRenderable {
   void writeHtml(PrintWriter out, File cacheDir);
}
