/*
 * Toggles recording of call traces for a tree view, built on the shared recording action. Turning
 * recording on shows an optional memory warning at most once per action instance and then passes
 * the new state to the view. The recording state also maps to a start or stop bookmark type. The
 * toggle methods read the inherited recording state and set it only when it differs from the one
 * requested.
 */
package com.zendeno.frontend.tree.action;

import com.ui.widgets.BaseFrame;
import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.WarningType;
import com.zendeno.frontend.cpu.tracer.TreeView;
import com.zendeno.frontend.recording.AbstractTreeAction;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class CallTracerAction extends AbstractTreeAction {
  private static final Icon START_ICON_SMALL = FrontendApplication.loadIcon("call_tracer_start_16.png");
  private static final Icon START_ICON_LARGE = FrontendApplication.loadIcon("call_tracer_start_24.png");

  private static final Icon STOP_ICON_SMALL = FrontendApplication.loadIcon("call_tracer_stop_16.png");
  private static final Icon STOP_ICON_LARGE = FrontendApplication.loadIcon("call_tracer_stop_24.png");

  private TreeView view;

  private boolean warned;

  public CallTracerAction(TreeView treeView) {
    super(treeView.getModel());
    this.view = treeView;
  }

  protected void applyRecording(boolean b, BaseFrame owner) {
    // warned is set after the first start, so later starts through this same action skip the
    // message call.
    if (b && !warned) {
      FrontendApplication.showOptionalMessage(owner, "Recording call traces can be a very memory-intensive operation.\n" +
                                                                       "\nTo avoid excessive memory consuption, the number of recorded traces is capped." +
                                                                       "\nThe cap can be configured in the view settings dialog for this view.",
          JOptionPane.INFORMATION_MESSAGE, WarningType.CALL_TRACER_WARNING);
      warned = true;
    }
    view.setTracing(b);
  }

  protected BookmarkType createCommand(boolean recording) {
    // true maps to the start bookmark type and false to the stop type.
    return recording ? BookmarkType.CALL_TRACING_START : BookmarkType.CALL_TRACING_STOP;
  }

  protected Icon getSmallIcon() {
    return START_ICON_SMALL;
  }

  protected Icon getLargeIcon() {
    return START_ICON_LARGE;
  }

  protected Icon getStopSmallIcon() {
    return STOP_ICON_SMALL;
  }

  protected Icon getStopLargeIcon() {
    return STOP_ICON_LARGE;
  }

  protected String getTargetName() {
    return "call traces";
  }

  protected String getTargetKey() {
    return "Traces";
  }

  /** The toggle state (recording call traces). */
  public boolean isSelected() {
    return isRecording();
  }

  /** Sets the toggle state without starting or stopping anything. */
  public void setSelected(boolean selected) {
    // An equal state is skipped, so the recording state is set again only when it actually
    // changes.
    if (selected != isRecording()) {
      setRecordingState(selected);
    }
  }

  /** Tracing was stopped elsewhere (the session was paused): show the toggle as off. */
  public void deselect() {
    setSelected(false);
  }
}
