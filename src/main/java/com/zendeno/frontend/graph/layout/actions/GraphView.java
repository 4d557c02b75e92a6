package com.zendeno.frontend.graph.layout.actions;

import com.app.ui.menu.MenuBuilder;
import com.welneria.graph.view.Figure;
import com.welneria.graph.view.Graph2DView;
import com.welneria.obf.A.I.SB;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeCursor;
import com.welneria.obf.graph.view.Context;
import com.welneria.obf.graph.view.Graph;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.heapwalker.references4.ExpandCollapseRenderer;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.views.actions.ExportViewAction;
import com.zendeno.frontend.views.card.AbstractCardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Card of a view that shows a graph: nodes and edges laid out by one of the graph layouts, with
 * zooming, node selection, tool tips, a popup menu and an HTML export of the graph image. The
 * view that hosts the card exports it when it is an AbstractGraphExporter.
 */
public abstract class GraphView<W extends FrontendView> extends AbstractCardPanel<W> implements MouseWheelListener {
    /**
     * Layout numbers start at 1. LayoutTypeAction indexes its NAMES and ICONS arrays by them and
     * leaves index 0 unused.
     */
    public static final int LAYOUT_HIERARCHIC = 1;
    public static final int LAYOUT_CIRCULAR = 2;
    public static final int LAYOUT_ORTHOGONAL = 3;
    public static final int LAYOUT_RADIAL = 4;

    private static final Color NODE_COLOR = new Color(255, 255, 204);
    /**
     * This is space in graph units. The export adds it on every side of the image, and styled
     * nodes add all of it to the label width and half of it to the label height.
     */
    private static final int NODE_PADDING = 10;

    protected Graph2DView graphComponent;
    private int graphType;
    private int layoutStyle = LAYOUT_HIERARCHIC;
    private JPopupMenu menu;
    private JComponent toolbar;
    private ExportViewAction exporter;
    private boolean expandOnClick;
    /**
     * While this is true, select ignores every change, including a reset to null.
     */
    private boolean locked;
    /**
     * When this is false, presses neither select nor open the popup. Background double-clicks and
     * hover tool tips still work.
     */
    private boolean interactive = true;
    private boolean selectionActive = true;
    private Node2 selectedElement;

    public GraphView(DockableView<W> view, int graphType) {
        super(view);
        this.graphType = graphType;
        setLayout(new BorderLayout());
        graphComponent = new Graph2DView();
        add(graphComponent, BorderLayout.CENTER);
        installListeners();
    }

    public int getGraphType() {
        return graphType;
    }

    public DockableView<W> getOwnerView() {
        return getView();
    }

    public Graph2DView getGraphComponent() {
        return graphComponent;
    }

    public Graph getGraph() {
        return graphComponent.getGraph();
    }

    //---hooks of the subclasses-----------------------------------------------------------------

    /**
     * Carries out a node action on the clicked node and the selected nodes.
     */
    protected abstract void applyLayoutAction(Node2 clickNode, Collection<Node2> selection, Action action);

    /**
     * Enables the actions that need a selection.
     */
    protected abstract void updateButtons(boolean selected);

    protected void onBackgroundDoubleClick() {
    }

    protected String getGraphName() {
        return "Graph";
    }

    protected String getTooltipText(Context context) {
        return null;
    }

    protected boolean isSelectionLocked() {
        return locked;
    }

    /**
     * While a popup of the graph is showing, moving the mouse does not change the hover state.
     */
    protected boolean isPopupShowing() {
        return false;
    }

    protected void onElementMouseMoved(SB context, MouseEvent e) {
    }

    public void onClose() {
    }

    /**
     * Adds the lines of the export header that describe the graph.
     */
    public void updateItems(List<ToolItem> items) {
    }

    /**
     * Writes what follows the graph image in an HTML export.
     */
    public void afterExport(PrintWriter writer, File dir) {
    }

    public void mouseWheelMoved(MouseWheelEvent evt) {
        // A wheel turn up (negative rotation) zooms in by 1.2 and a turn down zooms out by 1/1.2,
        // so one notch each way returns to the same zoom.
        setZoom(evt.getWheelRotation() < 0 ? 1.2 : 1 / 1.2);
    }

    //---menus, tool bar and export--------------------------------------------------------------

    public void setMenu(JPopupMenu menu) {
        this.menu = menu;
    }

    public void addMenu(JPopupMenu menu) {
        setMenu(menu);
    }

    public JPopupMenu getMenu() {
        return menu;
    }

    public MenuBuilder getMenuBuilder() {
        return getView().getMenuBuilder();
    }

    public void setToolbar(JComponent toolbar) {
        // The old tool bar is removed first so NORTH holds only one. Passing null just removes the
        // old one.
        if (this.toolbar != null) {
            remove(this.toolbar);
        }
        this.toolbar = toolbar;
        if (toolbar != null) {
            add(toolbar, BorderLayout.NORTH);
        }
        // Without revalidate, the added or removed tool bar would not be laid out.
        revalidate();
    }

    public JComponent getToolbar() {
        return toolbar;
    }

    /**
     * The action that exports the graph through the view that hosts it.
     */
    public ExportViewAction getExporter() {
        // The action is created once and cached. While the hosting view is not an
        // AbstractGraphExporter this returns null and tries again on the next call.
        if (exporter == null && getView() instanceof AbstractGraphExporter) {
            exporter = new ExportViewAction((AbstractGraphExporter)getView());
        }
        return exporter;
    }

    /**
     * Writes the graph as an image followed by the parts that subclasses add.
     */
    public boolean writeGraph(PrintWriter writer, File dir) {
        Rectangle bounds = getGraph().getBounds2();
        // The image is the graph bounds plus padding on both sides, so bounds of 200 x 100 give
        // 220 x 120. Math.max keeps both sizes at least 1, because BufferedImage rejects zero or
        // negative sizes.
        int width = Math.max(1, bounds == null ? 1 : bounds.width + 2 * NODE_PADDING);
        int height = Math.max(1, bounds == null ? 1 : bounds.height + 2 * NODE_PADDING);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.white);
            // A new TYPE_INT_RGB image starts black, so the background is painted white first.
            g.fillRect(0, 0, width, height);
            if (bounds != null) {
                // This moves the graph's top-left corner to (NODE_PADDING, NODE_PADDING). A bounds
                // x of -50 becomes a shift of 60.
                g.translate(NODE_PADDING - bounds.x, NODE_PADDING - bounds.y);
            }
            graphComponent.getStyle().paint(g, getGraph());
        } finally {
            g.dispose();
        }
        // The file name comes from the graph name, so "Call Graph" becomes "call_graph".
        AbstractGraphExporter.writeImage(writer, image, getGraphName().replace(' ', '_').toLowerCase(), dir);
        afterExport(writer, dir);
        // This always returns true.
        return true;
    }

    //---graph state-----------------------------------------------------------------------------

    public void setExpandOnClick(boolean expandOnClick) {
        this.expandOnClick = expandOnClick;
    }

    public boolean isExpandOnClick() {
        return expandOnClick;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setSelectionActive(boolean selectionActive) {
        this.selectionActive = selectionActive;
    }

    public int getLayoutStyleType() {
        return layoutStyle;
    }

    /**
     * Lays the graph out again with the given layout.
     */
    public void setLayoutStyle(int layoutStyle) {
        // The number is stored as given. Unknown numbers are laid out hierarchic but still
        // returned by getLayoutStyleType.
        this.layoutStyle = layoutStyle;
        refreshLayout();
    }

    /**
     * Lays out the graph with the current layout and shows all of it.
     */
    public void refreshLayout() {
        GraphLayouts.apply(getGraph(), layoutStyle);
        // Fitting comes after the layout, because the layout changes the bounds that are fitted.
        graphComponent.fitContent();
        refreshView();
    }

    public void refreshView() {
        graphComponent.updateView();
        repaint();
    }

    public void clearGraph() {
        // The selection is dropped so it cannot point at a removed node.
        selectedElement = null;
        getGraph().clear();
        // Not refreshView(): views override that to rebuild their graph, which clearing must not do.
        graphComponent.updateView();
        repaint();
    }

    public void setZoom(double factor) {
        // Zoom is relative to the current zoom, so repeated calls multiply.
        graphComponent.setZoom(graphComponent.getZoom() * factor);
        graphComponent.updateView();
    }

    public void zoomTo100() {
        graphComponent.setZoom(1.0);
        graphComponent.updateView();
    }

    public void fitContent() {
        graphComponent.fitContent();
        graphComponent.updateView();
    }

    /**
     * Gives a node the look of the nodes of this graph: a light fill and room around its label.
     */
    protected void styleNode(Figure figure) {
        figure.setFillColor(NODE_COLOR);
        expandBounds(figure);
    }

    /**
     * Makes a node big enough for its label.
     */
    protected void expandBounds(Figure figure) {
        // With a 60 x 14 label the node becomes 70 x 19, because height gets NODE_PADDING / 2,
        // which is 5 in integer division.
        figure.setSize(figure.getLabel().getWidth() + NODE_PADDING, figure.getLabel().getHeight() + NODE_PADDING / 2);
    }

    //---selection-------------------------------------------------------------------------------

    public Node2 getSelectedElement() {
        return selectedElement;
    }

    /**
     * The list holds at most one node, the single selected element, and is empty when nothing is
     * selected.
     */
    public List<Node2> getSelectedElements() {
        List<Node2> result = new ArrayList<Node2>();
        if (selectedElement != null) {
            result.add(selectedElement);
        }
        return result;
    }

    public void resetSelection() {
        select(null);
    }

    /**
     * Selects a node and shows it in the middle of the view.
     */
    public void focusNode(Node2 node) {
        select(node);
        zoomToElement(node);
    }

    public void zoomToElement(Node2 node) {
        // Null or nodes no longer in the graph are ignored.
        if (node != null && getGraph().containsNode(node)) {
            Figure figure = getGraph().nodeRealizerOf(node);
            // The view point is the top-left corner in graph units, so half the component size is
            // divided by the zoom. A view 400 pixels wide at zoom 2 puts the corner 100 units left
            // of the node's centre.
            graphComponent.setViewPoint(figure.getCenterX() - graphComponent.getWidth() / 2.0 / graphComponent.getZoom(),
                                        figure.getCenterY() - graphComponent.getHeight() / 2.0 / graphComponent.getZoom());
            refreshView();
        }
    }

    public void select(Node2 node) {
        if (isSelectionLocked() || !selectionActive) {
            return;
        }
        selectedElement = node;
        updateSelection();
    }

    public void updateSelection() {
        updateButtons(selectedElement != null);
        refreshView();
    }

    private Node2 nodeAt(int x, int y) {
        double wx = graphComponent.getWorldX(x);
        double wy = graphComponent.getWorldY(y);
        Graph graph = getGraph();
        Node2 found = null;
        // with expanding clicks, a node reaches over the "+" handles drawn centred on its sides
        int reach = expandOnClick ? ExpandCollapseRenderer.HANDLE_SIZE / 2 : 0;
        for (NodeCursor cursor = graph.nodes(); cursor.valid(); cursor.next()) {
            Node2 node = cursor.node();
            // The probe is a horizontal segment 2 * reach wide through the point. When nodes
            // overlap, the last match in cursor order wins.
            if (graph.nodeRealizerOf(node).intersects(wx - reach, wy, 2 * reach, 0)) {
                found = node;
            }
        }
        return found;
    }

    private void installListeners() {
        JComponent canvas = graphComponent.getCanvasComponent();
        canvas.addMouseWheelListener(this);
        canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                handleMouse(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Popups trigger on press on some platforms and on release on others, so both
                // handlers check isPopupTrigger. On release the selection is left unchanged.
                if (e.isPopupTrigger() && menu != null && interactive) {
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // This fires only for a left double-click that hits no node.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && nodeAt(e.getX(), e.getY()) == null) {
                    onBackgroundDoubleClick();
                }
            }
        });
        canvas.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                if (isPopupShowing()) {
                    return;
                }
                // Tool tips and hover handling get graph coordinates, not screen pixels.
                SB context = new SB(graphComponent, graphComponent.getWorldX(e.getX()), graphComponent.getWorldY(e.getY()));
                graphComponent.setToolTipText(getTooltipText(context));
                onElementMouseMoved(context, e);
            }
        });
    }

    private void handleMouse(MouseEvent e) {
        if (!interactive) {
            return;
        }
        Node2 node = nodeAt(e.getX(), e.getY());
        // A popup trigger on the background keeps the current selection so the menu can act on it.
        // Any other press selects the node under the mouse or clears the selection.
        if (node != null || !e.isPopupTrigger()) {
            select(node);
        }
        if (e.isPopupTrigger() && menu != null) {
            menu.show(e.getComponent(), e.getX(), e.getY());
        } else if (expandOnClick && node != null && SwingUtilities.isLeftMouseButton(e)) {
            // a click on the handle at a node's left or right side expands that side
            Figure figure = getGraph().nodeRealizerOf(node);
            double x = graphComponent.getWorldX(e.getX()) - figure.getX();
            // x is measured from the node's left edge. A click within HANDLE_SIZE of either edge
            // hits a handle, and a node narrower than 2 * HANDLE_SIZE can hit both.
            boolean left = x < ExpandCollapseRenderer.HANDLE_SIZE, right = x > figure.getWidth() - ExpandCollapseRenderer.HANDLE_SIZE;
            if (left || right) {
                // The press above has already selected the node, unless the selection is locked or
                // inactive.
                applyLayoutAction(node, getSelectedElements(), new BooleanFlagOptionAction(left, right));
            }
        }
    }

    /**
     * Runs a node action on the selected nodes.
     */
    public void runAction(Action action) {
        // With nothing selected, subclasses get a null click node and an empty list.
        applyLayoutAction(selectedElement, getSelectedElements(), action);
    }
}
