/*
 * Moves the table to the previous method trace and is bound to Alt+Up through a public keystroke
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

import javax.swing.Action;
import javax.swing.KeyStroke;

public class PreviousMethodAction extends ToolbarAction {
  public static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK);

  private static final Object SMALL_ICON = FrontendApplication.loadIcon("method_up_16.png");
  private static final Object LARGE_ICON = FrontendApplication.loadIcon("method_up_24.png");

  private TreeTable2 tree;

  public PreviousMethodAction(TreeTable2 tree) {
    this.tree = tree;

    putValue("Name", "Skip to previous method trace");
    putValue("SmallIcon", SMALL_ICON);
    putValue("largeIcon", LARGE_ICON);
    putValue("ShortDescription", "Skip to the previous method trace");
    putValue(Action.ACCELERATOR_KEY, ACCELERATOR);
    putValue("toolbarText", new String[]{"Previous", "Method"});
  }

  public void actionPerformed(ActionEvent actionEvent) {
    tree.previousMethod();
  }
}
