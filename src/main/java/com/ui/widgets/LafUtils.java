/*
 * Static look-and-feel helpers. They test the active look and feel's ID and the java.version
 * property. They make panels transparent under the Windows look and feel, sample colors from a
 * painted JTabbedPane, bind enabled states and build titled borders. They call window icon and
 * baseline methods by reflection, patch the Alloy and Windows looks, and keep rectangles inside a
 * screen's usable area. Version tests and sampled colors are computed once and cached in static
 * fields; the size constants are measured when the class loads.
 */
package com.ui.widgets;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.DefaultAlloyTheme;
import com.ui.platform.Platform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.UIResource;

public class LafUtils {
    /**
     * These are measured from fresh components at class load, so they reflect the look and feel
     * active at that moment. The radio width adds one pixel.
     */
    public final static int RADIO_WIDTH = new JRadioButton("").getPreferredSize().width+1; 
    
    public final static int CHECKBOX_WIDTH = new JCheckBox("").getPreferredSize().width;

    public final static int BUTTON_HEIGHT = new JButton(" ").getPreferredSize().height;
    
    /**
     * Sampled lazily by getLightColor and getDarkColor and then kept for the rest of the run, even
     * across look-and-feel changes.
     */
    private static Color lightColor = null;                        
    
    private static Color darkColor = null;
    
    /**
     * Null until first asked; after that, each holds its version test result for the rest of the
     * run.
     */
    private static Boolean legacyCache = null;
    
    private static Boolean modernCache = null;
    
    public static void makeTransparentRecursive(JComponent component) {
        // Outside the Windows look and feel nothing changes, not even in children.
        if (!isWindows()) return;
        
        // only components still using the look and feel's default background become transparent
        Color bg = component.getBackground();
        // A ColorUIResource background means no caller set a color; a component with an explicit
        // background stays opaque.
        boolean setTransparent = (bg instanceof ColorUIResource);
        
        if (setTransparent && (component instanceof JPanel || component instanceof JRadioButton 
                || component instanceof JCheckBox || component instanceof JSlider
                || component instanceof JSplitPane || component instanceof JButton)) {
            component.setOpaque(false);
        }
        
        // need to go deeper (JPanel's JPanels have to be transparent too)
        int n = component.getComponentCount();
        // Children are visited even when this component stays opaque, so nested panels are reached
        // through any container.
        for (int i=0; i<n; i++) {
            Component c = component.getComponent(i);
            if (c instanceof JComponent) {
                makeTransparentRecursive((JComponent) c);
            }
        }
    }
    
    public static void applyPanelStyle(JComponent panel) {
        makeTransparentRecursive(panel);
    }

    public static void applyTabStyle(JComponent tab) {
        makeTransparentRecursive(tab);
    }

    public static void setWhiteViewport(JScrollPane view) {
        if (isWindows()) {
            view.getViewport().setBackground(Color.WHITE);
        }
    }
    
    public static boolean isGtk() {
        return UIManager.getLookAndFeel().getID().equals("GTK");
    }
    
    public static boolean isWindows() {
        return UIManager.getLookAndFeel().getID().equals("Windows");
    }
    
    /**
     * Requires the Windows look and feel, an active XP theme reported by the toolkit, and the
     * swing.noxp system property not set to true.
     */
    public static boolean isWindowsXpStyle() {
        return isWindows()
            && Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive") != null
            && !Boolean.getBoolean("swing.noxp");
    }

    public static boolean isAqua() {
        return UIManager.getLookAndFeel().getID().equals("Aqua");
    }
    
    public static boolean isAlloy() {
        return UIManager.getLookAndFeel().getID().equals("Alloy");
    }
    
    /**
     * Any version string not starting with 1.2, 1.3 or 1.4 counts as 1.5 or later.
     */
    public static boolean isJava15OrLater() {
        if (modernCache == null) {
            String versionString = System.getProperty("java.version");
            modernCache = !versionString.startsWith("1.2") && !versionString.startsWith("1.3")
                    && !versionString.startsWith("1.4");            
        }
        return modernCache;
    }
    
    public static boolean isLegacyJava() {
        // This covers 1.2 through 1.5, one prefix more than isJava15OrLater excludes, so a 1.5
        // runtime counts as both legacy and 1.5 or later.
        if (legacyCache == null) {
            String versionString = System.getProperty("java.version");
            legacyCache = versionString.startsWith("1.2") || versionString.startsWith("1.3")
                    || versionString.startsWith("1.4") || versionString.startsWith("1.5");            
        }
        return legacyCache;
    }
    
    /**
     * Checks whether the running Java version string starts with "1.6.0_1".
     */
    public static boolean isJava6Update1() {
        // Versions up to 1.5 return early; otherwise the prefix also matches 1.6.0_10 through
        // 1.6.0_19.
        if (isLegacyJava()) return false;
        
        String versionString = System.getProperty("java.version");
        return versionString.startsWith("1.6.0_1");
    }
    
    public static void makeTabsTransparent(JTabbedPane tabPane) {
        int n = tabPane.getTabCount();
        for (int i=0; i<n; i++) {
            // Each tab component must be a JComponent, or the cast throws.
            makeTransparentRecursive((JComponent) tabPane.getComponentAt(i));
        }
    }
    
    public static Color getLightColor() {
        if (lightColor == null) {
            lightColor = computeTint(0.9);
        }
        return lightColor;
    }
    
    public static Color getDarkColor() {
        if (darkColor == null) {
            darkColor = computeTint(0.2);
        }
        return darkColor;
    }
    
    /**
     * Paints a fresh 100x100 JTabbedPane into an offscreen image and reads one pixel from the
     * middle column. height is the fraction down the image, so 0.9 samples (50,90) and 0.2 samples
     * (50,20).
     */
    private static Color computeTint(double height) {
        JTabbedPane pane = new JTabbedPane();
        int size = 100;
        BufferedImage bi = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        pane.setSize(size, size);
        pane.paint(bi.getGraphics());
        return new Color(bi.getRGB(size/2, (int) (height * size)));        
    }

    public static <T extends JComponent> T bindEnabled(final T component, 
            final JComponent source) {
        // The listener stays on source for its lifetime and copies source's state on each
        // 'enabled' change.
        source.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if ("enabled".equals(event.getPropertyName())) {
                    component.setEnabled(source.isEnabled());
                }
            }
        });
        // Copies the current state immediately, then returns component so the call can be chained.
        component.setEnabled(source.isEnabled());
        return component;
    }
    
    public static JPanel createTitledPanel(String title) {
        JPanel panel = new JPanel();
        setTitledBorder(panel, title);
        return panel;
    }
    
    public static void setTitledBorder(JPanel panel, String title) {
        // The titled border sits outside, with a 3-pixel empty margin inside it on every side.
        panel.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(title),
                    BorderFactory.createEmptyBorder(3, 3, 3, 3)));
    }
    
    public static void copyIconImages(JFrame fromFrame, JFrame toFrame) {
        // Legacy runtimes copy only the single icon image; later runtimes copy the whole list
        // through getIconImages, looked up by reflection.
        if (isLegacyJava()) {
            toFrame.setIconImage(fromFrame.getIconImage());
        } else {
            try {
                List<?> icons = (List<?>) Window.class.getMethod("getIconImages")
                        .invoke(fromFrame);
                setIconImages(icons, toFrame);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    // uses reflection so that older Java versions without setIconImages still work
    public static void setIconImages(List<?> icons, JFrame frame) {
        if (isLegacyJava()) {
            // An empty list leaves the frame's icon unchanged.
            if (icons.size() > 0) {
                frame.setIconImage((Image) icons.get(0));
            }
        } else {
            try {
                Window.class.getMethod("setIconImages", List.class).invoke(frame, icons);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void setTableWhite(JTable table) {
        if (isGtk()) {
            table.setBackground(Color.WHITE);
        }
    }
    
    public static int getBaseline(JComponent component, int width, int height) {
        // A size of 1 or less returns -1 without calling the component.
        if (width <= 1 || height <= 1) return -1;
        
        try {
            // The method is looked up by reflection; any failure, including a missing method,
            // prints the trace and yields -1.
            Method getBaselineMethod = component.getClass().getMethod("getBaseline", Integer.TYPE, Integer.TYPE);
            return (Integer) getBaselineMethod.invoke(component, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    public static void applyLookAndFeelFixes(LookAndFeel lf) {
        if (lf instanceof AlloyLookAndFeel) {
            AlloyLookAndFeel alloy = (AlloyLookAndFeel) lf;
            // Alloy gets its default theme, wrapped around the Tahoma font theme only when the
            // platform asks for a custom Alloy font.
            TahomaFontTheme theme = Platform.useCustomAlloyFont() ? new TahomaFontTheme() : null;
            alloy.setTheme(new DefaultAlloyTheme(theme), false);
        } else if (lf.getClass().getName().toLowerCase().indexOf("windows") >= 0) {
            // replace the Windows radio button menu item icon with a smaller one
            try {
                // Writing the private static field needs setAccessible; any failure is ignored and
                // the stock icon stays.
                Field field = Class.forName(
                        "com.sun.java.swing.plaf.windows.WindowsIconFactory")
                            .getDeclaredField("radioButtonMenuItemIcon");
                field.setAccessible(true);
                field.set(null, new RadioButtonIcon());
            } catch (Exception e) {
                // ignore
            }
        }
    }
    
    public static void keepOnScreen(Rectangle bounds) {
        // Headless environments have no screens, so bounds are left untouched.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        
        // usable area of the screen containing the bounds' location
        Rectangle screenBounds = getUsableBounds(
                getConfigurationContaining(bounds));
        
        // bounds is shifted in place: first the near edges are pulled inside, then the far edges.
        // If bounds is larger than the screen, the far-edge shift pushes the origin out again, and
        // the last two checks clamp origin and size to the screen. Example: usable area
        // (0,0,1000,800) and bounds (900,50,300,200) move left by 200 to x=700; a width of 1200 at
        // x=0 ends as x=0, width 1000.
        if (bounds.x < screenBounds.x) {
            bounds.translate(screenBounds.x - bounds.x, 0);
        }
        if (bounds.y < screenBounds.y) {
            bounds.translate(0, screenBounds.y - bounds.y);
        }
        if (bounds.x+bounds.width > screenBounds.x+screenBounds.width) {
            bounds.translate(screenBounds.x + screenBounds.width - (bounds.x+bounds.width), 0);
        }
        if (bounds.y+bounds.height > screenBounds.y+screenBounds.height) {
            bounds.translate(0, screenBounds.y + screenBounds.height - (bounds.y+bounds.height));
        }
        if (bounds.x < screenBounds.x) {
            bounds.x = screenBounds.x;
            bounds.width = screenBounds.width;
        }
        if (bounds.y < screenBounds.y) {
            bounds.y = screenBounds.y;
            bounds.height = screenBounds.height;
        }
    }
    
    public static GraphicsConfiguration getConfigurationContaining(Rectangle bounds) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = ge.getScreenDevices();
        
        // first configuration whose bounds contain the location, else the default one
        for (GraphicsDevice device : devices) {
            GraphicsConfiguration[] configurations = device.getConfigurations();
            for (GraphicsConfiguration conf : configurations) {
                // Only the top-left corner is tested, so a rectangle spanning two screens belongs
                // to the one holding its origin.
                if (conf.getBounds().contains(bounds.getLocation())) {
                    return conf;
                }
            }
        }
        
        return ge.getDefaultScreenDevice().getDefaultConfiguration();
    }
    
    public static Rectangle getUsableBounds(GraphicsConfiguration conf) {
        // Null falls back to the default screen.
        if (conf == null) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            conf = ge.getDefaultScreenDevice().getDefaultConfiguration();
        }
        
        Rectangle bounds = conf.getBounds();
        // Screen insets, such as a taskbar, are cut from each side; for example, a 1920x1080
        // screen with a 40-pixel bottom inset yields height 1040.
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(conf);
        bounds.x += insets.left;
        bounds.y += insets.top;
        bounds.width -= insets.left + insets.right;
        bounds.height -= insets.bottom + insets.top;
        return bounds;
    }
    
    /**
     * A 12x12 menu icon that paints nothing when unselected and, when selected, a filled 6-pixel
     * circle at offset 3, centered in the icon. Implementing UIResource marks it as supplied by
     * the look and feel.
     */
    private static class RadioButtonIcon implements Icon, UIResource, Serializable {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The component must be an AbstractButton, or the cast throws.
            AbstractButton b = (AbstractButton) c;
            if (b.isSelected()) {
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.fillArc(x+3, y+3, 6, 6, 0, 360);
            }
        }
        
        public int getIconWidth() { return 12; }
        
        public int getIconHeight() { return 12; }
    }
}
