package com.ui.widgets;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileFilter;

public abstract class FileListPanel extends AbstractListPanel<File> {

  private static final Icon COPY_ICON = Icons.loadIcon("copy_16.png");

  private static final Icon ERROR_ICON = Icons.loadIcon("document_error_16.png");

  private static File lastDirectory;

  private JButton copyButton;
  private JFileChooser chooser;

  protected static File getLastDirectory() {
    return lastDirectory;
  }

  /**
   * Provides a simple list of file paths that can be modified with a browse
   * button and remove button. Directories can be accepted or not and file
   * filters determine the acceptable file types.
   *
   * @param owner        the top level component for determing the parent window
   */
  protected FileListPanel(Component owner) {
    super(owner);
  }

  protected FileListPanel(Component owner, List<String> paths) {
    super(owner);
    setPaths(paths);
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == copyButton) {
      pasteFromClipboard();
    } else {
      super.actionPerformed(event);
    }
  }

  public void setPaths(List<String> paths) {
    List<File> files = new ArrayList(paths.size());
    for (String p : paths) {
      files.add(new File(p));
    }
    setItems(files);
  }

  public List<String> getPaths() {
    List<File> files = getItems();
    List<String> paths = new ArrayList(files.size());
    for (File f : files) {
      paths.add(f.toString());
    }
    return paths;
  }

  public void valueChanged(ListSelectionEvent e) {
    super.valueChanged(e);
    if (!e.getValueIsAdjusting()) {
      int[] selIndices = getSelectedIndices();
      if (selIndices.length > 0) {
        onFileChanged(getItems().get(selIndices[0]));
      }
    }
  }

  protected abstract String getFileTypeName();

  /**
   * This callback is invoked with the file selected in the list or with the
   * directory last shown in the file chooser.
   *
   * @param newFile the selected file or directory
   */
  protected abstract void onFileChanged(File newFile);

  /**
   * Determines whether files, directories or both can be chosen.
   *
   * @return  a JFileChooser.* file selection mode
   */
  protected abstract int getFileSelectionMode();

  /**
   * Determines which files are shown as selectable in a file chooser.
   *
   * @return a file filter or <code>null</code> to accept all
   */
  protected abstract FileFilter getFileFilter();

  /**
   * Gets the initial {@link File} shown when the file chooser is first opened.
   * Can return <code>null</code> in which case a default is used.
   *
   * @return a {@link File} or <code>null</code>
   */
  protected abstract File getInitialDirectory();

  protected boolean isPasteEnabled() {
    return false;
  }

  protected void createWidgets() {
    super.createWidgets();
    copyButton = new JButton(COPY_ICON);
    copyButton.setToolTipText("Copy " + getItemName() + " from clipboard");
    Icons.styleToolbarButton(copyButton);
  }

  protected String getItemName() {
    return "path";
  }

  protected void addListeners() {
    super.addListeners();
    copyButton.addActionListener(this);
  }

  protected void decorateRenderer(DefaultListCellRenderer renderer, File f) {
  }

  @Override
  protected void onAdd() {
    // Configure file filter
    FileFilter fileFilter = getFileFilter();
    JFileChooser chooser = getChooser();
    if (fileFilter == null) {
      fileFilter = chooser.getAcceptAllFileFilter();
      chooser.setFileFilter(null);
    }
    chooser.resetChoosableFileFilters();
    chooser.addChoosableFileFilter(fileFilter);
    chooser.setFileFilter(fileFilter);

    File initialDir = getInitialDirectory();
    // Without an initial directory the first listed item is used; if that is a file the chooser
    // opens in its parent.
    if (initialDir == null && getItemCount() > 0) {
      initialDir = getItems().get(0);
    }
    chooser.setCurrentDirectory(initialDir);
    // Clears any earlier selection so the dialog does not preselect a previous file.
    chooser.setSelectedFile(new File(""));
    chooser.setDialogTitle("Choose a " + getItemLabel(false));
    chooser.setFileSelectionMode(getFileSelectionMode());
    chooser.setMultiSelectionEnabled(true);

    if (chooser.showDialog(getOwnerComponent(), "Choose") == JFileChooser.APPROVE_OPTION) {
      // The subclass is told the directory last shown before the chosen files are added.
      onFileChanged(chooser.getCurrentDirectory());
      for (File f : chooser.getSelectedFiles()) {
        addFile(f);
      }
    }

  }

  protected void addFile(File f) {
    // The existence check uses the resolved file, but the list keeps the normalized logical file;
    // duplicates are compared after normalizing.
    if (!requiresExisting() || resolveFile(f).exists()) {
      f = normalizeFile(f);
      if (!getItems().contains(f)) {
        addItem(f);
        // Remembered statically so every panel's next chooser opens near the last added file.
        lastDirectory = f.getParentFile();
        selectLast();
      }
    }
  }

  /**
   * Gets the file to actually work with. By default, this just returns the same file.
   *
   * @param logicalFile the file as listed
   * @return a {@link File}
   */
  protected File resolveFile(File logicalFile) {
    return logicalFile;
  }

  /**
   * Determines whether user-entered paths must point to an existing location.
   *
   * @return <code>true</code> if the path must exist
   */
  protected boolean requiresExisting() {
    return true;
  }

  /**
   * Simplifies and possibly transforms a file such as when adding it to the list.
   *
   * @param f given {@link File}
   * @return given {@link File} or a replacement
   */
  protected File normalizeFile(File f) {
    return f;
  }

  protected JFileChooser getChooser() {
    if (chooser == null) {
      chooser = new FileChooser(lastDirectory);
    }
    return chooser;
  }

  @Override
  protected ListCellRenderer createCellRenderer() {
    return new FileCellRenderer();
  }

  /**
   * Adds paths from the clipboard text, split on the platform path separator and line breaks.
   * Relative paths resolve against the default directory, computed once. Each path is
   * canonicalized; paths that fail to canonicalize, do not exist, do not fit the selection mode or
   * are already listed are skipped. Returns true only if at least one path was added.
   */
  protected boolean pasteFromClipboard() {
    int add = 0;
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    Transferable data = clipboard.getContents(null);
    String s;
    try {
      s = (String) data.getTransferData(DataFlavor.stringFlavor);
    } catch (Exception e) {
      return false;
    }
    StringTokenizer paths = new StringTokenizer(s, File.pathSeparator + "\n\r");
    File base = null;
    int type = getFileSelectionMode();
    while (paths.hasMoreTokens()) {
      String path = paths.nextToken();
      File f = new File(path);
      if (!f.isAbsolute()) {
        if (base == null) {
          base = defaultDirectory();
        }
        f = new File(base, path);
      }
      try {
        f = f.getCanonicalFile();
      } catch (IOException e) {
        continue;
      }
      if (f.exists() && (type != JFileChooser.DIRECTORIES_ONLY || f.isDirectory()) &&
              (type != JFileChooser.FILES_ONLY || !f.isDirectory()) && !getItems().contains(f)) {
        add++;
        addItem(f);
      }
    }
    if (add > 0) {
      selectLast();
    }
    return (add > 0);
  }

  /**
   * Falls back to the uncanonicalized current directory if canonicalization fails.
   */
  protected File defaultDirectory() {
    try {
      return new File(".").getCanonicalFile();
    } catch (IOException e) {
      return new File(".");
    }
  }

  protected Box createButtonPanel() {
    return ButtonUtils.createVerticalBar(
            new Component[]{
                    getAddButton(),
                    copyButton,
                    getRemoveButton(),
                    Box.createVerticalGlue(),
                    getMoveUpButton(),
                    getMoveDownButton()
            },
            ButtonUtils.GLUE_NONE);
  }

  protected JButton getCopyButton() {
    return copyButton;
  }

  private class FileCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(
            JList jList, Object value, int index, boolean isSelected, boolean hasFocus) {
      super.getListCellRendererComponent(jList, value, index, isSelected, hasFocus);
      // Opaque only when selected, so unselected rows show the list background.
      setOpaque(isSelected);
      // Items that do not exist after resolving and canonicalizing are shown with the error icon;
      // other items get the system icon from the chooser.
      File logicalFile = (value instanceof File) ? (File) value : new File((String)value);
      File file = resolveFile(logicalFile);
      File fileCanon;
      try {
        fileCanon = file.getCanonicalFile();
        if (!fileCanon.exists()) {
          fileCanon = null;
        }
      } catch (IOException e) {
        fileCanon = null;
      }
      Icon icon = (fileCanon != null) ? getChooser().getIcon(fileCanon) : ERROR_ICON;
      setIcon(icon);
      decorateRenderer(this, file);
      return this;
    }

  }

}
