/*
 * Check box that, only when Platform.isJava6() and LafUtils.isWindows() hold and java.version is
 * exactly "1.6.0", swaps its four state icons for 13-pixel images from Icons; otherwise the look
 * and feel's icons stay.
 */
package com.ui.widgets;

import com.ui.platform.Platform;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class ThemedCheckBox extends JCheckBox {

  public static final Icon CHECK_ICON = Icons.loadIcon("chk_13.png");
  public static final Icon CHECK_SELECTED_ICON = Icons.loadIcon("chk_selected_13.png");
  public static final Icon CHECK_DISABLED_ICON = Icons.loadIcon("chk_disabled_13.png");
  public static final Icon CHECK_DISABLED_SELECTED_ICON = Icons.loadIcon("chk_disabled_selected_13.png");

  public ThemedCheckBox() {
    if (Platform.isJava6() && LafUtils.isWindows() && System.getProperty("java.version").equals("1.6.0")) {
      setIcon(CHECK_ICON);
      setSelectedIcon(CHECK_SELECTED_ICON);
      setDisabledIcon(CHECK_DISABLED_ICON);
      setDisabledSelectedIcon(CHECK_DISABLED_SELECTED_ICON);
    }
  }

}
