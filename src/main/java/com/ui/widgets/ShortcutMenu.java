/*
 * Menu that clears the tooltip of each item added directly or through an Action, and holds
 * process-wide keyboard constants set in static initializers: the platform's menu shortcut
 * modifier and a per-platform help keystroke.
 */
package com.ui.widgets;

import com.ui.platform.Platform;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ShortcutMenu extends JMenu {

  public static int menuShortcutMask;

  static {
    // Toolkit.getMenuShortcutKeyMask throws HeadlessException without a display, so Ctrl is used
    // there.
    if (GraphicsEnvironment.isHeadless()) {
      menuShortcutMask = InputEvent.CTRL_MASK;
    } else {
      menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    }
  }

  /**
   * Static initializers run in source order, so this copy must stay below the block that sets
   * menuShortcutMask or it would capture 0.
   */
  public static final int MENU_SHORTCUT_MASK = menuShortcutMask;

  /**
   * Platform-specific keystroke: Ctrl+Enter on Mac, Insert elsewhere.
   */
  public static KeyStroke helpKeyStroke;

  static {
    if (Platform.isMac()) {
      helpKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);
    } else {
      helpKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
    }
  }

  public ShortcutMenu(String label) {
    super(label);
  }

  public ShortcutMenu(Action a) {
    super(a);
  }

  @Override
  public JMenuItem add(JMenuItem menuItem) {
    super.add(menuItem);
    menuItem.setToolTipText(null);
    return menuItem;
  }

  @Override
  public JMenuItem add(Action a) {
    final JMenuItem menuItem = super.add(a);
    menuItem.setToolTipText(null);
    a.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        final String propName = evt.getPropertyName();
        if (propName.equals("ShortDescription")) {
          // Deferred so the clear runs after this change has reached every listener, including the
          // item's own, which copies a changed "ShortDescription" into its tooltip.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              menuItem.setToolTipText(null);
            }
          });
        }
      }
    });
    return menuItem;
  }
}
