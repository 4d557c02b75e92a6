/*
 * File chooser filter that accepts directories, so the user can move through folders, and files
 * whose extension is one of six raster image names, ignoring case.
 */
package com.welneria.obf.editor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class IconFileFilter extends FileFilter {
    public static final String JPEG = "jpeg";
    public static final String JPG = "jpg";
    public static final String GIF = "gif";
    public static final String TIFF = "tiff";
    public static final String TIF = "tif";
    public static final String PNG = "png";
    public static final String SVG = "svg";
    public static final String SVGZ = "svgz";

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }

        // A name with no usable extension yields null and is rejected below.
        String extension = getExtension(f);
        if (extension != null) {
            // The SVG constants are not part of this check, so SVG files are rejected.
            if (extension.equalsIgnoreCase(TIFF) ||
                extension.equalsIgnoreCase(TIF) ||
                extension.equalsIgnoreCase(GIF) ||
                extension.equalsIgnoreCase(JPEG) ||
                extension.equalsIgnoreCase(JPG) ||
                extension.equalsIgnoreCase(PNG)) {
                    return true;
            }
            else {
                return false;
            }
        }

        return false;
    }

    public String getDescription() {
        return "Icon Files";
    }

    /**
     * Takes the text after the last dot, in lower case: "photo.PNG" gives "png", while ".hidden"
     * (dot at index 0) and "name." (dot at the end) give null.
     */
    public static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
        if (i>0 &&  i<s.length()-1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }
}
