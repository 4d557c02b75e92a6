/*
 * Shared toolbar icons created once when the class initializes, plus helpers that load icons from
 * the "images" resource folder next to this class and give toolbar buttons a fixed icon-only size.
 */
package com.ui.widgets;

import com.ui.platform.Platform;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

public class Icons {

  public static final Icon ADD_ICON = loadIcon("add_16.png");

  public static final Icon REMOVE_ICON = loadIcon("remove_16.png");

  public static final Icon UP_ICON = loadIcon("up_16.png");

  public static final Icon DOWN_ICON = loadIcon("down_16.png");

  public static final Icon EDIT_ICON = loadIcon("edit_16.png");

  public static final Icon EDIT_LARGE_ICON = loadIcon("edit_32.png");

  public static final Icon HELP_ICON = loadIcon("help_16.png");

  public static final Icon SEARCH_ICON = loadIcon("search_16.png");

  public static final Icon REFRESH_ICON = loadIcon("refresh_16.png");

  private static final String IMAGE_PATH = "images";

  private static final Dimension BUTTON_SIZE = new Dimension(28, 28);

  /**
   * Pins minimum, preferred and maximum size to 28x28 so layouts cannot stretch the button; on Mac
   * a client property asks for the toolbar style, and a button with an Action has that Action
   * passed to ToolbarAction.updateTooltip.
   */
  public static void styleToolbarButton(AbstractButton button) {
    button.setText(null);
    button.setMinimumSize(BUTTON_SIZE);
    button.setPreferredSize(BUTTON_SIZE);
    button.setMaximumSize(BUTTON_SIZE);
    ButtonUtils.applyEnhancedIcons(button);
      if (Platform.isMac()) {
      button.putClientProperty("JButton.buttonType", "toolbar");
    }
    Action a = button.getAction();
    if (a != null) {
      ToolbarAction.updateTooltip(button, a);
    }
  }

  public static Icon loadIcon(String path) {
    URL url = null;
      // On Windows XP an icon under images/xp takes precedence; other platforms, or an XP lookup
      // that finds nothing, fall back to images.
      if (Platform.isWindowsXp()) {
      url = Icons.class.getResource(IMAGE_PATH + "/xp/" + path);
    }
    if (url == null) {
      url = Icons.class.getResource(IMAGE_PATH + '/' + path);
    }
    // The images are not part of the sources: a missing one is a blank of the size its name
    // gives ("edit_32.png" is 32 pixels), 16 pixels otherwise.
    if (url == null) {
      // Only the first "_digits." match counts: "chk_selected_13.png" yields 13 and "copy.png"
      // yields 16.
      java.util.regex.Matcher size = java.util.regex.Pattern.compile("_(\\d+)\\.").matcher(path);
      int side = size.find() ? Integer.parseInt(size.group(1)) : 16;
      return new EmptyIcon(side, side);
    }
    return new UrlImageIcon(url, path);
  }

  public static URL getImageUrl(String path) {
    return Icons.class.getResource(IMAGE_PATH + '/' + path);
  }

}
