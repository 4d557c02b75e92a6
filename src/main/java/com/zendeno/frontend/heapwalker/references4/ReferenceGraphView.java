/*
 * Hosts the heap-walker reference graph: a side column of zoom, reference-expansion, GC-root-path,
 * highlight and layout buttons beside a card panel whose current ReferencesView card comes from a
 * ReferenceGraphController. The actions are created once in beforeBuild and the controller in
 * buildComponents. layoutComponents and addPopupItems read both, so those hooks must have run
 * first. prepareView points the shared actions at whichever graph card is current, so one toolbar
 * and one context menu serve every card. refresh turns the heap walker's path-finder settings into
 * either the empty card or a loaded instance message.
 */
package com.zendeno.frontend.heapwalker.references4;

import com.ui.widgets.ButtonUtils;
import com.app.ui.swing.PopupMenuAction;
import com.ui.widgets.ShortcutMenu;
import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.graph.layout.actions.FitContentAction;
import com.zendeno.frontend.graph.layout.actions.LayoutTypeAction;
import com.zendeno.frontend.graph.layout.actions.ZoomAction;
import com.zendeno.frontend.graph.layout.actions.ZoomTo100Action;
import com.zendeno.frontend.views.actions.ExportViewAction;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.PathFinderSettings;
import com.zendeno.frontend.allocations.view.ReferencesPanel;
import com.zendeno.frontend.references.ChronoViewHost;
import com.zendeno.frontend.heapgraph.references.HighlightShortestPathAction;
import com.zendeno.frontend.heapgraph.references.PathToGcRootAction;
import com.zendeno.frontend.heapgraph.references.ResetGraphAction;
import com.zendeno.frontend.heapgraph.references.ShowIncomingReferencesAction;
import com.zendeno.frontend.heapgraph.references.ShowOutgoingReferencesAction;
import com.zendeno.frontend.view.state.CompositeState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class ReferenceGraphView extends AbstractGraphExporter<SessionWindow> implements ChronoViewHost, LayoutTypeAction.LayoutChoiceListener
{
    private static final String VIEW_NAME = "zendeno.views.heapwalker.references.graph";
    private static final String GRAPH_NAME = "graph";
    /**
     * The icon is loaded once and shared by the side-panel layout button and the context menu's
     * Layout submenu.
     */
    public static final Icon LAYOUT_ICON = FrontendApplication.loadIcon("layouter_16.png");

    /**
     * This panel supplies the controls to enable or disable, the pager's instance id and the
     * path-finder settings, and it is handed to the controller.
     */
    private ReferencesPanel heapWalker;
    /**
     * Created in buildComponents, and nearly every delegating method dereferences it, so those
     * methods only work once the build has run.
     */
    private ReferenceGraphController graphController;
    /**
     * The action fields from here to infoPanel are created in beforeBuild, and prepareView
     * retargets all of them to the current graph except mouseHandler and the layout actions.
     */
    private ShowIncomingReferencesAction renderer;
    private ShowOutgoingReferencesAction highlighter;
    private PathToGcRootAction selector;
    private ResetGraphAction mouseHandler;
    /**
     * The four layout actions carry types 1 (hierarchical), 2 (circular), 3 (orthogonal) and 4
     * (radial), as set in beforeBuild, and findLayout matches on these.
     */
    private LayoutTypeAction hierarchicalLayoutAction;
    private LayoutTypeAction radialLayoutAction;
    private LayoutTypeAction circularLayoutAction;
    private LayoutTypeAction orthogonalLayoutAction;
    private HighlightShortestPathAction resetAction;
    private ZoomAction zoomIn;
    private ZoomAction zoomOut;
    private FitContentAction zoomControl;
    private ZoomTo100Action infoPanel;
    /**
     * Opens the layout radio menu built in beforeBuild from the side-panel button.
     */
    private PopupMenuAction layoutButton;
    /**
     * Groups the four layout radio items so only one is selected; addPopupItems reuses their
     * models.
     */
    private ButtonGroup layoutGroup;

    public ReferenceGraphView(ReferencesPanel heapWalker, HeapWalkerView hostView)
    {
        super(hostView.getParentTabs());
        // Assigned before initialize() because buildComponents passes heapWalker to the new
        // controller.
        this.heapWalker = heapWalker;
        initialize();
    }

    @Override
    public String getViewId()
    {
        return VIEW_NAME;
    }

    public ReferenceGraphController getGraphController()
    {
        return graphController;
    }

    public void onActivate()
    {
        graphController.clearPending();
    }

    @Override
    protected boolean writeBody(PrintWriter pw, File location)
    {
        return false;
    }

    /**
     * When true, the controller resets its selected card; when false, the empty card is shown
     * instead.
     */
    public void setRefreshable(boolean refreshable)
    {
        if (refreshable)
        {
            graphController.resetSelected();
        }
        else
        {
            graphController.showEmptyCard();
        }
    }

    public void setModel(CompositeState model)
    {
    }

    public void setTableModel(CompositeState state)
    {
    }


    /**
     * Controls are disabled while the graph is chosen and enabled again at the end.
     */
    public void refresh()
    {
        heapWalker.setControlsEnabled(false);
        // No card may exist yet, so the selection is switched off only on a current graph.
        if (getCurrentGraph() != null)
        {
            getCurrentGraph().setSelectionActive(false);
        }

        PathFinderSettings settings = heapWalker.getView().getHeapWalkerView().getCurrentSettings();
        // With no sources there is nothing to draw, so the empty card is shown.
        if (settings.getSources().size() == 0)
        {
            graphController.showEmptyCard();
            heapWalker.setControlsEnabled(true);
        }
        else
        {
            // The message is looked up by the pager's instance id. If none matches, nothing is
            // loaded and the current card stays as it is.
            InstanceDataMessage message = settings.findMessage(heapWalker.getPager().getInstanceId());
            if(message != null)
            {
                loadSnapshot(message);
            }
        }

        // This runs on both branches, so the controls always end up enabled again, even when the
        // empty-card branch has already done so.
        heapWalker.setControlsEnabled(true);
    }


    public void setToolbarVisible(boolean visible)
    {
        // Only true has an effect here: it re-activates selection on the current graph. false
        // changes nothing.
        if (visible)
        {
            if (getCurrentGraph() != null)
            {
                getCurrentGraph().setSelectionActive(true);
            }
        }
    }

    public void buildToolbar()
    {
    }

    public Action getToolbarAction()
    {
        return graphController.getSelectedObjectsAction();
    }

    public void setPopupMenu(JPopupMenu popupMenu)
    {
        graphController.addMenuItems(popupMenu);
    }

    public String getLabel()
    {
        return GRAPH_NAME;
    }

    public JComponent getContent()
    {
        return null;
    }

    public ShowIncomingReferencesAction getRenderer()
    {
        return renderer;
    }

    public ShowOutgoingReferencesAction getHighlighter()
    {
        return highlighter;
    }

    public PathToGcRootAction getSelector()
    {
        return selector;
    }

    public ZoomAction getZoomIn()
    {
        return zoomIn;
    }

    public ZoomAction getZoomOut()
    {
        return zoomOut;
    }

    public FitContentAction getZoomControl()
    {
        return zoomControl;
    }

    public ZoomTo100Action getInfoPanel()
    {
        return infoPanel;
    }

    public LayoutTypeAction getHierarchicalLayoutAction()
    {
        return hierarchicalLayoutAction;
    }

    public LayoutTypeAction getRadialLayoutAction()
    {
        return radialLayoutAction;
    }

    public LayoutTypeAction getOrthogonalLayoutAction()
    {
        return orthogonalLayoutAction;
    }

    public LayoutTypeAction getCircularLayoutAction()
    {
        return circularLayoutAction;
    }

    @Override
    public ExportViewAction getExportButton()
    {
        // The exporter belongs to the current card, so this returns null until a card exists.
        ReferencesView graph = getCurrentGraph();
        if (graph == null)
        {
            return null;
        }
        else
        {
            return graph.getExporter();
        }
    }

    private ReferencesView getCurrentGraph()
    {
        // This can be null before the controller has created a card, which is why refresh and
        // getExportButton check it.
        return graphController.getCurrentComponent();
    }

    private HeapItem getSelectedObject()
    {
        // onRefresh treats a null snapshot here as nothing to refresh.
        return graphController.getCurrentSnapshot();
    }



    /**
     * Searches the four layout actions by type and falls back to hierarchical. For example, type 4
     * returns the radial action, while type 7 matches none and returns hierarchicalLayoutAction.
     */
    private LayoutTypeAction findLayout(int layoutType)
    {
        LayoutTypeAction[] layouts = {hierarchicalLayoutAction, circularLayoutAction, orthogonalLayoutAction, radialLayoutAction};
        for (LayoutTypeAction layout : layouts)
        {
            if (layout.getLayoutType() == layoutType)
                return layout;
        }
        return hierarchicalLayoutAction;
    }

    /**
     * Selects the group item whose action is the same instance as layout. When nothing matches,
     * the group's selection is left unchanged.
     */
    private void selectLayout(LayoutTypeAction layout)
    {
        Enumeration elements = layoutGroup.getElements();
        while (elements.hasMoreElements())
        {
            // The cast holds because beforeBuild adds only JRadioButtonMenuItem objects to
            // layoutGroup.
            JRadioButtonMenuItem element = (JRadioButtonMenuItem) elements.nextElement();
            if (layout == element.getAction())
            {
                layoutGroup.setSelected(element.getModel(), true);
                break;
            }
        }
    }


    public HeapWalkerView getDataModel()
    {
        // onLayoutChosen assigns this HeapWalkerView to a JComponent to repaint it.
        return heapWalker.getView().getHeapWalkerView();
    }

    public ReferencesPanel getHeapWalker()
    {
        return heapWalker;
    }

    public void clearSelection()
    {
        // Requires a current graph, since getCurrentGraph() may return null.
        getCurrentGraph().setSelectionActive(false);
    }

    public ClassInfo getSettings()
    {
        // Requires a current graph, since getCurrentGraph() may return null.
        return getCurrentGraph().getSelectedClass();
    }

    public void addLeftToolbar(Box box)
    {
    }

    public void addRightToolbar(Box box)
    {
    }

    public void onClose()
    {
    }

    public void onShow()
    {
        // Passes true to the controller. setLoading(false) sends false for the end of loading.
        graphController.onStateChanged(true);
    }

    /**
     * Needs a current graph, because getCurrentGraph() is not null-checked here. The layout is stored in
     * the graph's state before the radio items are synced.
     */
    public void onLayoutChosen(LayoutTypeAction layout)
    {
        // The layout actions are not retargeted in prepareView, so the graph they affect is looked
        // up here at the moment of choice.
        ReferencesView graph = getCurrentGraph();
        // The radio items are synced before the graph is given its new style.
        selectLayout(layout);
        JComponent jComponent = getDataModel();
        // Paints the whole data-model component synchronously, before setLayoutStyle runs.
        jComponent.paintImmediately(0, 0, jComponent.getWidth(), jComponent.getHeight());
        graph.setLayoutStyle(layout.getLayoutType());
    }

    public void onZoomChanged(boolean maximumZoom)
    {
    }

    public Action getResetAction()
    {
        return resetAction;
    }

    @Override
    public void applySettings(ChartEvent settings)
    {
        // The event goes to the superclass handler first, then the controller refreshes its card.
        super.onEvent(settings);
        graphController.refresh();
    }

    public boolean isReady()
    {
        return true;
    }

    public void setLoading(boolean isLoading)
    {
        // Only the end of loading is passed on; setLoading(true) does nothing.
        if (!isLoading)
        {
            graphController.onStateChanged(false);
        }
    }

    public void loadSnapshot(InstanceDataMessage message)
    {
        graphController.showSnapshot(message);
        // The panel was built before a session was shown (its card then reads "unavailable"):
        // with an object to show, the card follows the session again.
        update();
    }

    public void prepareView()
    {
        ReferencesView graph = getCurrentGraph();
        // Syncs the radio items with the layout the graph already stores. An unknown stored type
        // shows as hierarchical. This line dereferences graph, so a current card is required.
        selectLayout(findLayout(graph.getLayoutStyleType()));
        // Points each shared action at this graph, so toolbar and menu clicks act on the card now
        // showing.
        renderer.setView(graph);
        highlighter.setView(graph);
        selector.setView(graph);
        resetAction.setView(graph);
        zoomIn.setGraph(graph);
        zoomOut.setGraph(graph);
        zoomControl.setGraph(graph);
        infoPanel.setGraph(graph);
    }

    public boolean isBusy()
    {
        return true;
    }

    public void onRefresh()
    {
        // With no selected snapshot the call does nothing. Otherwise the controller keeps its
        // current card before refresh reloads.
        if (getSelectedObject() != null)
        {
            graphController.retainCurrent();
            refresh();
        }
    }

    public int getNodeCount()
    {
        // Dereferences the current graph without a check, so a card must exist.
        return getCurrentGraph().getGraph().getNodeCount();
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();

        JPanel topPanel = getTopPanel();
        // The white background sits behind the side panel and the card panel.
        topPanel.setBackground(Color.WHITE);

        JComponent sidePanel = createSidePanel();
        topPanel.add(sidePanel, BorderLayout.WEST);

        // The controller's card panel fills the center, so switching cards leaves the side panel
        // in place.
        topPanel.add(graphController.getCardPanel(), BorderLayout.CENTER);
        // Called after both panels are added, so the shown card follows the session state.
        update();
    }

    private JComponent createSidePanel()
    {
        // Buttons are grouped as zoom in, zoom out, 100% and fit; then incoming and outgoing
        // references; then path to GC root; then highlight shortest path; then layout. A spacer
        // separates each group.
        Box buttonPanel = Box.createVerticalBox();
        buttonPanel.add(ButtonUtils.wrap(zoomIn.createButton(false)));
        buttonPanel.add(ButtonUtils.wrap(zoomOut.createButton(false)));
        buttonPanel.add(ButtonUtils.wrap(infoPanel.createButton(false)));
        buttonPanel.add(ButtonUtils.wrap(zoomControl.createButton(false)));
        buttonPanel.add(createSpacer());
        buttonPanel.add(ButtonUtils.wrap(renderer.createButton(false)));
        buttonPanel.add(ButtonUtils.wrap(highlighter.createButton(false)));
        buttonPanel.add(createSpacer());
        buttonPanel.add(ButtonUtils.wrap(selector.createButton(false)));
        buttonPanel.add(createSpacer());
        buttonPanel.add(ButtonUtils.wrap(resetAction.createButton(false)));
        buttonPanel.add(createSpacer());
        JButton jButton = layoutButton.createButton(false);
        // The popup layout button takes the shared icon and a tooltip, since its menu action has
        // neither.
        jButton.setIcon(LAYOUT_ICON);
        jButton.setToolTipText("Select a layout for the reference graph");
        buttonPanel.add(ButtonUtils.wrap(jButton));
        // The glue takes up the remaining height, so the buttons stay at the top.
        buttonPanel.add(Box.createVerticalGlue());
        return buttonPanel;
    }

    private Component createSpacer()
    {
        return Box.createVerticalStrut(6);
    }

    public ResetGraphAction getMouseHandler()
    {
        return mouseHandler;
    }

    // ----------------------- context menu -----------------------

    @Override
    protected void beforeBuild()
    {
        // The superclass runs first, then every action is created here before the layout menu that
        // refers to the layout actions is built.
        super.beforeBuild();
        renderer = new ShowIncomingReferencesAction();
        highlighter = new ShowOutgoingReferencesAction();
        selector = new PathToGcRootAction();

        resetAction = new HighlightShortestPathAction();
        mouseHandler = new ResetGraphAction(this);
        // The numbers are the layout types that findLayout and graph.getLayoutStyleType() compare
        // against.
        hierarchicalLayoutAction = new LayoutTypeAction(this, 1);
        radialLayoutAction = new LayoutTypeAction(this, 4);
        circularLayoutAction = new LayoutTypeAction(this, 2);
        orthogonalLayoutAction = new LayoutTypeAction(this, 3);
        // The factors are reciprocal. 1/0.75 ≈ 1.333 and 1.333 × 0.75 = 1, so one zoom in followed
        // by one zoom out returns to the same scale.
        zoomIn = new ZoomAction(1.0 / 0.75);
        zoomOut = new ZoomAction(0.75);
        zoomControl = new FitContentAction();
        infoPanel = new ZoomTo100Action();

        layoutGroup = new ButtonGroup();
        JMenu layoutMenu = new JMenu();
        // Each radio item goes into both the hidden layout menu and the group, in the order
        // hierarchical, radial, circular, orthogonal.
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(hierarchicalLayoutAction)));
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(radialLayoutAction)));
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(circularLayoutAction)));
        layoutGroup.add(layoutMenu.add(new JRadioButtonMenuItem(orthogonalLayoutAction)));
        layoutButton = new PopupMenuAction(layoutMenu, 0);
        layoutButton.setEnabled(true);
        // Hierarchical starts selected until prepareView syncs the group with a real graph.
        selectLayout(hierarchicalLayoutAction);
    }

    @Override
    protected void addPopupItems(MenuBuilder menuBuilder)
    {
        // Items are appended in order at medium priority. The export entry alone goes into a
        // high-priority section at the end.
        super.addPopupItems(menuBuilder);

        menuBuilder.createItemLast(renderer, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(highlighter, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(selector, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        menuBuilder.createItemLast(resetAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        // The path and root-path actions come from the controller rather than from fields of this
        // view.
        menuBuilder.createItemLast(graphController.getPathAction(), MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(graphController.getRootPathAction(), MenuBuilder.PRIORITY_MEDIUM);

        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        JMenu zoomMenu = new ShortcutMenu("Zoom");
        zoomMenu.setIcon(FrontendApplication.SPACER_16X16);
        zoomMenu.add(zoomIn);
        zoomMenu.add(zoomOut);
        zoomMenu.add(infoPanel);
        zoomMenu.add(zoomControl);
        menuBuilder.addItemLast(zoomMenu, MenuBuilder.PRIORITY_MEDIUM);

        JMenu layoutMenu = new ShortcutMenu("Layout");
        layoutMenu.setIcon(LAYOUT_ICON);
        Enumeration elements = layoutGroup.getElements();
        while (elements.hasMoreElements())
        {
            JRadioButtonMenuItem item = (JRadioButtonMenuItem) elements.nextElement();
            // A menu item can sit in only one parent, so a copy is made for the context menu.
            JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(item.getAction());
            // Sharing the group item's model keeps the context menu's selection in step with the
            // layout button's menu.
            menuItem.setModel(item.getModel());
            layoutMenu.add(menuItem);
        }
        menuBuilder.addItemLast(layoutMenu, MenuBuilder.PRIORITY_MEDIUM);

        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addItemLast(graphController.createToggleMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(mouseHandler, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
        // Uses the superclass export button rather than this class's override, which returns null
        // when no card exists.
        menuBuilder.createItemLast(super.getExportButton(), MenuBuilder.PRIORITY_HIGH);
    }

    @Override
    protected void buildComponents()
    {
        // Set before delegating to the superclass, so hooks reached from super.buildComponents()
        // that read graphController do not see null.
        graphController = new ReferenceGraphController(heapWalker, this);
        super.buildComponents();
    }
}
