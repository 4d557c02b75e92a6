/*
 * Shows a help icon whose tooltip text is fixed at construction. Every such label is registered
 * with one static tooltip manager, created lazily on first use with no initial delay and an
 * unlimited dismiss delay. If that creation fails, the shared Swing manager is used instead.
 */
package com.ui.widgets;

import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;

import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;

public class TooltipLabel extends JLabel {
  private static ToolTipManager toolTipManager;

  private String tooltipText;

  public TooltipLabel(String tooltipText) {
    super(Icons.HELP_ICON);
    this.tooltipText = tooltipText;
    registerTooltip();
  }

  @Override
  public String getToolTipText() {
    return tooltipText;
  }

  private void registerTooltip() {
    // Temporarily bind backslash when the input map is empty
    InputMap inputMap = getInputMap();
    // getActionMap creates the component's action map if there is none yet.
    getActionMap();
    boolean addedBackSlash = false;
    KeyStroke[] keys = inputMap.keys();
    // An input map with no keys gets a backslash binding only for the duration of
    // registerComponent, and the binding is removed afterwards.
    if (keys == null || keys.length == 0) {
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SLASH, 0), "backSlash");
      addedBackSlash = true;
    }

    // Add tooltip
    ensureToolTipManager();
    toolTipManager.registerComponent(this);

    // Remove the temporary backslash binding
    if (addedBackSlash) inputMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SLASH, 0));
  }

  public static ToolTipManager getToolTipManager() {
    ensureToolTipManager();
    return toolTipManager;
  }

  private static void ensureToolTipManager() {
    if (toolTipManager == null) {
      try {
        // separate instance created via reflection; falls back to the shared manager
        Constructor<ToolTipManager> constructor = ToolTipManager.class.getDeclaredConstructor();
        // ToolTipManager has no public constructor, so access is forced. Any failure goes to the
        // catch, which takes the shared instance and leaves its delays as they are.
        constructor.setAccessible(true);
        toolTipManager = constructor.newInstance();
        toolTipManager.setDismissDelay(Integer.MAX_VALUE);
        toolTipManager.setInitialDelay(0);
      }
      catch (Exception e) {
        toolTipManager = ToolTipManager.sharedInstance();
      }
    }
  }

}
