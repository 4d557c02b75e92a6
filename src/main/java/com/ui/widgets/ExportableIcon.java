package com.ui.widgets;

import com.app.ui.html.HtmlRenderable;
import com.app.ui.html.HtmlWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.Icon;

/**
 * Extends {@code Icon} to support HTML rendering. Exportable
 * icons are written as .PNG images with subclasses specifying the image's key.
 */
public abstract class ExportableIcon implements Icon, HtmlRenderable {

    /**
     * {@inheritDoc}
     */
    public void writeHtml(PrintWriter out, File htmlDir) {
        // The key determines the cache file name, so icons with equal keys share a single PNG.
        String imageKey = this.getImageKey() + ".png";
        if (!HtmlWriter.isWritten(imageKey, htmlDir)) {
            BufferedImage image = this.renderImage();
            HtmlWriter.writeImage(image, imageKey, htmlDir);
        }

        HtmlWriter.writeImgTag(out, imageKey, this.getIconWidth(), this.getIconHeight(), true);
    }

    /**
     * Renders the icon as an image.
     *
     * @return the newly created image
     */
    private BufferedImage renderImage() {
        // Width or height of zero or less makes the BufferedImage constructor throw. TYPE_INT_ARGB
        // has an alpha channel, so unpainted pixels stay transparent.
        BufferedImage image = new BufferedImage(this.getIconWidth(), this.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        // A null component is passed, so subclasses must not depend on the component argument in
        // paintIcon.
        this.paintIcon(null, image.getGraphics(), 0, 0);
        return image;
    }

    /**
     * Gets the key identifying the icon's image.
     *
     * @return the image key;
     */
    protected abstract String getImageKey();
}
