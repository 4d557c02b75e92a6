package com.zendeno.frontend.tree.action;

import com.ui.widgets.BaseFrame;
import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.WarningType;
import com.zendeno.frontend.cpu.tracer.TreeView;
import com.zendeno.frontend.views.shared.trace.AbstractTreeAction;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Toggles call trace recording for the view and warns once about memory use when recording starts.
 */
public class CallTracerAction extends AbstractTreeAction {
  private static final Icon START_ICON_SMALL = FrontendApplication.loadIcon("call_tracer_start_16.png");
  private static final Icon START_ICON_LARGE = FrontendApplication.loadIcon("call_tracer_start_24.png");

  private static final Icon STOP_ICON_SMALL = FrontendApplication.loadIcon("call_tracer_stop_16.png");
  private static final Icon STOP_ICON_LARGE = FrontendApplication.loadIcon("call_tracer_stop_24.png");

  private TreeView view;

  private boolean warned;

  public CallTracerAction(TreeView treeView) {
    super(treeView.getContext());
    this.view = treeView;
  }

  /**
   * The warning is shown only on the first start per action instance; stopping never shows it.
   */
  protected void setRecording(boolean b, BaseFrame owner) {
    if (b && !warned) {
      FrontendApplication.showOptionalMessage(owner, "Recording call traces can be a very memory-intensive operation.\n" +
                                                                       "\nTo avoid excessive memory consuption, the number of recorded traces is capped." +
                                                                       "\nThe cap can be configured in the view settings dialog for this view.",
          JOptionPane.INFORMATION_MESSAGE, WarningType.CALL_TRACER_WARNING);
      warned = true;
    }
    // Recording state is switched whether or not the warning appeared.
    view.setCallTracing(b);
  }

  /**
   * Maps the recording state to the bookmark kind for its start or stop.
   */
  protected BookmarkType getCommand(boolean recording) {
    return recording ? BookmarkType.CALL_TRACING_START : BookmarkType.CALL_TRACING_STOP;
  }

  protected Icon getStartIcon() {
    return START_ICON_SMALL;
  }

  protected Icon getStartLargeIcon() {
    return START_ICON_LARGE;
  }

  protected Icon getStopIcon() {
    return STOP_ICON_SMALL;
  }

  protected Icon getStopLargeIcon() {
    return STOP_ICON_LARGE;
  }

  protected String getItemName() {
    return "call traces";
  }

  protected String getTitle() {
    return "Traces";
  }
}
