/*
 * List dialog that searches a ClassSource with a ClassFilter2 and returns the confirmed
 * ClassEntry. fillResults fetches the matching entries, drops any whose name repeats an earlier
 * one, and runs the list update on the event dispatch thread. An asynchronous search sets
 * showPending and hands fillResults to the progress dialog, which the first componentShown or
 * windowActivated event then opens. A synchronous search runs fillResults directly under a wait
 * cursor.
 */
package com.app.ui.classpath;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ListSelectionDialog;
import com.ui.widgets.ProgressDialog;
import com.ui.widgets.ThemedDialog;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Presents the user a classpath search dialog and expects a selection.
 */
public class ClassSearchDialog extends ListSelectionDialog<ClassEntry> {
   private static final int DEFAULT_WIDTH = 500;
   private static final int DEFAULT_HEIGHT = 450;
   private static final String RESULTS_TITLE = "Found Classes:";

   private ProgressDialog progress;

   private ClassSource classPath;
   private ClassFilter2 filter;
   private ClassEntry result;
   /**
    * Set by an asynchronous search so the progress dialog opens once, after this dialog is shown.
    */
   private boolean showPending = false;

   public ClassSearchDialog(BaseFrame owner) {
      super(owner, null, "", RESULTS_TITLE, DEFAULT_WIDTH, DEFAULT_HEIGHT);
   }

   public ClassSearchDialog(ThemedDialog owner) {
      super(owner, null, "", RESULTS_TITLE, DEFAULT_WIDTH, DEFAULT_HEIGHT);
   }

   public ClassSource getClassPath() {
      return classPath;
   }

   public ClassEntry search(ClassSource classPath, ClassFilter2 filter, String title, String searchPattern, boolean asyncSearch) {
      this.classPath = classPath;
      this.filter = filter;
      // Reset so that closing without confirming returns null.
      result = null;

      getListModel().removeAllElements();

      setTitle(title);
      setPromptText(searchPattern);

      if (asyncSearch) {
         showPending = true;
         progress.setTask(new Runnable() {
            public void run() {
               fillResults();
            }
         });
         setVisible(true);
      } else {
         getParentWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         // The cursor is restored in finally, even when fillResults throws.
         try {
            fillResults();
         } finally {
            getParentWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         }

         if (shouldShowResults()) {
            setVisible(true);
         }
      }

      return result;
   }

   public ClassEntry pickClass() {
      result = null;
      setVisible(true);
      return result;
   }

   /**
    * Hook for subclasses; the default shows the results after every synchronous search, even an
    * empty one.
    */
   protected boolean shouldShowResults() {
      return true;
   }

   @Override
   protected boolean isDisposeOnHide() {
      return false;
   }

   @Override
   protected void createButtons() {
      super.createButtons();

      // Shared by search and rescan; each sets a new task before showing it.
      progress = new ProgressDialog(this, null, "Searching classes ...", "Please Wait");

      //use monospace font for best results
      Font font = new Font(Font.MONOSPACED, Font.PLAIN, new JTextField().getFont().getSize());
      getList().setFont(font);
   }

   @Override
   protected void addListeners() {
      super.addListeners();

      addComponentListener(new ComponentAdapter() {
         @Override
         public void componentShown(ComponentEvent e) {
            onComponentShown();
         }
      });

      addWindowListener(new WindowAdapter() {
         @Override
         public void windowActivated(WindowEvent e) {
            onComponentShown();
         }
      });
   }

   private void onComponentShown() {
      // Both the shown and the activated listener land here; clearing the flag first keeps the
      // progress dialog from opening twice.
      if (showPending) {
         showPending = false;
         progress.setVisible(true);
      }
   }

   protected void rescan() {
      getListModel().removeAllElements();
      progress.setTask(new Runnable() {
         public void run() {
            fillResults();
         }
      });
      progress.setVisible(true);
   }

   @Override
   protected void confirm() {
      // Stored before super.confirm so search and pickClass can return it.
      result = getSelectedValue();
      super.confirm();
   }

   private void fillResults() {
      // The class path is queried on whichever thread calls fillResults; only the list update runs
      // on the event thread, and any exception from invokeAndWait is ignored.
      final ClassEntry[] entries = classPath.getClasses(filter);
      Runnable task = new Runnable() {
         public void run() {
            List<ClassEntry> items = new ArrayList<ClassEntry>();
            for (ClassEntry entry : entries) {
               // Names are compared by toString and the first entry of each name is kept; each
               // check scans the list built so far.
               if (containsName(entry.toString(), items)) {
                  continue;
               }
               items.add(entry);
            }
            setItems(items);
         }
      };

      if (SwingUtilities.isEventDispatchThread()) {
         task.run();
      } else {
         try {
            SwingUtilities.invokeAndWait(task);
         } catch (Exception ignore) {
         }
      }
   }

   private boolean containsName(String name, List<ClassEntry> items) {
      for (ClassEntry entry : items) {
         if (entry.toString().equals(name)) {
            return true;
         }
      }

      return false;
   }
}
