/*
 * Moves the table to the next method trace and is bound to Alt+Down through a public keystroke
 * constant that other code can reuse. It shows small and large icons and a two-line toolbar text,
 * and it holds only the table, which does the move.
 */
package com.zendeno.frontend.tree.action;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.cpu.tracer.TreeTable2;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class NextMethodAction extends ToolbarAction {
  public static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK);

  private static final Object SMALL_ICON = FrontendApplication.loadIcon("method_down_16.png");
  private static final Object LARGE_ICON = FrontendApplication.loadIcon("method_down_24.png");

  private TreeTable2 tree;

  public NextMethodAction(TreeTable2 tree) {
    this.tree = tree;

    putValue("Name", "Skip to next method trace");
    putValue("SmallIcon", SMALL_ICON);
    putValue("largeIcon", LARGE_ICON);
    putValue("ShortDescription", "Skip to the next method trace");
    putValue(ACCELERATOR_KEY, ACCELERATOR);
    putValue("toolbarText", new String[]{"Next", "Method"});
  }

  public void actionPerformed(ActionEvent actionEvent) {
    tree.nextMethod();
  }
}
