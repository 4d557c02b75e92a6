/*
 * Shows again the rows the view has hidden and is bound to Ctrl+Alt+S through a public keystroke
 * constant. It holds only the view and calls its showHidden, while the name, icons and a two-line
 * toolbar text describe it on the toolbar.
 */
package com.zendeno.frontend.tree.action;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.cpu.tracer.TreeView;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ShowHiddenAction extends ToolbarAction {
  public static final KeyStroke ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK);

  private static final Object SMALL_ICON = FrontendApplication.loadIcon("element_add_16.png");
  private static final Object LARGE_ICON = FrontendApplication.loadIcon("element_add_24.png");

  private TreeView view;

  public ShowHiddenAction(TreeView view) {
    this.view = view;

    putValue("Name", "Show Hidden");
    putValue("SmallIcon", SMALL_ICON);
    putValue("largeIcon", LARGE_ICON);
    putValue("ShortDescription", "Show previously hidden rows");
    putValue(ACCELERATOR_KEY, ACCELERATOR);
    putValue("toolbarText", new String[]{"Show", "Hidden"});
  }

  public void actionPerformed(ActionEvent actionEvent) {
    view.showHidden();
  }
}
