/*
 * Supplies the directory name HtmlWriter uses for cached files and resolves resource paths to
 * URLs; when it returns null, HtmlWriter falls back to Icons.
 */
package com.app.ui.html;

import java.net.URL;

public interface ResourceProvider {
   String getResourceDirectory();

   URL findResource(String path);
}
