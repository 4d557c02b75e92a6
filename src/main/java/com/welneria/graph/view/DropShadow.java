/*
 * Draws a blurred drop shadow under a figure by wrapping another Painter. In paintBefore, the
 * wrapped painter's output is drawn into an offscreen image, shrunk so its longest side is at most
 * 256 pixels before padding. Every painted pixel is then recoloured with the shadow colour and
 * blurred with a separable Gaussian. The image is drawn back scaled up and shifted by the offset,
 * and then the wrapped painter paints the figure on top. The blur operations are built once in the
 * constructor and reused on every paint.
 */
package com.welneria.graph.view;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

public class DropShadow implements Painter {

    private Painter painter;

    /**
     * Transparent margin in image pixels on each side, so the blur has room to spread past the
     * figure's outline.
     */
    private final int padding = 10;


    private int offsetX = 2;

    private int offsetY = 2;

    /**
     * Fully transparent, used to clear the offscreen image before the silhouette is drawn.
     */
    private static final Color transparent = new Color(255, 255, 255, 0);

    private final ConvolveOp verticalBlur;

    private final ConvolveOp horizontalBlur;

    /**
     * Nine taps per pass with a standard deviation of 2, so the blur reaches about four pixels
     * each way.
     */
    private final int kernelSize = 9;

    private final double blurRadius = 2;

    /**
     * SRC_IN keeps the destination's alpha and takes the source colour, so a later fill recolours
     * only pixels the figure covered.
     */
    private AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_IN, 1);

    /**
     * Black at alpha 77 of 255, about 30 percent opacity.
     */
    private Color shadowColor = new Color(0, 0, 0, 77);

    /**
     * Both passes use the same weights, laid out as a 1x9 column and a 9x1 row. EDGE_NO_OP leaves
     * a 4-pixel border unfiltered, which the padding keeps transparent.
     */
    public DropShadow(final Painter parent) {
        this.painter = parent;
        Kernel verticalKernel = new Kernel(1, kernelSize, createGaussianKernel(blurRadius,
                kernelSize));
        verticalBlur = new ConvolveOp(verticalKernel, ConvolveOp.EDGE_NO_OP, null);

        Kernel horizontalKernel = new Kernel(kernelSize, 1, createGaussianKernel(blurRadius,
                kernelSize));
        horizontalBlur = new ConvolveOp(horizontalKernel, ConvolveOp.EDGE_NO_OP, null);

    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(final Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(final int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(final int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffset(final int offsetX, final int offsetY) {
        setOffsetX(offsetX);
        setOffsetY(offsetY);
    }

    @Override
    public void paintBefore(final Figure figure, final Graphics2D g) {

        double offsetx = 0;
        double offsety = 0;
        int width;
        int height;
        final Rectangle2D bounds = new Rectangle2D.Double();
        // When either side comes back infinite, the figure's own size is used instead and the
        // image origin stays at its top-left.
        figure.expandBounds(bounds);
        double ratio = 1;
        if (!Double.isInfinite(bounds.getWidth()) && !Double.isInfinite(bounds.getHeight())) {
            offsetx = bounds.getX() - figure.getLeft();
            offsety = bounds.getY() - figure.getTop();

            // Adding 1 before truncating keeps a fractional last pixel; a width of 99.4 becomes
            // 100.
            width = (int) (bounds.getWidth() + 1);
            height = (int) (bounds.getHeight() + 1);
        } else {
            width = (int) figure.getWidth();
            height = (int) figure.getHeight();
        }

        // Caps image cost. Bounds of 1023x511 give width 1024, height 512 and ratio 0.25, scaled
        // to 256x128, then 276x148 after padding.
        if (width > 256 || height > 256) {
            ratio = 256d / Math.max(width, height);
            offsetx *= ratio;
            offsety *= ratio;
            width = (int) (ratio * width);
            height = (int) (ratio * height);
        }

        offsetx -= padding;
        offsety -= padding;
        width += padding * 2;
        height += padding * 2;

        // createCompatibleImage needs positive sizes. When this fails, neither the shadow nor the
        // figure is painted here.
        if (width >= 1 && height >= 1) {
            final BufferedImage imageBack = g.getDeviceConfiguration().createCompatibleImage(width,
                    height, Transparency.TRANSLUCENT);
            final BufferedImage image = g.getDeviceConfiguration().createCompatibleImage(width,
                    height, Transparency.TRANSLUCENT);
            final Graphics2D imageGraphics = image.createGraphics();
            imageGraphics.setBackground(transparent);
            imageGraphics.clearRect(0, 0, width, height);
            final AffineTransform orig = imageGraphics.getTransform();
            // When scaled, the padding shift is in image pixels, so it is applied before scaling.
            // Without scaling, the three steps merge into one translation.
            if (ratio != 1) {
                imageGraphics.translate(-offsetx, -offsety);
                imageGraphics.scale(ratio, ratio);
                imageGraphics.translate(-figure.getLeft(), -figure.getTop());
            } else {
                imageGraphics.translate(-figure.getLeft() - offsetx, -figure.getTop() - offsety);
            }
            try {
                imageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                imageGraphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                        RenderingHints.VALUE_STROKE_PURE);
                // Highlight is switched off so the silhouette matches the plain figure, then
                // restored before the figure is painted for real.
                final boolean wasHighlighted = figure.isHighlighted();
                figure.setHighlighted(false);
                this.painter.paintBefore(figure, imageGraphics);
                figure.setHighlighted(wasHighlighted);

                imageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_DEFAULT);
                imageGraphics.setComposite(composite);
                imageGraphics.setColor(shadowColor);
                // Resetting the transform lets the fill cover the whole image, padding included,
                // in image pixels.
                imageGraphics.setTransform(orig);
                imageGraphics.fillRect(0, 0, width, height);

                // Two passes ping-pong between the images, so the blurred result ends up back in
                // image.
                this.horizontalBlur.filter(image, imageBack);
                this.verticalBlur.filter(imageBack, image);
            } finally {
                imageGraphics.dispose();
            }

            final Object oldHint = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // offsetX and offsetY are the configured shadow shift in figure units. offsetx and
            // offsety are the image origin in scaled pixels, so they are divided by ratio to map
            // back.
            final AffineTransform trans = AffineTransform.getTranslateInstance(offsetX + figure.getLeft() + offsetx / ratio, offsetY + figure.getTop() + offsety / ratio);
            if (ratio != 1) {
                trans.scale(1 / ratio, 1 / ratio);
                g.drawImage(image, trans, null);
            } else {
                g.drawImage(image, trans, null);
            }
            // Restores the caller's interpolation hint so bilinear filtering does not leak into
            // later drawing.
            if (null == oldHint) {
                g.getRenderingHints().remove(RenderingHints.KEY_INTERPOLATION);
            } else {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldHint);
            }
            // The figure is painted after the shadow so the shadow stays underneath.
            this.painter.paintBefore(figure, g);
        }
    }

    /**
     * Weights are normalised to sum to 1 so blurring keeps the total alpha. With size 9, sample
     * points run from -4.5 at i=0 to 3.5 at i=8.
     */
    private static float[] createGaussianKernel(final double radius, final int size) {
        final float[] data = new float[size];

        float total = 0;
        for (int i = 0; i < size; i++) {
            final float x = (float) gaussian(radius, i - size * 0.5);
            data[i] = x;
            total += x;
        }
        for (int i = 0; i < data.length; i++) {
            data[i] /= total;
        }
        return data;
    }

    // Averages the Gaussian density over 11 samples spread across the unit interval around the point.
    private static final double gaussian(final double stdDev, final double mean) {

        // Normalising constant of the normal density for the given standard deviation.
        final double oneOverSigmaRootTwoPi = 1f / (Math.sqrt(2f * Math.PI) * stdDev);
        double sum = 0f;

        for (double x = mean - 0.5; x < mean + 0.6; x += 0.1) {
            sum += oneOverSigmaRootTwoPi * Math.pow(Math.E, -(x * x) / (2f * stdDev * stdDev));
        }
        return sum / 11f;
    }

    /**
     * The shadow only affects paintBefore; this stage is passed through unchanged.
     */
    @Override
    public void paintAfter(final Figure figure, final Graphics2D g) {
        this.painter.paintAfter(figure, g);
    }
}
