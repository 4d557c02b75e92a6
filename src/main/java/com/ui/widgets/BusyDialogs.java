package com.ui.widgets;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

/**
 * Facilities for displaying information while a long task is being processed.
 */
public class BusyDialogs {

  public interface Task2<T> {

    T compute();

  }

  private static ProgressDialog2 progressDialog;

  /**
   * Shows a modal progress dialog with the given message while the task runs and returns the
   * task's result. When headless, the task is run directly. When a progress dialog is already
   * showing, its message is updated and the task is run directly. An exception thrown by the
   * task inside the dialog is printed and <code>null</code> is returned.
   *
   * @param <T> type of the result returned by the task
   * @param task Task2 instance to execute to return a result and/or perform some action
   * @param progressMessage message text to display while the task is running
   * @param owner parent window (can be null)
   * @return result that was returned by the task executed
   */
  public static <T> T runWithProgress(final Task2<T> task, String progressMessage, Window owner) {
    if (GraphicsEnvironment.isHeadless()) {
      return task.compute();
    }
    // A nested call while a dialog is open reuses it instead of opening a second modal dialog.
    if (progressDialog != null) {
      progressDialog.setProgressTitle(progressMessage);
      return task.compute();
    } else {
      // The dialog runs the task; its result is stored here.
      final Object[] results = new Object[1];
      progressDialog = ProgressDialog2.create(owner, "Please Wait", false, progressMessage, null, false, null, new Runnable() {
        public void run() {
          try {
            results[0] = task.compute();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      try {
        // This method will block until the modal progress dialog returns.
        progressDialog.setVisible(true);
      } finally {
        // Cleared even on failure so later calls can open a new dialog.
        progressDialog = null;
      }
      //noinspection unchecked
      return (T) results[0];
    }
  }

}
