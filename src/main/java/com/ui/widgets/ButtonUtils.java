package com.ui.widgets;

import com.ui.platform.Platform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.IndexColorModel;
import java.awt.image.RGBImageFilter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Utility methods for button layout and button icons.
 */
public class ButtonUtils {
    /**
     * No glue constant, for createHorizontal/VerticalBar().
     */
    public static final int GLUE_NONE = 0;

    /**
     * Add glue at the leading (left, upper) edge.
     */
    public static final int GLUE_LEADING = 1;

    /**
     * Add glue at the trailing (right, lower) edge.
     */
    public static final int GLUE_TRAILING = 2;

    /**
     * Add glue at both edges.
     */
    public static final int GLUE_BOTH = 3;

    /**
     * An empty icon that can be used to make components line up properly.
     */
    public static final Icon EMPTY_ICON = new EmptyIcon(0, 16);

    /**
     * Client property for indicating whether the button participates in button
     * width equalization. Buttons without this property or with it set to true
     * get the width of the widest such button; set it to false to exclude a button.
     */
    public static final String EQUALIZE_PROPERTY = "buttonEqualize";
    /**
     * Stores the button's icon before it was replaced, under this client property key.
     */
    public static final String ORIGIN_ICON_PROPERTY = "originalIcon";
    private static final Dimension EMPTY_HORIZONTAL_GAP = new Dimension(0, 0);
    private static final Dimension EMPTY_VERTICAL_GAP = new Dimension(0, 0);
    /**
     * Brightens pixels by 30% for the rollover and pressed icons. The desaturate filter below
     * lowers saturation and brightness by 20% for the normal icon.
     */
    private static final RGBImageFilter BRIGHTEN_FILTER =
        new HsbScaleFilter(1.0f, 1.0f, 1.3f);
    private static final RGBImageFilter DESATURATE_FILTER =
        new HsbScaleFilter(1.0f, 0.8f, 0.8f);
    private static final Dimension TEXT_FIELD_SIZE =
        new JTextField().getPreferredSize();

    /**
     * Cache of generated icon sets, keyed by the original icon.
     */
    private static Map<Icon, IconSet> iconCache = new HashMap<Icon, IconSet>();
    private static boolean enhancedIcons = false;

    private ButtonUtils() {
    }

    /**
     * Create a standard "ellipsis" button, fit to the value text field height.
     *
     * @return the button
     */
    public static JButton createEllipsisButton() {
        JButton button = new JButton("...");
        if(Platform.isToolbarLook())
            button.putClientProperty("JButton.buttonType", "toolbar");
        Dimension pref = button.getPreferredSize();
        pref.height = TEXT_FIELD_SIZE.height;
        button.setPreferredSize(pref);
        lockSize(button);
        return button;
    }

    public static boolean isEnhancedIcons() {
        return enhancedIcons;
    }

    public static void setEnhancedIcons(boolean enabled) {
        enhancedIcons = enabled;
    }

    /**
     * Replaces a UrlImageIcon with generated variants. The work is synchronized because of the
     * shared cache, which is never cleared and keeps icons keyed by identity or equals.
     */
    public synchronized static void applyEnhancedIcons(AbstractButton button) {
        // Does nothing unless enhanced icons are enabled and the Alloy look and feel is not
        // active. Other kinds of icon are left alone.
        if(!enhancedIcons || LafUtils.isAlloy())
            return;
        Icon baseIcon = button.getIcon();
        if(baseIcon == null || !(baseIcon instanceof UrlImageIcon))
            return;
        button.putClientProperty(ORIGIN_ICON_PROPERTY, baseIcon);
        Icon rolloverIcon,
            normalIcon, disabledIcon;

        IconSet iconSet = iconCache.get(baseIcon);
        boolean generatedSet = iconSet == null;

        if(generatedSet) {
            iconSet = new IconSet();
            Image img = ((UrlImageIcon)baseIcon).reload().getImage();
            // createImage needs the button to be realizable. The call is not null-checked here.
            Image scaled = button.createImage(new FilteredImageSource(img.getSource(),
                                              BRIGHTEN_FILTER));
            rolloverIcon = new ImageIcon(scaled);
            img = ((UrlImageIcon)baseIcon).reload().getImage();
            disabledIcon = new ImageIcon(GrayFilter.createDisabledImage(img));
            img = ((UrlImageIcon)baseIcon).reload().getImage();
            scaled = button.createImage(new FilteredImageSource(
                                        img.getSource(), DESATURATE_FILTER));
            normalIcon = new ImageIcon(scaled);

            iconSet.rolloverIcon = rolloverIcon;
            iconSet.normalIcon = normalIcon;
            iconSet.disabledIcon = disabledIcon;

            iconCache.put(baseIcon, iconSet);
        } else {
            rolloverIcon = iconSet.rolloverIcon;
            normalIcon = iconSet.normalIcon;
            disabledIcon = iconSet.disabledIcon;
        }

        button.setIcon(normalIcon);
        // The pressed state reuses the brightened rollover image.
        button.setPressedIcon(rolloverIcon);
        button.setDisabledIcon(disabledIcon);
        button.setRolloverIcon(rolloverIcon);
    }

    /**
     * Create a horizontal Box for the "input" components that are passed in.
     * Inserts appropriate horizontal glue.
     *
     * @param components the button components to insert
     * @param glueFlags  where should glue be added. One or more of:
     *                   GLUE_LEADING - glue before input components.
     *                   GLUE_TRAILING - glue after input components.
     * @return the Box
     */
    public static Box createHorizontalBar(Component[] components,
                                          int glueFlags) {
        Box bar = Box.createHorizontalBox();
        addWithGlue(bar, withHorizontalGaps(components),
                    Box.createHorizontalGlue(), glueFlags);
        return bar;
    }

    /**
     * Create a vertical Box for the "input" components that are passed in.
     * Inserts appropriate vertical glue.
     *
     * @param components the button components to insert
     * @param glueFlags  where should glue be added. One or more of:
     *                   GLUE_LEADING - glue above
     *                   GLUE_TRAILING - glue below
     */
    public static Box createVerticalBar(Component[] components,
                                        int glueFlags) {
        Box bar = Box.createVerticalBox();
        addWithGlue(bar, withVerticalGaps(components),
                    Box.createVerticalGlue(), glueFlags);
        return bar;
    }

    /**
     * The trailing edge gets a copy of glue, since Swing allows a component only one parent and
     * GLUE_BOTH needs glue at both edges.
     */
    private static void addWithGlue(Box box, Component[] components, Component glue,
                                    int glueFlags) {
        if((glueFlags & GLUE_LEADING) != 0)
            box.add(glue);
        // Null entries are skipped, which lets callers pass optional buttons.
        for(Component component : components)
            if(component != null)
                box.add(component);
        if((glueFlags & GLUE_TRAILING) != 0)
            box.add(new Box.Filler(glue.getMinimumSize(), glue.getPreferredSize(),
                                   glue.getMaximumSize()));
    }

    /**
     * Insert vertical gaps between the given button components. Makes
     * any button with text the same size.
     *
     * @param components the buttons
     * @return button components with gaps between each component
     */
    public static Component[] withVerticalGaps(Component[] components) {
        // The gaps have zero size, so they only separate components and add no space.
        return equalizeButtons(components, Box.createRigidArea(EMPTY_VERTICAL_GAP));
    }

    /**
     * Insert horizontal gaps between the given button components. Makes
     * any button with text the same size.
     *
     * @param components the buttons
     * @return button components with gaps between each component
     */
    public static Component[] withHorizontalGaps(Component[] components) {
        return equalizeButtons(components, Box.createRigidArea(EMPTY_HORIZONTAL_GAP));
    }

    /**
     * Insert gaps between the given button components. Makes
     * any button with text the same size.
     *
     * @param components the buttons
     * @param gap        the gap component to insert
     * @return button components with gaps between each component
     */
    private static Component[] equalizeButtons(Component[] components,
                                               Component gap) {
        // Run through the buttons and get the size of the largest one.
        // Also, insert gaps between button components.

        List<Component> spaced = new LinkedList<Component>();
        List<JButton> buttons = new LinkedList<JButton>();
        int largest = 0;

        // Each JButton is preceded by the same gap component. Because one component can only be
        // added once, just one gap ends up in the box.
        for(Component component : components) {
            if(component instanceof JButton) {

                // Buttons with text recompute their preferred size.
                JButton button = ((JButton)component);
                // Clearing the preferred size lets a text button compute its natural width again
                // before the maximum is taken.
                if(button.getText() != null && button.getText().length() != 0)
                    button.setPreferredSize(null);

                Boolean equalize = (Boolean)button.getClientProperty(
                    EQUALIZE_PROPERTY);
                // Buttons opt out only by setting the client property explicitly to FALSE.
                if(equalize == null || equalize) {
                    largest = Math.max(largest, button.
                        getPreferredSize().width);
                    buttons.add(button);
                }

                spaced.add(gap);
            }

            spaced.add(component);
        }

        // Give all equalized buttons the width of the widest one.
        for(JButton button : buttons) {
            Dimension size = button.getPreferredSize();
            size.width = largest;
            button.setPreferredSize(size);
            button.setMinimumSize(size);
            button.setMaximumSize(size);
        }

        // The array is reused only when it is large enough. The list grows with the gaps, so a new
        // array is normally allocated.
        return spaced.toArray(components);
    }

    /**
     * Stabilize a component's size in the current look and feel.
     *
     * @param component component that requires a fixed size
     */
    public static void lockSize(JComponent component) {
        // Fixing all four sizes to the current preferred size stops layouts from stretching or
        // shrinking the component.
        Dimension size = component.getPreferredSize();
        component.setSize(size);
        component.setMinimumSize(size);
        component.setMaximumSize(size);
        component.setPreferredSize(size);
    }

    /**
     * Give a button a white background on the Windows and Aqua look and feels.
     *
     * @param button the button to whiten
     * @return the same button object
     */
    public static Box createBox(Component[] components, int glue) {
        return createVerticalBar(components, glue);
    }

    public static void makeToolbarButton(AbstractButton button) {
        Icons.styleToolbarButton(button);
    }

    /**
     * Fixes the button's size to its preferred size and returns it.
     */
    public static JButton wrap(JButton button) {
        lockSize(button);
        return button;
    }

    public static JButton createBrowseButton() {
        return createEllipsisButton();
    }

    public static JButton whitenButton(JButton button) {
        if(LafUtils.isWindows() || LafUtils.isAqua())
            button.setBackground(Color.white);
        return button;
    }

    /**
     * Give the button an empty spacer icon with no gap between icon and text.
     *
     * @param button the button that need to remain with its peers in style
     * @return same button that was passed in
     */
    public static JButton withSpacerIcon(JButton button) {
        button.setIcon(Platform.wrapIcon(EMPTY_ICON));
        button.setIconTextGap(0);
        return button;
    }

    private static class IconSet {
        private Icon rolloverIcon,
            normalIcon, disabledIcon;
    }

    /**
     * Scales the hue, saturation and brightness of image pixels.
     */
    private static class HsbScaleFilter extends RGBImageFilter {
        private float hueScale, saturationScale, brightnessScale;
        private ColorModel lastColorModel;
        private float[] hsbBuffer = new float[3];

        /**
         * Construct an HSB scale filter.
         *
         * @param hueScale hue scale factor
         * @param saturationScale saturation scale factor
         * @param brightnessScale brightness scale factor
         */
        private HsbScaleFilter(float hueScale, float saturationScale, float brightnessScale) {
            this.hueScale = hueScale;
            this.saturationScale = saturationScale;
            this.brightnessScale = brightnessScale;
            // Allows indexed images to be filtered through their colour table rather than pixel by
            // pixel.
            super.canFilterIndexColorModel = true;
        }

        public void setColorModel(ColorModel cm) {
            super.setColorModel(cm);
            lastColorModel = cm;
        }

        /**
         * Return the pixel unchanged if it equals the color model's
         * transparency value, otherwise scale its HSB components and keep its alpha.
         */
        public int filterRGB(int x, int y, int rgb) {
            // Compares the transparency mode constant with the pixel value, so this only skips
            // pixels whose RGB value equals that constant.
            if(lastColorModel != null &&
                lastColorModel.getTransparency() == rgb)
                return rgb;
            Color color = new Color(rgb);
            Color.RGBtoHSB(color.getRed(), color.getGreen(),
                           color.getBlue(), hsbBuffer);
            // Each channel is scaled and capped at 1.0. For example, a brightness of 0.9 times 1.3
            // gives 1.17, which is capped to 1.0.
            hsbBuffer[0] = Math.min(1.0f, hueScale * hsbBuffer[0]);
            hsbBuffer[1] = Math.min(1.0f, saturationScale * hsbBuffer[1]);
            hsbBuffer[2] = Math.min(1.0f, brightnessScale * hsbBuffer[2]);
            return (rgb & 0xff000000) | (Color.HSBtoRGB(hsbBuffer[0],
                                  hsbBuffer[1], hsbBuffer[2]) & 0x00ffffff);
        }

        /**
         * Filter the color table of an indexed color model.
         */
        public IndexColorModel filterIndexColorModel(IndexColorModel icm) {
            int size = icm.getMapSize();
            byte[] reds = new byte[size];
            byte[] greens = new byte[size];
            byte[] blues = new byte[size];
            icm.getReds(reds);
            icm.getGreens(greens);
            icm.getBlues(blues);
            // The transparent index is kept, so transparent areas stay transparent after
            // filtering.
            int transparency = icm.getTransparentPixel();

            for(int j = 0; j < size; j++) {
                int[] rgb = new int[1];
                rgb[0] = icm.getRGB(j);
                int filtered = filterRGB(-1, -1, rgb[0]);
                // Takes the RGB bytes of the filtered ARGB value. The alpha of the table entry is
                // not carried over.
                reds[j] = (byte)(filtered >> 16);
                greens[j] = (byte)(filtered >> 8);
                blues[j] = (byte)(filtered >> 0);
            }

            return new IndexColorModel(icm.getPixelSize(),
                                       size, reds, greens, blues, transparency);
        }
    }
}
