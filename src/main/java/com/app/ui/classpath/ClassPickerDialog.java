/*
 * Modal tree picker that lets the user choose a class, or a package when allowed, from a
 * ClassSource. create picks the constructor that matches the owner, then configure stores the
 * message, package flag and caption and only afterwards calls initDialog. Scanning is deferred:
 * setClassPath and rescan events only raise the pending and rescan flags, and the next
 * setVisible(true) runs the scan behind a ProgressDialog. confirm turns the selected tree path
 * into a slash-separated name, which getSelectedName and getSelectedClassName return.
 */
package com.app.ui.classpath;

import com.A.A.B.quicksearch.QuickSearchTree;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.Icons;
import com.ui.widgets.LafUtils;
import com.ui.widgets.ProgressDialog;
import com.ui.widgets.ThemedDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

public class ClassPickerDialog extends ButtonDialog implements ClassSelectionHandler {
   private static final int PREFERRED_WIDTH = 450;
   private static final int PREFERRED_HEIGHT = 450;

   public static final Icon REFRESH_ICON = Icons.loadIcon("refresh_16.png");
   private static final Icon PACKAGE_ICON = Icons.loadIcon("package_16.png");
   private static final Icon CLASS_ICON = Icons.loadIcon("class_16.png");

   private ClassSource classPath;
   private JLabel messageLabel;
   private JTree tree;
   private ClassTreeRenderer renderer;
   private JScrollPane scrollPane;
   private JButton syncButton;

   /**
    * rescan asks for a full rebuild of the tree model, while pending asks for any scan at all;
    * scanClassPath clears both when it ends.
    */
   private boolean rescan;
   private boolean pending;

   /**
    * Slash-separated path of the confirmed node, or null when the dialog closed without
    * confirming.
    */
   private String selectedName;
   private String message;
   private boolean allowPackages;
   private String caption;

   /**
    * The owner must be a BaseFrame or a ThemedDialog; any other Window fails the cast.
    */
   public static ClassPickerDialog create(Window window, String message, boolean allowPackages, String caption) {
      ClassPickerDialog dialog;
      if (window instanceof BaseFrame) {
         dialog = new ClassPickerDialog((BaseFrame) window);
      } else {
         dialog = new ClassPickerDialog((ThemedDialog) window);
      }
      dialog.configure(message, allowPackages, caption);
      return dialog;
   }

   protected ClassPickerDialog(BaseFrame owner) {
      super(owner);
   }

   protected ClassPickerDialog(ThemedDialog owner) {
      super(owner);
   }

   @Override
   protected String getHelpKey() {
      return caption;
   }

   @Override
   protected String getDialogTitle() {
      return "Select a Class" + (allowPackages? " or Package" : "");
   }

   @Override
   protected JComponent createContent() {
      JPanel contentPane = new JPanel(new MigLayout("insets 0, fill, wrap", "[grow]", "[]rel[grow]rel[]"));
      contentPane.add(messageLabel);
      contentPane.add(scrollPane, "grow");
      contentPane.add(new JLabel("Type into the tree to start quick search"));
      return contentPane;
   }

   protected void configure(String message, boolean allowPackages, String caption) {
      this.message = message;
      this.allowPackages = allowPackages;
      this.caption = caption;
      initDialog();
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == syncButton) {
         scanClassPath(true);
      } else {
         super.actionPerformed(event);
      }
   }

   /**
    * pending is always set, but rescan is only ever raised here, so a later event carrying false
    * does not cancel a full rebuild that was already requested.
    */
   public void onRescan(RescanEvent event) {
      pending = true;
      if (event.getRescan())
         rescan = true;
   }

   @Override
   public void setVisible(boolean visible) {
      if (visible) {
         // Clearing the previous choice first means a cancelled dialog reports null; the queued
         // scan then runs before the dialog appears.
         selectedName = null;

         applyPendingScan();
      }

      super.setVisible(visible);
   }

   public String getSelectedName() {
      return selectedName;
   }

   /**
    * The selected name with dots; null when nothing was chosen.
    */
   public String getSelectedClassName() {
      // For example "java/lang/String" becomes "java.lang.String".
      return selectedName == null ? null : selectedName.replace('/', '.');
   }

   /**
    * Finds the classes of the picker's class path by name.
    */
   public ClassFinder getClassFinder() {
      return new ClassFinder(classPath);
   }

   public void setClassPath(ClassSource classPath) {
      // Setting the same non-null source again keeps the current tree and listener. Otherwise the
      // listener moves from the old source to the new one, a full reload is queued for the next
      // show, and the tree is emptied at once.
      if (classPath != null && classPath.equals(this.classPath))
         return;

      if (this.classPath != null) {
         this.classPath.detach(this);
      }

      this.classPath = classPath;

      if (this.classPath != null) {
         classPath.attach(this);
      }

      rescan = true;
      pending = true;

      clearTree();
   }

   public ClassSource getClassPath() {
      return classPath;
   }

   public ClassTreeRenderer getRenderer() {
      return renderer;
   }

   public void clearTree() {
      // tree stays null until createButtons has built it.
      if (tree != null) {
         tree.setModel(new DefaultTreeModel(new ClassTreeNode()));
      }
   }

   @Override
   protected int getBaseWidth() {
      return PREFERRED_WIDTH;
   }

   @Override
   protected int getBaseHeight() {
      return PREFERRED_HEIGHT;
   }

   @Override
   protected void createButtons() {
      super.createButtons();

      messageLabel = new JLabel(message);

      // The root is hidden below, so the top-level packages show as roots with handles.
      tree = new QuickSearchTree(new DefaultTreeModel(new ClassTreeNode()));
      renderer = new ClassTreeRenderer();
      renderer.setPackageIcon(PACKAGE_ICON);
      renderer.setClassIcon(CLASS_ICON);
      tree.setCellRenderer(renderer);
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      tree.putClientProperty("JTree.lineStyle", "Angled");
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

      scrollPane = new JScrollPane(tree);

      syncButton = new JButton("Synchronize", REFRESH_ICON);

      // Stays disabled until updateOkButton sees a selectable node.
      getOkButton().setEnabled(false);
   }

   @Override
   protected void addExtraButtons(JPanel buttonPanel) {
      super.addExtraButtons(buttonPanel);
      buttonPanel.add(syncButton, "tag left, h " + LafUtils.BUTTON_HEIGHT + "!, sgy buttons");
   }

   @Override
   protected void addListeners() {
      super.addListeners();
      tree.addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent e) {
            updateOkButton();
         }
      });
      tree.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // A double-click confirms only when the clicked row is the selected one and is a
            // class, or a package while packages are allowed.
            if (e.getClickCount() == 2 && isSelectableDoubleClick(e)) {
               confirm();
            }
         }
      });
   }

   private void applyPendingScan() {
      if (pending) {
         scanClassPath(rescan);
      }
   }

   private boolean isSelectableDoubleClick(MouseEvent e) {
      TreePath clicked = tree.getPathForLocation(e.getX(), e.getY());
      TreePath selected = tree.getSelectionPath();

      if (selected == null || clicked == null) {
         return false;
      }

      if (!selected.equals(clicked)) {
         return false;
      }

      ClassTreeNode node = (ClassTreeNode) selected.getLastPathComponent();
      return allowPackages || !node.isPackage();
   }

   private void updateOkButton() {
      TreePath path = tree.getSelectionPath();

      boolean ok = false;
      if (path != null) {
         ClassTreeNode node = (ClassTreeNode) path.getLastPathComponent();

         // A package node enables OK only when allowPackages is set; having no selection disables
         // it.
         ok = allowPackages || !node.isPackage();
      }

      getOkButton().setEnabled(ok);
   }

   @Override
   protected void confirm() {
      //build result from selected path
      StringBuffer sb = new StringBuffer();
      TreePath path = tree.getSelectionPath();
      //ignore the root
      for (int i = 1; i < path.getPathCount(); i++) {
         if (sb.length() > 0) {
            sb.append('/');
         }
         sb.append(path.getPathComponent(i).toString());
      }
      selectedName = sb.toString();
      super.confirm();
   }

   private void scanClassPath(final boolean reload) {
      // A reload fills a fresh model, which replaces the tree's model only after the scan;
      // otherwise the scan writes into the model already shown, and the source is told reload is
      // false.
      final DefaultTreeModel model = reload? new DefaultTreeModel(new ClassTreeNode()) : (DefaultTreeModel) tree.getModel();
      Runnable task = new Runnable() {
         public void run() {
            if (classPath != null) {
               classPath.scan(model, reload);
            }
         }
      };

      // Because setVisible scans before showing, the progress dialog is parented to this dialog
      // only once it is visible, and to the parent window before that.
      ProgressDialog dialog = ProgressDialog.create(isVisible()? this : getParentWindow(), null, "Scanning classpath ...", "Please Wait");
      dialog.setTask(task);
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      dialog.setVisible(true);

      if (reload) {
         tree.setModel(model);
      }

      // Opens the chain of single-child packages from the root, so a lone package path is shown
      // expanded.
      expandToLeaf((DefaultMutableTreeNode) model.getRoot());

      rescan = false;
      pending = false;
   }

   /**
    * Descends while a node has exactly one child. For root, com, app where app has three children,
    * app is expanded; an empty root expands the root itself.
    */
   private void expandToLeaf(DefaultMutableTreeNode node) {
      while (node.getChildCount() == 1) {
         node = (DefaultMutableTreeNode) node.getChildAt(0);
      }

      tree.expandPath(new TreePath(node.getPath()));
   }

}
