package com.zendeno.frontend.views.card;

import com.zendeno.frontend.trace.WaitPanel;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.FrontendView;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import net.miginfocom.swing.MigLayout;

public class MessagePanel<F extends FrontendView> extends AbstractCardPanel<F> {

  private WaitPanel infoPanel;
  private String message;

  /**
   * A panel that displays a message centered in a wait panel
   *
   * @param view The view this panel belongs to.
   * @param message - Message to display on the panel
   */
  public MessagePanel(DockableView<F> view, String message) {
    super(view);
    // Set before createContent, which reads it into the progress bar.
    this.message = message;
    createContent();
    layoutContent();
    installVisibilityListener();
  }

  private void createContent() {
    infoPanel = new WaitPanel();
    infoPanel.getProgressBar().setTitle(message);
  }

  private void layoutContent() {
    // The constraints centre the single wait panel both ways.
    setLayout(new MigLayout("align 50% 50%", "[]", "[]"));
    add(infoPanel);
  }

  private void installVisibilityListener() {
    // The progress bar runs only while the panel is shown and stops when it is hidden.
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        infoPanel.getProgressBar().setAnimated(true);
      }

      @Override
      public void componentHidden(ComponentEvent e) {
        infoPanel.getProgressBar().setAnimated(false);
      }
    });
  }
}
