/*
 * Base for tree views that export to HTML or XML, adding an "export entire tree" choice to the
 * superclass's export options. The checkbox made in buildComponents is set from command-line
 * properties in loadFormat or from a stored format in updateOptionsPanel, and saved back in
 * storeOpenFileSetting. exportTree writes one table row per node, either every node of the model
 * in preorder or only the rows the JTree currently shows, while writeXml writes a tree element
 * with info-row attributes and leaves the nodes to subclasses.
 */
package com.zendeno.frontend.tree.view;

import com.app.ui.html.HtmlRenderable;
import com.app.ui.html.HtmlWriter;
import com.zendeno.frontend.sortedtable.HtmlCellWriter;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ExportTarget.ExportFormat;
import com.zendeno.frontend.ui.FilterSet;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.FrontendApplication;
import com.ui.widgets.UrlImageIcon;
import com.zendeno.frontend.ui.view.treemap.TreeMapPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public abstract class ExportableTreePanel<W extends FrontendView> extends AbstractGraphExporter<W> {
  /**
   * Stored under this exact key in format options, but read in lower case ("entiretree") from
   * command-line properties.
   */
  private static final String ENTIRE_TREE_KEY = "entireTree";
  private static final Descriptor2 entireTreeItem = new Descriptor2(ENTIRE_TREE_KEY, "true|false",
      "Export the entire tree instead of the expanded nodes only. The default value is \"false\".");
  /**
   * The format passed to the export hooks when a view is exported without a format.
   */
  protected static final ExportFormat NO_FORMAT = null;
  /**
   * Created in buildComponents, so that must run before loadFormat, updateOptionsPanel or any
   * export reads the selection.
   */
  private JCheckBox entireTreeBox;

  public ExportableTreePanel(ComparisonSettings<W> config) {
    super(config);
  }

  protected ExportableTreePanel(ComparisonSettings<W> config, TreeModelHolder<W> ft) {
    super(config, ft);
  }

  /**
   * When false the checkbox is never shown and is forced off, so exports cover only the visible
   * rows.
   */
  protected abstract boolean supportsEntireTree();

  protected abstract String getTreeName();

  /**
   * May return null, in which case the "viewfilters" property is ignored.
   */
  protected abstract FilterSet getViewFilters();

  @Override
  protected void buildComponents() {
    super.buildComponents();

    entireTreeBox = new JCheckBox("Export entire tree");
  }

  @Override
  protected void addFormatOption(List<Descriptor2> items) {
    super.addFormatOption(items);
    items.add(entireTreeItem);
  }

  @Override
  public boolean loadFormat(Properties p, ExportFormat format) {
    // Filters are applied only when the superclass accepted the settings. A missing "viewfilters"
    // property parses as an empty string. The command line hands the option names in lower case.
    if (!super.loadFormat(p, format)) {
      return false;
    }
    FilterSet filters = getViewFilters();
    if (filters != null) {
      filters.setFilterText(p.getProperty("viewfilters", ""));
    }
    // Only the exact text "true" turns it on; "TRUE" or "yes" leave the box clear.
    entireTreeBox.setSelected(supportsEntireTree() && p.getProperty(ENTIRE_TREE_KEY.toLowerCase(), "false").equals("true"));
    return true;
  }

  @Override
  protected void updateOptionsPanel(JPanel optionsPanel, ExportFormat format) {
    super.updateOptionsPanel(optionsPanel, format);
    if (!supportsEntireTree()) {
      entireTreeBox.setSelected(false);
    } else {
      // Added only for views that support it; the stored "entireTree" option, default "false",
      // restores its state.
      optionsPanel.add(entireTreeBox, BorderLayout.SOUTH);
      entireTreeBox.setSelected(format.getOption(ENTIRE_TREE_KEY, "false").equals("true"));
    }
  }

  @Override
  protected void storeOpenFileSetting(ExportFormat format) {
    super.storeOpenFileSetting(format);
    // Persisted under the same key that updateOptionsPanel reads back.
    format.getOptions().put(ENTIRE_TREE_KEY, toPropertyValue(isEntireTreeSelected()));
  }

  protected boolean isEntireTreeSelected() {
    return entireTreeBox.isSelected();
  }

  protected void exportTree(JTree tree, PrintWriter targetWriter, File imageDir) {
    TreeCellRenderer renderer = tree.getCellRenderer();

    HtmlWriter.copyTreeIcons(imageDir);
    targetWriter.print("<style>th {border:1px solid #BBBBBB;padding: 3px; margin-bottom: 3px}\ntd {whitespace:nowrap;}</style>");
    targetWriter.print("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse:collapse;\">\n");
    // A null writer, as the default createFilter returns, keeps every row in one cell; a non-null
    // one splits top-level rows into its columns.
    HtmlCellWriter labelWriter = createFilter(tree, targetWriter);
    // Restricted mode falls back to the visible rows even when the box is ticked.
    if (isEntireTreeSelected() && !FrontendApplication.getInstance().isRestrictedMode()) {
      // Traverse model
      DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
      // Preorder visits parents before children, matching the top-down row order; the root itself
      // is skipped, every node is drawn expanded, and the index starts at 0 for the root's first
      // child.
      Enumeration paths = rootNode.preorderEnumeration();
      int index = 0;
      while (paths.hasMoreElements()) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths.nextElement();
        if (node == rootNode) {
          continue;
        }
        TreePath path = new TreePath(node.getPath());
        boolean isExpanded = true;
        writeRow(path, renderer, tree, isExpanded, index++, labelWriter, targetWriter, imageDir);
      }
    } else {
      // Traverse view
      int rowCount = tree.getRowCount();

      // Visible rows only: collapsed subtrees are left out and each row keeps its real expansion
      // state.
      for (int i = 0; i < rowCount; i++) {
        TreePath path = tree.getPathForRow(i);
        boolean isExpanded = tree.isExpanded(i);
        writeRow(path, renderer, tree, isExpanded, i, labelWriter, targetWriter, imageDir);
      }
    }
    targetWriter.print("</table>");
  }

  private void writeRow(TreePath path, TreeCellRenderer renderer, JTree tree, boolean isExpanded, int index,
                        HtmlCellWriter labelWriter, PrintWriter targetWriter, File imageDir) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    boolean isLeaf = node.getChildCount() == 0;
    // Whether a later sibling exists decides the connector shape drawn in front of the node.
    boolean isNextSibling = node.getNextSibling() != null;

    // Rendered unselected and unfocused so no selection highlight reaches the export.
    Component c = renderer.getTreeCellRendererComponent(tree, node, false, isExpanded, isLeaf, index, false);

    targetWriter.print("<tr valign=\"top\">\n");

    if (c instanceof JLabel) {
      writeCell(targetWriter, path, isLeaf, isNextSibling, isExpanded, labelWriter);
      HtmlWriter.writeLabelLine(targetWriter, (JLabel) c, imageDir);
      writeCellEnd(targetWriter);
    } else if (c instanceof JPanel) {
      JPanel p = (JPanel) c;
      // Children of the root get split columns when a column writer exists; deeper nodes stay as
      // one indented cell.
      if (labelWriter != null && node.getParent().getParent() == null) {
        writeLabelRow(targetWriter, p, imageDir, labelWriter, isNextSibling, isExpanded);
      } else {
        // Composite label
        writeCell(targetWriter, path, isLeaf, isNextSibling, isExpanded, labelWriter);
        writeComponents(targetWriter, p, imageDir);
        writeCellEnd(targetWriter);
      }
    }
    // Renderers that return neither a JLabel nor a JPanel leave an empty row.
    targetWriter.print("\n</tr>\n");
  }

  private void writeCell(PrintWriter out, TreePath path, boolean leaf, boolean nextSibling, boolean expanded,
                         HtmlCellWriter labelWriter) {
    out.print("<td nowrap=\"nowrap\"");
    // Spanning all columns keeps single-cell rows aligned with the split rows of the table.
    if (labelWriter != null) {
      out.print(" colspan=\"");
      out.print(labelWriter.getColumnCount());
      out.print("\"");
    }
    out.print(">");
    HtmlWriter.writeTreeIndent(out, path);
    HtmlWriter.writeTreeConnector(out, leaf, nextSibling, expanded);
  }

  private void writeCellEnd(PrintWriter out) {
    out.print("</td>");
  }

  private void writeComponents(PrintWriter out, JPanel panel, File imageDir) {
    Component[] components = panel.getComponents();
    for (Component component : components) {
      // Only JLabel children are written; other components in the panel are dropped.
      if (component instanceof JLabel) {
        JLabel label = (JLabel) component;

        boolean valueShown = false;

        HtmlWriter.writeLabelContent(label, imageDir, out, valueShown);
      }
    }
    out.print("<br />\n");
  }

  private void writeLabelRow(PrintWriter out, JPanel panel, File docRoot, HtmlCellWriter splitter, boolean moreSiblings, boolean expanded) {
    Component[] components = panel.getComponents();

    out.print("<td nowrap=\"nowrap\">");
    // The first cell holds only the connector and the first label's icon; the first component must
    // be a JLabel, or the cast throws.
    out.print(labelHtml((JLabel) components[0], moreSiblings, expanded, docRoot));
    out.print("</td>");

    for (int i = 0; i < components.length; i++) {
      Component component = components[i];
      if (component instanceof JLabel) {
        JLabel label = (JLabel) component;
        if (i == 0) {
          // Clears the icon on the renderer's own label so the splitter does not write it a second
          // time.
          label.setIcon(null);
        }
        splitter.writeLabel(label, out, docRoot);
      }
    }
  }

  private String labelHtml(JLabel label, boolean nextSibling, boolean expanded, File pngRoot) {
    StringWriter s = new StringWriter();
    PrintWriter out = new PrintWriter(s);

    // Always drawn as a non-leaf connector, without the indent that writeCell adds.
    HtmlWriter.writeTreeConnector(out, false ,nextSibling, expanded);
    Icon icon = label.getIcon();
    // Icons of any other type write nothing.
    if (icon instanceof UrlImageIcon) {
      String imageName = ((UrlImageIcon) icon).getName();
      HtmlWriter.saveWhiteImage(imageName, pngRoot);
      HtmlWriter.writeImgTagAligned(out, imageName, icon.getIconWidth(), icon.getIconHeight(), false, "left");
    } else if (icon instanceof HtmlRenderable) {
      HtmlRenderable hr = (HtmlRenderable) icon;
      hr.writeHtml(out, pngRoot);
    }

    out.flush();
    return s.toString();
  }

  /**
   * Subclasses override this to lay rows out in columns.
   */
  protected HtmlCellWriter createFilter(JTree tree, PrintWriter out) {
    return null;
  }

  protected void writeXml(PrintWriter w, JTree tree) {
    Format format = Format.getRawFormat();
    // The encoding only configures the outputter used for attribute escaping; nothing here writes
    // an XML declaration.
    format.setEncoding("ISO-8859-1");
    XMLOutputter out = new XMLOutputter(format);
    w.print("<tree type=\"");
    w.print(out.escapeAttributeEntities(getTreeName()));
    w.print("\"");

    List<ToolItem> toolItems = new ArrayList<ToolItem>();
    addInfoRows(toolItems);
    for (ToolItem toolItem : toolItems) {
      // Selected info rows and rows without a label add no attribute.
      if (toolItem.isSelected()) {
        continue;
      }
      String label = toolItem.getLabel();
      if (label == null) {
        continue;
      }
      // The camel-cased label becomes the attribute name and the trimmed description its escaped
      // value.
      String attrName = toCamelCase(label);
      w.print(" ");
      w.print(attrName);
      w.print("=\"");
      w.print(out.escapeAttributeEntities(toolItem.getDescription().trim()));
      w.print("\"");
    }
    w.print(">\n");

    // Write nodes
    writeNodes((DefaultMutableTreeNode) tree.getModel().getRoot(), tree, "  ", out, w);

    w.print("</tree>");
  }

  /**
   * Lowercases the first word and capitalizes later ones: "CPU time" gives "cpuTime". A character
   * after whitespace that cannot start a Java identifier is dropped, so "Max 2x" gives "maxX".
   */
  private String toCamelCase(String s) {
    StringBuffer buffer = new StringBuffer();
    char[] charArray = s.trim().toCharArray();
    boolean firstInWord = false;
    for (char c : charArray) {
      if (Character.isWhitespace(c)) {
        firstInWord = true;
      } else {
        if (firstInWord) {
          if (Character.isJavaIdentifierStart(c)) {
            c = Character.toUpperCase(c);
            firstInWord = false;
            buffer.append(c);
          }
        } else {
          c = Character.toLowerCase(c);
          buffer.append(c);
        }
      }
    }
    return buffer.toString();
  }

  /**
   * Called with the model root and a two-space indent, between the opening and closing tree tags.
   */
  protected abstract void writeNodes(DefaultMutableTreeNode rootNode, JTree tree, String indent, XMLOutputter out,
                                     PrintWriter w);

  protected void writeImageTree(TreeMapPanel treeMap, PrintWriter targetWriter, File dir) {
    BufferedImage image = treeMap.getImage();
    // The treemap image is written first, then the HTML of each renderable in list order.
    writeImage(targetWriter, image, "treemap", dir);

    for (HtmlRenderable renderable : treeMap.getRenderables()) {
      renderable.writeHtml(targetWriter, dir);
    }
  }
}
