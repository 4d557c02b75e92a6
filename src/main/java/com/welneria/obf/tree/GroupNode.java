package com.welneria.obf.tree;

import com.welneria.obf.A.I.BaseFigure;
import com.welneria.obf.A.I.BaseGraphNode;
import com.welneria.obf.A.I.Extent;
import com.welneria.obf.A.I.Figure;
import com.welneria.obf.A.I.Graph;
import com.welneria.obf.A.I.Label2;
import com.welneria.obf.A.I.LayeredRenderer;
import com.welneria.obf.A.I.RenderHintKeys;
import com.welneria.obf.A.base.Node2;
import com.welneria.obf.A.base.NodeIterator;
import com.welneria.obf.A.geom.Point2;
import com.welneria.obf.A.io.ConfigurationException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A group node for use with an area index, with a specialized renderer for
 * groups.
 */
public class GroupNode extends BaseFigure implements B, GroupSettings,
                                                     Extent {
    /**
     * Default closed state icon.
     */
    public static final Icon DEFAULT_CLOSED_ICON;

    /**
     * Default opened state icon.
     */
    public static final Icon DEFAULT_OPEN_ICON;

    static Class groupingClass;

    static {
        // The icons are looked up relative to the class com.welneria.obf.A.I.A.B, so the gif resources
        // must sit beside that class. If they are missing, the painted 16 by 16 boxes with a plus
        // or minus sign are used.
        Class clazz = (groupingClass == null) ? (groupingClass =
                classForName("com.welneria.obf.A.I.A.B"))
                : groupingClass;

        Icon closedIcon = null;
        Icon openIcon = null;

        try {
            closedIcon =
                    new ImageIcon(clazz.getResource("resource/default_closed_group_icon.gif"));
            openIcon =
                    new ImageIcon(clazz.getResource("resource/default_open_group_icon.gif"));
        } catch (Exception e) {
            // painted icons are used below instead
        }

        if (closedIcon == null) {
            closedIcon = new Icon() {
                                 public void paintIcon(Component comp,
                                                       Graphics g, int x,
                                                       int y) {
                                     Color old = g.getColor();
                                     g.setColor(Color.white);
                                     g.fillRect(x + 1, y + 1, 14, 14);
                                     g.setColor(Color.black);
                                     g.drawLine(x + 8, y + 4, x + 8, y + 12);
                                     g.drawLine(x + 4, y + 8, x + 12, y + 8);
                                     g.drawRect(x + 1, y + 1, 14, 14);
                                     g.setColor(old);
                                 }

                                 public int getIconWidth() {
                                     return 16;
                                 }

                                 public int getIconHeight() {
                                     return 16;
                                 }
                             };
        }

        if (openIcon == null) {
            openIcon = new Icon() {
                           public void paintIcon(Component comp,
                                                 Graphics g, int x, int y) {
                               Color old = g.getColor();
                               g.setColor(Color.white);
                               g.fillRect(x + 1, y + 1, 14, 14);
                               g.setColor(Color.black);
                               g.drawLine(x + 4, y + 8, x + 12, y + 8);
                               g.drawRect(x + 1, y + 1, 14, 14);
                               g.setColor(old);
                           }

                           public int getIconWidth() {
                               return 16;
                           }

                           public int getIconHeight() {
                               return 16;
                           }
                       };
        }

        DEFAULT_CLOSED_ICON = closedIcon;
        DEFAULT_OPEN_ICON = openIcon;
    }

    private Icon closedIcon;
    private Icon openIcon;
    private boolean collapsed = false;
    private double expandedWidth = 100;
    private double expandedHeight = 80;
    private boolean fitContent = true;
    private boolean usePreferredSize;

    private double marginTop = 15;
    private double marginBottom = 15;
    private double marginLeft = 15;
    private double marginRight = 15;

    private double paddingTop = 0;
    private double paddingBottom = 0;
    private double paddingLeft = 0;
    private double paddingRight = 0;

    private Label2 indicator;

    private boolean showIndicator = false;
    private boolean tintEnabled = true;
    private boolean layoutDirty;

    /**
     * Constructor.
     */
    public GroupNode() {
        initDefaults();
    }

    /**
     * Constructor.
     * @param source figure from which to derive visual properties
     */
    public GroupNode(Figure source) {
        super(source);

        // This constructor does not call initDefaults, so the label defaults are set only by the
        // no-argument constructor.
        if (source instanceof GroupSettings) {
            copyFrom((GroupSettings) source);
        } else {
            closedIcon = DEFAULT_CLOSED_ICON;
            openIcon = DEFAULT_OPEN_ICON;
        }
    }

    /**
     * Copies the group settings of another instance.
     * @param source the settings to copy
     */
    private void copyFrom(GroupSettings source) {
        // A full copy is made only from another GroupNode; any other GroupSettings gives just its
        // collapsed state, margin and padding.
        if (source instanceof GroupNode) {
            GroupNode group = (GroupNode) source;
            expandedWidth = group.expandedWidth;
            expandedHeight = group.expandedHeight;
            closedIcon = group.closedIcon;
            openIcon = group.openIcon;
            collapsed = group.collapsed;
            indicator = group.indicator;
            marginTop = group.marginTop;
            marginBottom = group.marginBottom;
            marginLeft = group.marginLeft;
            marginRight = group.marginRight;
            paddingLeft = group.paddingLeft;
            paddingTop = group.paddingTop;
            paddingBottom = group.paddingBottom;
            paddingRight = group.paddingRight;
            showIndicator = group.showIndicator;
            tintEnabled = group.tintEnabled;
            usePreferredSize=group.usePreferredSize;
        } else {
            collapsed = source.isShowIcon();

            Insets margin = source.getMargin();
            marginTop = margin.top;
            marginBottom = margin.bottom;
            marginLeft = margin.left;
            marginRight = margin.right;

            Insets padding = source.getPaddingInsets();
            paddingTop = padding.top;
            paddingBottom = padding.bottom;
            paddingLeft = padding.left;
            paddingRight = padding.right;
        }

        // The indicator is cloned and reparented so that two groups never share one label whose
        // parent points at the source.
        if (indicator != null) {
            indicator = (Label2) indicator.clone();
            indicator.setParentBox(this);
        }
    }

    /**
     * Initialize default label settings and icons.
     */
    private void initDefaults() {
        Label2 label = getLabel();
        label.setPosition((byte) 102);
        label.setFontSize(16);
        label.setForeground(Color.darkGray);
        label.setBackground(Color.white);
        label.setAlignment((byte) 2);
        label.setPlacement((byte) 1);
        label.setInset(0.0);

        closedIcon = DEFAULT_CLOSED_ICON;
        openIcon = DEFAULT_OPEN_ICON;
    }

    /**
     * @see Figure#duplicate
     */
    public Figure duplicate(Figure context) {
        // When the context is a GroupSettings, the constructor has already copied its settings, so
        // only other contexts take the settings from this node.
        GroupNode dupe = new GroupNode(context);
        if (!(context instanceof GroupSettings)) {
            dupe.copyFrom(this);
        }

        return dupe;
    }

    /**
     * Compute the insets for this node.
     * @return the total insets
     */
    public Insets computeInsets() {
        double extraTop = 0;
        double extraBottom = 0;
        double extraLeft = 0;
        double extraRight = 0;

        if (getLabelCount() > 0) {
            Label2 label = getLabel();
            if (label.isEnabled()) {
                switch (label.getPosition()) {
                case 102:
                case 117:
                case 118:

                    // Label models 2 and 3 add no top or bottom space, and models 1 and 3 add no
                    // side space, so a label of such a model does not reserve room in that
                    // direction.
                    if ((label.getModelType() != 2) &&
                            (label.getModelType() != 3)) {
                        extraTop = label.getTextHeight();
                    }

                    break;
                case 101:
                case 119:
                case 120:

                    if ((label.getModelType() != 2) &&
                            (label.getModelType() != 3)) {
                        extraBottom = label.getTextHeight();
                    }

                    break;
                case 115:

                    if ((label.getModelType() != 1) &&
                            (label.getModelType() != 3)) {
                        extraLeft = label.getTextWidth();
                    }

                    break;
                case 116:

                    if ((label.getModelType() != 1) &&
                            (label.getModelType() != 3)) {
                        extraRight = label.getTextWidth();
                    }

                    break;
                }
            }
        }

        // Margins are doubles, but the sum is rounded to whole-pixel Insets here, so fractional
        // margins are lost in every inset calculation.
        return new Insets((int) Math.rint(marginTop + extraTop),
                          (int) Math.rint(marginLeft + extraLeft),
                          (int) Math.rint(marginBottom + extraBottom),
                          (int) Math.rint(marginRight + extraRight));
    }

    /**
     * {@inheritDoc}
     */
    public void applyPadding(Insets padding) {
        setPaddingInsets(padding);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isFitContent() {
        return fitContent && !collapsed && !isChildless();
    }

    /**
     * {@inheritDoc}
     */
    public void setFitContent(boolean fitContent) {
        // Only a false-to-true switch derives padding: the current bounds minus the content bounds
        // become padding, so the box does not jump when fitting resumes. For example, left 0,
        // width 200 and content right 150 give paddingRight 50.
        if (!this.fitContent && fitContent) {
            if (!collapsed && !isChildless()) {
                Rectangle2D bounds = computeOuterBounds();
                double right = bounds.getX() + bounds.getWidth();
                double bottom = bounds.getY() + bounds.getHeight();

                paddingRight = (left + width > right) ? (left + width - right)
                                                      : 0;
                paddingTop = (top < bounds.getY()) ? (bounds.getY() - top) : 0;
                paddingBottom = (top + height > bottom)
                                ? (top + height - bottom) : 0;
                paddingLeft = (left < bounds.getX()) ? (bounds.getX() - left)
                                                     : 0;
            }

            this.fitContent = fitContent;

            // This relayout runs after the flag is set, because updateLayout returns early while
            // fitContent is false.
            updateLayout();
        } else {
            this.fitContent = fitContent;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Rectangle2D getLayoutBounds() {
        return computeOuterBounds();
    }

    /**
     * {@inheritDoc}
     */
    public void invalidateLayout() {
        updateLayout();
    }

    /**
     * Sets the margin for this item.
     * @param margin Insets representing the margins
     */
    public void setMargin(Insets margin) {
        marginBottom = margin.bottom;
        marginTop = margin.top;
        marginLeft = margin.left;
        marginRight = margin.right;

        updateLayout();
    }

    /**
     * Gets the margin for this item.
     * @return the margin insets
     */
    public Insets getMargin() {
        return new Insets((int) Math.rint(marginTop),
                          (int) Math.rint(marginLeft),
                          (int) Math.rint(marginBottom),
                          (int) Math.rint(marginRight));
    }

    /**
     * Sets padding for this group.
     * @param padding the new padding
     */
    public void setPaddingInsets(Insets padding) {
        paddingTop = padding.top;
        paddingBottom = padding.bottom;
        paddingRight = padding.right;
        paddingLeft = padding.left;

        updateLayout();
    }

    /**
     * Get the padding for the group.
     * @return padding for the group
     */
    public Insets getPaddingInsets() {
        return new Insets((int) Math.rint(paddingTop),
                          (int) Math.rint(paddingLeft),
                          (int) Math.rint(paddingBottom),
                          (int) Math.rint(paddingRight));
    }

    /**
     * Sets the icon to be shown when the group is collapsed.
     * @param icon The collapsed icon.
     * @see GroupNode#setOpenIcon
     */
    public void setClosedIcon(Icon icon) {
        closedIcon = icon;

        if (collapsed) {
            getIndicator().setIcon(closedIcon);
        }
    }

    /**
     * Sets the icon to be shown when the group is expanded.
     * @param icon The expanded icon.
     * @see GroupNode#setClosedIcon
     */
    public void setOpenIcon(Icon icon) {
        openIcon = icon;

        if (!collapsed) {
            getIndicator().setIcon(openIcon);
        }
    }

    /**
     * Sets the collapsed state and the matching indicator icon.
     * @param showAsCollapsed if true, the group is collapsed
     */
    public void setShowIcon(boolean showAsCollapsed) {
        // The icon is always updated, even when the state does not change, so an indicator created
        // lazily still gets the right icon.
        getIndicator().setIcon(showAsCollapsed ? closedIcon : openIcon);

        if (collapsed != showAsCollapsed) {
            collapsed = showAsCollapsed;

            if (!showAsCollapsed) {
                // The size is recorded before relayout so that the next collapse restores this
                // size, not the fitted size that updateLayout is about to compute.
                expandedWidth = width;
                expandedHeight = height;

                markLayoutDirty();
                updateLayout();
            } else {
                // On collapse, the stored expanded size is raised to the minimum from getMin,
                // which for a collapsed group without preferred sizing is 1 by 1, and the node
                // takes that size at its current top left corner.
                Extent minSize = asEdge();
                if (minSize != null) {
                    double minWidth = minSize.getMin().getX();
                    double minHeight = minSize.getMin().getY();

                    if (expandedWidth < minWidth) {
                        expandedWidth = minWidth;
                    }

                    if (expandedHeight < minHeight) {
                        expandedHeight = minHeight;
                    }
                }

                super.setBounds(left, top, expandedWidth, expandedHeight);
            }
        }
    }

    /**
     * Is the group collapsed?
     * @return true if the group is collapsed
     */
    public boolean isShowIcon() {
        return collapsed;
    }

    /**
     * Set flag to indicate that an image of the children should be rendered.
     * @param showIndicator if true a scaled image of the children is
     *        painted while the group is collapsed
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    /**
     * Flag to indicate that an image of the children should be rendered.
     * @return if true a scaled image of the children is painted while the
     *         group is collapsed
     */
    public boolean isShowIndicator() {
        return showIndicator;
    }

    /**
     * @see Figure#paintBox
     */
    public void paintBox(Graphics2D g) {
        // Painting and all geometry getters first run any pending layout, so callers always see
        // bounds that fit the current children.
        if (layoutDirty) {
            updateLayout();
        }

        super.paintBox(g);
    }

    /**
     * Paint the shape contents.
     * @param g graphics to paint on
     */
    protected void paintContent(Graphics2D g) {
        if (isLayoutDirty()) {
            updateLayout();
        }

        AreaIndex tree = getTree();
        if (tree != null) {
            Color baseBackground = getBackgroundColor();
            if (baseBackground != null && tintEnabled) {
                Color tintedBackground = baseBackground;

                int depth = tree.depthOf(getDiagram());

                if (depth > 0) {
                    tintedBackground =
                            new Color(Math.max(baseBackground.getRed() -
                                               (20 * depth), 0),
                                      Math.max(baseBackground.getGreen() -
                                               (20 * depth), 0),
                                      Math.max(baseBackground.getBlue() -
                                               (20 * depth), 0),
                                      baseBackground.getAlpha());
                }

                // The background is tinted only for the duration of the base paint and then
                // restored, so the stored color never builds up tint over repeated paints. For
                // example, at depth 2 a color of (200, 200, 200) is painted as (160, 160, 160),
                // and each channel stops at 0.
                setBackgroundColor(tintedBackground);
                paintContentBase(g);
                setBackgroundColor(baseBackground);
            } else {
                paintContentBase(g);
            }

            if (isShowIcon() && isShowIndicator()) {
                paintIndicator(g);
            }

            // The indicator text is painted here as well as in paintLabels, where that happens
            // only while expanded, so a collapsed group still shows its toggle.
            getIndicator().paintText(g);
        } else {
            paintContentBase(g);
        }
    }

    /**
     * Paints the base contents of this node.
     * @param g the rendering context to use
     */
    protected void paintContentBase(Graphics2D g) {
        super.paintContent(g);
    }

    /**
     * Paint label.
     * @see Figure#paintLabels(Graphics2D)
     */
    public void paintLabels(Graphics2D g) {
        super.paintLabels(g);

        if (!collapsed) {
            getIndicator().paintText(g);
        }
    }

    /**
     * Set enable state for background tints.
     * @param tintEnabled whether a tint should be applied to grouping node
     *        backgrounds
     */
    public void setTintEnabled(boolean tintEnabled) {
        this.tintEnabled = tintEnabled;
    }

    /**
     * Get enable state for background tints.
     * @return whether a tint is applied to grouping node backgrounds
     */
    public boolean isTintEnabled() {
        return tintEnabled;
    }

    /**
     * Set the label used as a 'toggle widget'. The label's icon property
     * supplies the graphic for the widget.
     * @param indicator the new label to display
     */
    public void setIndicator(Label2 indicator) {
        this.indicator = indicator;
        indicator.setParentBox(this);
    }

    /**
     * Lazily get toggle widget.
     * @return the current toggle widget
     */
    public Label2 getIndicator() {
        // The indicator is created on first use and placed with label position 117, which is one
        // of the positions computeInsets treats as top space.
        if (indicator == null) {
            indicator = new Label2();
            indicator.setPosition((byte) 117);
            indicator.setInset(1.0);
            indicator.setParentBox(this);
        }

        return indicator;
    }

    /**
     * Return bounding rectangle.
     * @return the bounds of this node
     */
    public Rectangle2D.Double getBounds() {
        if (layoutDirty) {
            updateLayout();
        }

        return super.getBounds();
    }

    /**
     * Determine if this group contains any children.
     * @return true if this groups contains no visual children.
     */
    private boolean isChildless() {
        AreaIndex tree = getTree();
        if (tree == null) {
            return true;
        }

        NodeIterator cursor = tree.childrenOf(getDiagram());

        return !cursor.hasNext();
    }

    /**
     * Resize and move this group to enclose its children.
     */
    protected void updateLayout() {
        if (!fitContent) {
            return;
        }
        // A collapsed or empty group keeps its bounds as they are, unless preferred sizing
        // applies, in which case it still grows to fit its label.
        if(!usePreferredSize && (collapsed || isChildless())){
            return;
        }

        // The node is sized and moved to the bare content bounds before the minimum and preferred
        // sizes are applied, and layoutDirty is cleared here so that any getter called during
        // asEdge or computeContentSize does not start this method again.
        Rectangle2D displayBounds = computeInnerBounds();
        setSize(displayBounds.getWidth(), displayBounds.getHeight());
        moveTo(displayBounds.getX(), displayBounds.getY());

        layoutDirty = false;

        // The minimum size only grows width and height; x and y stay at the content origin, so
        // extra space always appears on the right and bottom.
        Extent minBounds = asEdge();
        if (minBounds != null) {
            displayBounds.setFrame(displayBounds.getX(),
                                   displayBounds.getY(),
                                   Math.max(displayBounds.getWidth(),
                                            minBounds.getMin().getX()),
                                   Math.max(displayBounds.getHeight(),
                                            minBounds.getMin().getY()));
        }

        if (usePreferredSize) {
            Dimension2D desiredSize = computeContentSize();
            displayBounds.setFrame(displayBounds.getX(), displayBounds.getY(),
                                   Math.max(displayBounds.getWidth(),
                                            desiredSize.getWidth()),
                                   Math.max(displayBounds.getHeight(),
                                            desiredSize.getHeight()));
        }

        setSize(displayBounds.getWidth(), displayBounds.getHeight());
        moveTo(displayBounds.getX(), displayBounds.getY());

        layoutDirty = false;
    }

    /**
     * Compute bounds for this group as a whole - i.e., the bounds of the
     * children enlarged by the insets.
     * @return the the amount of space needed by this group
     */
    protected Rectangle2D computeOuterBounds() {
        Insets insets = computeInsets();
        if (collapsed || isChildless()) {
            return new Rectangle2D.Double(left, top,
                                          insets.left + insets.right,
                                          insets.top + insets.bottom);
        }

        Rectangle2D displayBounds = computeChildBounds();
        displayBounds.setFrame(displayBounds.getX() - insets.left,
                               displayBounds.getY() - insets.top,
                               displayBounds.getWidth() + insets.left +
                               insets.right,
                               displayBounds.getHeight() + insets.top +
                               insets.bottom);

        return displayBounds;
    }

    /**
     * Compute the display bounds of this group, which are the outer bounds
     * enlarged by the padding.
     * @return the the amount of space needed by this group
     */
    protected Rectangle2D computeInnerBounds() {
        if (collapsed || isChildless()) {
            return new Rectangle2D.Double(left, top, width, height);
        }

        Rectangle2D displayBounds = computeOuterBounds();
        displayBounds.setFrame(displayBounds.getX() - paddingLeft,
                               displayBounds.getY() - paddingTop,
                               displayBounds.getWidth() + paddingLeft +
                               paddingRight,
                               displayBounds.getHeight() + paddingTop +
                               paddingBottom);

        return displayBounds;
    }

    /**
     * This methods finds the extremes of the bounds of this node's children.
     * @return the bounds of the all children of this nodes
     */
    protected Rectangle2D computeChildBounds() {
        // The -1 sized rectangle is the empty seed for expandBounds; with no children or no tree
        // it is returned as is.
        Rectangle2D.Double bounds = new Rectangle2D.Double(-1, -1, -1, -1);
        AreaIndex tree = getTree();
        if (tree != null) {
            Node2 node = getDiagram();
            Graph graph = (Graph) node.getGraph();

            if (tree.hasChildren(node)) {
                NodeIterator cursor = tree.childrenOf(node);
                while (cursor.hasNext()) {
                    Figure realizer = graph.nodeRealizerOf(cursor.current());
                    realizer.expandBounds(bounds);

                    cursor.advance();
                }
            }
        }

        return bounds;
    }

    /**
     * Get the AreaIndex tree structure.
     * @return the area index of this node's graph, or null if the node is
     *   not in a graph
     */
    protected AreaIndex getTree() {
        Node2 node = getDiagram();
        if (node == null) {
            return null;
        }

        return AreaIndex.forGraph(node.getGraph());
    }

    /**
     * Are we dirty?
     * @return true if we are dirty
     */
    protected boolean isLayoutDirty() {
        return layoutDirty;
    }

    /**
     * Marks this node as needing to be laid out.
     */
    protected void markLayoutDirty() {
        layoutDirty = true;
    }

    /**
     * Paint image of child nodes in background for collapsed group.
     * @param g rendering context to paint with
     */
    protected void paintIndicator(Graphics2D g) {
        AreaIndex tree = getTree();
        if (tree == null) {
            return;
        }

        Node2 diagram = getDiagram();
        if ((diagram == null) || !tree.isGroup(diagram)) {
            return;
        }

        Graph subgraph = (Graph) tree.subgraphOf(diagram);

        double innerHeight = getHeight() - marginTop - marginBottom;
        double innerWidth = getWidth() - marginLeft - marginRight;
        double innerX = getLeft() + marginLeft + (0.5 * innerWidth);
        double innerY = getTop() + marginTop + (0.5 * innerHeight);

        if (getLabelCount() > 0) {
            Label2 label = getLabel();
            if (label.isEnabled()) {
                switch (label.getPlacement()) {
                case 1:

                    switch (label.getPosition()) {
                    case 101:
                    case 119:
                    case 120:
                        innerHeight -= label.getTextHeight();
                        innerY -= label.getTextHeight() / 2.0;

                        break;
                    case 102:
                    case 117:
                    case 118:
                        innerHeight -= label.getTextHeight();
                        innerY += label.getTextHeight() / 2.0;

                        break;
                    case 116:
                        innerWidth -= label.getTextWidth();
                        innerX -= label.getTextWidth() / 2.0;

                        break;
                    case 115:
                        innerWidth -= label.getTextWidth();
                        innerX += label.getTextWidth() / 2.0;

                        break;
                    default:
                        break;
                    }

                    break;
                }
            }
        }

        // A space of 5 or less on either side after subtracting the margins and the label leaves
        // too little room for a thumbnail, so nothing is painted.
        if ((innerWidth <= 5) || (innerHeight <= 5)) {
            return;
        }

        Object area = null;
        double outerSX = 1.0;
        double innerSX = 1.0;
        double scale = 1.0;

        AffineTransform oldTransform = g.getTransform();
        g.translate(innerX, innerY);

        Rectangle extent = subgraph.getBounds2();
        // A uniform scale fits the whole subgraph into the inner area, and it is centered on the
        // subgraph's center. Multiplying by the existing scale gives the effective on-screen zoom
        // that is compared with the rendering hint.
        scale =
                Math.min(innerWidth / extent.getWidth(),
                               innerHeight / extent.getHeight());
        g.scale(scale, scale);
        g.translate(-extent.getCenterX(), -extent.getCenterY());

        scale *= oldTransform.getScaleX();

        Double level =
                (Double) g.getRenderingHint(RenderHintKeys.doubleKey);
        LayeredRenderer delegate = new LayeredRenderer();

        // Above the hint level the subgraph is painted normally, between a quarter of the level
        // and the level it is painted inverted, and below that nothing is painted. Without a hint
        // it is always painted.
        if ((level == null) || (scale > level.doubleValue())) {
            delegate.paint(g, subgraph);
        } else if ((4 * scale) > level.doubleValue()) {
            delegate.paintInverse(g, subgraph);
        }

        g.setTransform(oldTransform);
    }

    /**
     * Get top Y coordinate.
     * @return top Y position
     */
    public double getTop() {
        if (layoutDirty) {
            updateLayout();
        }

        return super.getTop();
    }

    /**
     * @see BaseFigure#getCenterX
     */
    public double getCenterX() {
        if (layoutDirty) {
            updateLayout();
        }

        return super.getCenterX();
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(double x, double y) {
        if (layoutDirty) {
            updateLayout();
        }

        return super.contains(x, y);
    }

    /**
     * @see BaseFigure#getHeight
     */
    public double getHeight() {
        if (layoutDirty) {
            updateLayout();
        }

        return super.getHeight();
    }

    /**
     * Get left X coordinate.
     * @return left X position
     */
    public double getLeft() {
        if (layoutDirty) {
            updateLayout();
        }

        return super.getLeft();
    }

    /**
     * @see BaseFigure#findBoundaryPoint
     */
    public boolean findBoundaryPoint(double x1, double y1, double x2, double y2,
                                     Point2D result) {
        if (layoutDirty) {
            updateLayout();
        }

        return super.findBoundaryPoint(x1, y1, x2, y2, result);
    }

    /**
     * Get width.
     * @return width
     */
    public double getWidth() {
        if (layoutDirty) {
            updateLayout();
        }

        return super.getWidth();
    }

    /**
     * Get center Y coordinate.
     * @return center Y position
     */
    public double getCenterY() {
        if (layoutDirty) {
            updateLayout();
        }

        return super.getCenterY();
    }

    /**
     * {@inheritDoc}
     */
    public Point2 getMin() {
        Point2 minSize;
        Insets insets = computeInsets();

        double fixedWidth = (insets.left + insets.right);
        double fixedHeight = (insets.top + insets.bottom);

        if (isUsePreferredSize()) {
            Dimension2D desiredSize = computeContentSize();
            minSize = new Point2(Math.max(fixedWidth,
                                                desiredSize.getWidth()),
                                       Math.max(fixedHeight,
                                                desiredSize.getHeight()));
        } else if (collapsed) {
            // A collapsed group without preferred sizing may shrink down to 1 by 1, because its
            // insets do not apply.
            minSize = new Point2(1, 1);
        } else {
            minSize = new Point2(fixedWidth, fixedHeight);
        }

        return minSize;
    }

    /**
     * {@inheritDoc}
     */
    public Point2 getMax() {
        return new Point2(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Compute preferred size of this group - which is essentially the size of
     * the label and the indicator associated with this group
     * @return The size the label indicates is desired.
     */
    protected Dimension2D computeContentSize() {
        Dimension size = new Dimension();

        if (getLabelCount() > 0) {
            Label2 label = getLabel();
            byte sizeModel = label.getModelType();
            double labelWidth;
            double labelHeight;

            if (sizeModel == 4) {
                labelWidth = label.getContentWidth();
                labelHeight = label.getContentHeight();
            } else if (sizeModel == 0) {
                labelWidth = label.getContentWidth();
                labelHeight = label.getContentHeight();
            } else {
                // measure with size model 0, then restore model and size
                double oldWidth = label.getContentWidth();
                double oldHeight = label.getContentHeight();
                label.setSizeModel((byte) 0);
                label.measure();

                labelWidth = label.getContentWidth();
                labelHeight = label.getContentHeight();

                label.setSizeModel(sizeModel);
                label.setContentSize(oldWidth, oldHeight);
            }

            double indicatorWidth = 0;
            double indicatorHeight = 0;

            Label2 indicator = getIndicator();
            if (indicator != null) {
                indicatorWidth = indicator.getTextWidth();
                indicatorHeight = indicator.getTextHeight();
            }

            // The label and the indicator sit side by side: their widths add and the larger height
            // is used. With no labels the size is 0 by 0.
            size.setSize(labelWidth + +indicatorWidth,
                         Math.max(labelHeight, indicatorHeight));
        }

        return size;
    }

    /**
     * Marks the layout dirty when a label that determines the size changes.
     * @param label the label that has change
     */
    protected void onLabelChanged(Label2 label) {
        // size depends on label
        if (usePreferredSize && (label == getLabel() ||
                label == getIndicator())) {
            markLayoutDirty();
        }
    }

    /**
     * Whether Rectangle2D defined by <b>{x, y, w, h}</b> intersects this
     * node.
     * @param x x value of test rectangle
     * @param y y value of test rectangle
     * @param w width of test rectangle
     * @param h height of test rectangle
     * @return true if this node intersects with the test rectangle
     */
    public boolean intersects(double x, double y, double w, double h) {
        // Whenever the group is expanded, hit testing forces a full layout, so the tested bounds
        // follow moved children even if nobody marked the node dirty.
        if (!isShowIcon()) {
            layoutDirty = true;
        }

        if (layoutDirty) {
            updateLayout();
        }

        return super.intersects(x, y, w, h);
    }

    /**
     * Expands <CODE>bounds</CODE> so that it covers this node's bounds as
     * well.
     * @param bounds Rectangle2D expanded
     */
    public void expandBounds(Rectangle2D bounds) {
        // This forces a relayout while expanded, like intersects, so that a parent group's
        // computeChildBounds sees current bounds; this is also how layout spreads up through
        // nested groups.
        if (!isShowIcon()) {
            layoutDirty = true;
        }

        if (layoutDirty) {
            updateLayout();
        }

        super.expandBounds(bounds);
    }

    /**
     * @see Figure#getEdgePoint
     */
    public boolean getEdgePoint(double x1, double y1, double x2, double y2,
                                Point2D result) {
        if (layoutDirty) {
            updateLayout();
        }

        return super.getEdgePoint(x1, y1, x2, y2, result);
    }

    /**
     * @see BaseFigure#writeState
     */
    public void writeState(ObjectOutputStream oo) throws IOException {
        // The version byte goes first and readState switches on it, so any change to the field
        // order below needs a new version number and a matching case there; versions 0 to 2 are
        // only ever read, never written.
        oo.writeByte(3); // version
        super.writeState(oo);

        // While collapsed, the current width and height are written in the expanded-size slots, so
        // a reader always gets back a size it can reopen to.
        if (isShowIcon()) {
            oo.writeDouble(width);
            oo.writeDouble(height);
        } else {
            oo.writeDouble(expandedWidth);
            oo.writeDouble(expandedHeight);
        }

        oo.writeObject(openIcon);
        oo.writeObject(closedIcon);
        oo.writeBoolean(collapsed);

        oo.writeBoolean(showIndicator);

        oo.writeDouble(marginTop);
        oo.writeDouble(marginBottom);
        oo.writeDouble(marginLeft);
        oo.writeDouble(marginRight);

        oo.writeDouble(paddingTop);
        oo.writeDouble(paddingBottom);
        oo.writeDouble(paddingLeft);
        oo.writeDouble(paddingRight);
        oo.writeBoolean(tintEnabled);
        oo.writeBoolean(usePreferredSize);
    }

    /**
     * @see BaseFigure#readState
     */
    public void readState(ObjectInputStream oi)
            throws IOException, ClassNotFoundException {
        byte version = oi.readByte();
        super.readState(oi);

        boolean isCollapsed;

        // Each case reads a prefix of the version 3 layout in the same order, so a field can only
        // be appended; reordering one breaks every older stream.
        switch (version) {
        case 0:
            // Versions 0 and 1 leave tintEnabled and usePreferredSize at their current values, and
            // version 0 also leaves margin and padding unchanged.
            expandedWidth = oi.readDouble();
            expandedHeight = oi.readDouble();

            openIcon = (Icon) oi.readObject();
            closedIcon = (Icon) oi.readObject();
            collapsed = oi.readBoolean();

            showIndicator = oi.readBoolean();
            break;
        case 1:
            expandedWidth = oi.readDouble();
            expandedHeight = oi.readDouble();

            openIcon = (Icon) oi.readObject();
            closedIcon = (Icon) oi.readObject();
            collapsed = oi.readBoolean();

            showIndicator = oi.readBoolean();

            marginTop = oi.readDouble();
            marginBottom = oi.readDouble();
            marginLeft = oi.readDouble();
            marginRight = oi.readDouble();

            paddingTop = oi.readDouble();
            paddingBottom = oi.readDouble();
            paddingLeft = oi.readDouble();
            paddingRight = oi.readDouble();
            break;
        case 2:
            expandedWidth = oi.readDouble();
            expandedHeight = oi.readDouble();

            openIcon = (Icon) oi.readObject();
            closedIcon = (Icon) oi.readObject();
            isCollapsed = oi.readBoolean();

            showIndicator = oi.readBoolean();

            marginTop = oi.readDouble();
            marginBottom = oi.readDouble();
            marginLeft = oi.readDouble();
            marginRight = oi.readDouble();

            paddingTop = oi.readDouble();
            paddingBottom = oi.readDouble();
            paddingLeft = oi.readDouble();
            paddingRight = oi.readDouble();

            tintEnabled = oi.readBoolean();

            // The state goes through setShowIcon and is not assigned directly, so the indicator
            // icon and the bounds match it; versions 0 and 1 assign collapsed directly and skip
            // that step.
            setShowIcon(isCollapsed);
            break;
        case 3:
            expandedWidth = oi.readDouble();
            expandedHeight = oi.readDouble();

            openIcon = (Icon) oi.readObject();
            closedIcon = (Icon) oi.readObject();
            isCollapsed = oi.readBoolean();

            showIndicator = oi.readBoolean();

            marginTop = oi.readDouble();
            marginBottom = oi.readDouble();
            marginLeft = oi.readDouble();
            marginRight = oi.readDouble();

            paddingTop = oi.readDouble();
            paddingBottom = oi.readDouble();
            paddingLeft = oi.readDouble();
            paddingRight = oi.readDouble();

            tintEnabled = oi.readBoolean();
            usePreferredSize = oi.readBoolean();

            setShowIcon(isCollapsed);
            break;
        default:
            // An unknown version stops here before any group field is read, leaving the fields as
            // they were before this call.
            throw new ConfigurationException((byte) 3, version);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setSize(double width, double height) {
        super.setSize(width, height);
        if (indicator != null) {
            indicator.invalidate();
        }
    }

    /**
     * When true, layout and getMin also honor the combined size of the label and the indicator,
     * including while the group is collapsed or has no children.
     */
    public boolean isUsePreferredSize() {
        return usePreferredSize;
    }

    /**
     * Sets whether this group is sized to be at least as large as its label.
     * @param usePreferredSize true to take the label size into account
     */
    public void setUsePreferredSize(boolean usePreferredSize) {
        this.usePreferredSize = usePreferredSize;
        // This only marks the node dirty, and the resize happens on the next geometry access or
        // paint.
        markLayoutDirty();
    }

    /**
     * Updates the collapsed state of group figures on model events.
     */
    public static class ToggleListener implements ViewListener {
        /**
         * Was the node expanded previously?
         */
        boolean wasExpanded = true;

        /**
         * Handle model event.
         * @param event the ModelEvent to process
         */
        public void handleEvent(ModelEvent event) {
            AreaIndex tree = (AreaIndex) event.getSource();

            // Event type 6 records the expansion state before the change, and type 4 then acts on
            // it. This relies on the two events arriving in that order for the same node.
            if (event.getType() == 6) {
                wasExpanded = tree.isExpanded((Node2) event.getData());
            } else if (event.getType() == 4) {
                Node2 node = (Node2) event.getData();
                Graph graph = (Graph) node.getGraph();
                Figure realizer = graph.nodeRealizerOf(node);

                if (!tree.isExpanded(node)) {
                    Object child = null;

                    if (realizer instanceof GroupSettings) {
                        ((GroupSettings) realizer).setShowIcon(tree.isGroup(node));
                    } else if (realizer instanceof BaseGraphNode) {
                        BaseGraphNode groupedNode = (BaseGraphNode) realizer;
                        // Child 0 of the switching node is shown for a node with children and
                        // child 1 for one without. When the node was collapsed before, the shown
                        // child is moved to child 0's corner so that the view does not jump.
                        if (tree.hasChildren(node)) {
                            Figure collapsed = groupedNode.getChild(0);
                            groupedNode.showChild(collapsed);

                            if (collapsed instanceof GroupSettings) {
                                ((GroupSettings) collapsed).setShowIcon(false);
                            }
                        } else {
                            Figure uncollapsed = groupedNode.getChild(1);
                            groupedNode.showChild(uncollapsed);

                            if (!wasExpanded) {
                                uncollapsed.moveTo(groupedNode.getChild(0)
                                                   .getLeft(),
                                                   groupedNode.getChild(0)
                                                   .getTop());
                            }

                            if (uncollapsed instanceof GroupSettings) {
                                ((GroupSettings) uncollapsed).setShowIcon(true);
                            }
                        }
                    }
                }
            }
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into an Error so that the static initializer can use this
            // without a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
