/*
 * Node icon for the tree views: an optional filter underlay is drawn first, then the node's own
 * icon, possibly grayed, then a percentage bar to its right when the settings ask for it.
 * Subclasses supply the grouping mode, data source, visibility test and settings that decide these
 * marks. For HTML export the same paintIcon runs once without component or graphics to record
 * which marks apply, and that record names and, if new, renders a composite 16-pixel image.
 */
package com.zendeno.frontend.tree.view;

import com.app.ui.html.HtmlWriter;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.ClassDataSource;
import com.zendeno.core.comm.messages.ComponentType;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings.views.ScaledConfig;
import com.zendeno.frontend.views.hotspot.HotSpotTreeNode;
import com.ui.widgets.IconUtils;
import com.ui.widgets.UrlImageIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Node icon that can paint a filter underlay, gray out filtered nodes and paint a percentage bar.
 */
public abstract class OverlayIconRenderer extends BarIcon {
  private static final int PADDING = 2;
  private static final ImageIcon filterUnderlayIcon = FrontendApplication.loadIcon("filter_underlay_16.png");
  private static final int ICON_SIZE = 16;

  /**
   * Must be set with setNode before painting or exporting; paintIcon reads it directly.
   */
  private Icons node;

  // Painted icons are recorded as strings (for the grayed-out state) or image icons (for the underlay).
  private List<Object> paintedIcons = new ArrayList<Object>();

  protected abstract boolean isStyled();

  protected abstract GroupingMode getNodeKind();

  protected abstract ClassDataSource getDataSource(Icons node);

  protected abstract boolean isVisible(ClassInfo classInfo);

  protected abstract ScaledConfig getSettings();

  public void setNode(Icons node) {
    this.node = node;
  }

  protected Icons getNode() {
    return node;
  }

  @Override
  public int getIconWidth() {
    ScaledConfig settings = getSettings();
    if (settings != null && settings.isShowPercentageBar()) {
      // With the bar shown the width is 16 + 2 + BAR_WIDTH; null settings count as no bar.
      return ICON_SIZE + PADDING + BAR_WIDTH;
    } else {
      return ICON_SIZE;
    }
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    Icon icon = node.getIcon();
    paintUnderlay(c, g, x, y);
    // A node without children passes allChildrenAreCategories, so it is never grayed.
    if (isStyled() && !allChildrenAreCategories() && isFilteredNode(icon)) {
      if (g != null) {
        icon = IconUtils.toDisabled(icon, c);
      }
      // Recorded even when g is null, which is how writeHtml learns the icon is grayed.
      paintedIcons.add("g_");
    }
    if (g != null) {
      icon.paintIcon(c, g, x, y);
    }

    if (getSettings().isShowPercentageBar()) {
      // Paint bar
      int barX = x + ICON_SIZE + PADDING;
      // The bar starts two pixels right of the 16-pixel icon, at x + 18.
      paintBar(g, barX, y);
    }
  }

  /**
   * @return True if that icon was painted.
   */
  private boolean paintUnderlay(Component c, Graphics g, int x, int y) {
    if (shouldShowUnderlay()) {
      drawIcon(filterUnderlayIcon, c, g, x, y);
      return true;
    } else {
      return false;
    }
  }

  private void drawIcon(ImageIcon icon, Component component, Graphics g, int x, int y) {
    // With a component the icon paints itself, with graphics alone the image is drawn, and with
    // neither the icon is only recorded for writeHtml.
    if (component == null) {
      if (g != null) {
        g.drawImage(icon.getImage(), x, y, null);
      } else {
        paintedIcons.add(icon);
      }
    } else {
      icon.paintIcon(component, g, x, y);
    }
  }

  /**
   * @return Returns true if all children are instances of HotSpotTreeNode.
   */
  private boolean allChildrenAreCategories() {
    int childCount = node.getChildCount();
    for (int i = 0; i < childCount; ++i) {
      if (!(node.getChildAt(i) instanceof HotSpotTreeNode)) {
        return false;
      }
    }
    return true;
  }

  private boolean shouldShowUnderlay() {
    ClassInfo classInfo = node.getClassInfo();
    // The root and nodes without class info never show the underlay.
    if (node.getParent() == null || classInfo == null) {
      return false;
    }
    ComponentType kind = classInfo.getKind();
    // For cumulated classes grouped by class, the class found by the node's method info id must be
    // of kind NONE and visible; package grouping and other kinds show nothing.
    if (kind == ComponentType.CUMULATION_CLASS) {
      GroupingMode nodeKind = getNodeKind();
      if (nodeKind == GroupingMode.CLASS) {
        ClassDataSource dataSource = getDataSource(node);
        ClassInfo filteredClassInfo = dataSource == null || node.getMethodInfo() == null ? null
            : dataSource.getClassesById().get(node.getMethodInfo().getId());
        if (filteredClassInfo == null) {
          return false;
        }
        return filteredClassInfo.getKind() == ComponentType.NONE && isVisible(filteredClassInfo);
      } else if (nodeKind == GroupingMode.PACKAGE) {
        // Packages of filtered classes are not marked.
        return false;
      }
    } else if (kind == ComponentType.NONE) {
      return isVisible(classInfo);
    }
    return false;
  }

  /**
   * Nodes of classes that the session's filters leave out of the profiling are drawn grayed; the
   * call tree nodes carry no filter state, so no node is grayed.
   */
  protected boolean isFilteredNode(Icon icon) {
    return false;
  }

  @Override
  public void writeHtml(PrintWriter out, File imageTarget) {
    String imageName = node.getIcon() instanceof UrlImageIcon ? ((UrlImageIcon) node.getIcon()).getName() : "method_16.png";
    paintedIcons.clear();
    // Dry run: null component and graphics record marks without drawing anything.
    paintIcon(null, null, 0, 0);
    // No marks means the plain icon name is used, with a white image saved for it.
    if (paintedIcons.size() == 0) {
      HtmlWriter.saveWhiteImage(imageName, imageTarget);
    } else {
      imageName = composeFileName(imageName);
      // Each composite name is rendered once per target; later nodes with the same marks reuse the
      // file.
      if (!HtmlWriter.hasImage(imageName, imageTarget)) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 16, 16);
        // The second pass paints onto a white 16×16 RGB image; with no component, drawIcon uses
        // drawImage.
        paintIcon(null, g, 0, 0);
        HtmlWriter.writeImage(image, imageName, imageTarget);
      }
    }

    HtmlWriter.writeImgTagAligned(out, imageName, 16, 16, true, "left");
    if (getSettings().isShowPercentageBar()) {
      // Write the bar
      super.writeHtml(out, imageTarget);
    }
  }

  /**
   * Inserts one '_'-prefixed part per recorded mark before the extension: "class_16.png" with the
   * gray marker becomes "class_16_g_.png". The name must contain a dot, or substring throws.
   */
  private String composeFileName(String urlString) {
    StringBuffer b = new StringBuffer();
    b.append(urlString.substring(0, urlString.lastIndexOf('.')));
    for (Object o : paintedIcons) {
      b.append('_');
      if (o instanceof UrlImageIcon) {
        UrlImageIcon u = (UrlImageIcon) o;
        String fileName = u.getName();
        b.append(fileName.substring(0, fileName.lastIndexOf('.')));
      } else if (o instanceof String) {
        String s = (String) o;
        b.append(s);
      }
    }
    b.append(".png");
    return b.toString();
  }
}
