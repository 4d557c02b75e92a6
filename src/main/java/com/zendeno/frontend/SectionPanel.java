/*
 * Builds the left-hand section chooser of a session window and holds the session data that the
 * views share. The six section views come from createSections and go into a card panel, and a
 * JList of their switch actions selects among them. Class and method lookups, package trees,
 * thread infos and recorded entries live here: setActive(true) empties them through resetState,
 * setData swaps in loaded maps, and controller replies arriving through dataAvailable add thread
 * infos and entries. Snapshots are written by onSaving and read back by onLoaded on the UI thread,
 * while the notify methods pass session lifecycle events to every section. buildUi must run before
 * any method that touches sections, sectionList or cardPanel.
 */
package com.zendeno.frontend;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.collection.base.map.HashObjectMap;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.timeline.SnapshotListener;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.DumpFileReply;
import com.zendeno.core.comm.messages.EntryProvider;
import com.zendeno.core.comm.messages.SessionStatusReply;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.comm.messages.ThreadSetReply;
import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.comm.messages.ClassDataSource;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.actions.CpuViewAction;
import com.zendeno.frontend.actions.HeapWalkerAction;
import com.zendeno.frontend.actions.MemoryViewAction;
import com.zendeno.frontend.actions.MonitorViewAction;
import com.zendeno.frontend.actions.TelemetryViewAction;
import com.zendeno.frontend.actions.ThreadViewAction;
import com.zendeno.frontend.actions.ViewSwitchAction;
import com.zendeno.frontend.views.BaseView;
import com.zendeno.frontend.views.HeapWalkerView;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.ThreadsView;
import com.zendeno.frontend.views.MonitorView;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.trace.GlobalFiltersButton;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.tree.view.CategoryRegistry;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.ui.MethodLabels;
import com.zendeno.frontend.ui.ViewContext;
import com.veltelin.wizard.widgets.PhaseCardLayout;
import com.ui.widgets.FillLayeredPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class SectionPanel
  extends JPanel
  implements ListSelectionListener, DataAvailableListener, SnapshotListener, EntryProvider
{
  public static final Icon expectingViewIcon = FrontendApplication.loadIcon("expecting_view_data_16.png");
  public static final Icon detachedIcon = FrontendApplication.loadIcon("detached_16.png");
  /**
   * The two logo images behind the list; LogoPanel takes the smaller one when reduced graphics is
   * on.
   */
  private static final Icon sectionsIcon = FrontendApplication.loadIcon("sections.png");
  private static final Icon sectionsSmallIcon = FrontendApplication.loadIcon("sections_nb.png");
  /**
   * Preferred and minimum size of both the list scroll pane and the layered pane that holds it.
   */
  private static final Dimension panelSize = new Dimension(130, 100);
  /**
   * Preferred size of each list cell, with room for the large icon and the name beneath it.
   */
  private static final Dimension cellSize = new Dimension(100, 70);
  /**
   * Shared read-only result of entriesInRange when nothing matches, so callers cannot count on
   * being able to modify what it returns.
   */
  private static final List<EdgeStyle> emptyEntries = Collections.unmodifiableList(new ArrayList());
  private SessionWindow frontend;
  private ClassLookup<ClassInfo> classTree;
  private Map<Long, ClassInfo> classesById;
  /**
   * Keyed by Long like classesById; the ClassDataSource hands this map out as getClassesByAddress.
   */
  private Map<Long, ClassInfo> classesByName;
  private Map<Long, MethodInfo2> methodsById;
  /**
   * Display strings built by getMethodDisplayName, keyed by method id; only resetState empties it,
   * and setData leaves it as it is.
   */
  private Map<Long, String> methodNames;
  /**
   * Handed out as the class tree by getClassData, while otherData below is handed out as the array
   * tree.
   */
  private PackageNode liveData;
  private PackageNode otherData;
  /**
   * Filled by handleThreadInfos and keyed by thread id, so a later reply replaces an earlier info
   * for the same thread.
   */
  private Map<Long, ThreadSnapshot> threadInfos;
  /**
   * Recorded entries in arrival order; the entry methods lock on this panel while using it. It
   * stays null until the first setActive(true) runs resetState, and entriesInRange is the only
   * reader that checks for that.
   */
  private List<EdgeStyle> entries;
  private CategoryRegistry sectionInfo;
  /**
   * Section views in the same order as the actions in the list; createSections picks index 0 of
   * both as the first section shown.
   */
  private BaseView[] sections;
  private BaseView currentSection;
  private ViewSwitchAction defaultSection;
  private CardLayout cardLayout;
  private JPanel cardPanel;
  private JList sectionList;
  private JScrollPane listScroll;
  /**
   * Starts true and is set again by setActive(true), meaning data is awaited; the setActive(false)
   * that setData queues clears it.
   */
  private boolean active = true;
  /**
   * -1 means no SessionStatusReply has been seen yet; resetState restores that sentinel.
   */
  private long timeOffset = -1L;
  
  /**
   * Only stores the window; buildUi has to follow before the panel is used.
   */
  public SectionPanel(SessionWindow frontend)
  {
    this.frontend = frontend;
  }
  
  /**
   * The order matters: layoutComponents adds the components that createSections builds, and the
   * listeners are registered last, so the first section shown in layoutComponents does not fire
   * valueChanged.
   */
  public void buildUi()
  {
    createSections();
    layoutComponents();
    registerListeners();
  }
  
  /**
   * Every list element is a ViewSwitchAction, and the selected one is run with the list as the
   * event source.
   */
  public void valueChanged(ListSelectionEvent event)
  {
    Action action = (Action)sectionList.getSelectedValue();
    action.actionPerformed(new ActionEvent(sectionList, 0, null));
  }
  
  /**
   * While the list has focus, the section's own title is used; otherwise the title of its selected
   * content is used, falling back to the section title when that is null.
   */
  public String getSectionTitle()
  {
    if (sectionList.hasFocus()) {
      return currentSection.getViewTitle();
    }
    String title = currentSection.getSelectedTitle();
    if (title == null) {
      return currentSection.getViewTitle();
    }
    return title;
  }
  
  public ClassLookup<ClassInfo> getClassTree()
  {
    return classTree;
  }

  public ClassLookup<ClassInfo> getClassLookup()
  {
    return getClassTree();
  }
  
  /**
   * The class data of the session as the method labels read it.
   */
  public ClassDataSource getClassData()
  {
    // The anonymous source reads this panel's fields on every call, so after resetState or setData
    // it returns the new maps rather than the ones present when it was created.
    return new ClassDataSource()
    {
      public ClassLookup<ClassInfo> getClassCache()
      {
        return classTree;
      }
      
      public PackageNode getClassTree()
      {
        return liveData;
      }
      
      public PackageNode getArrayTree()
      {
        return otherData;
      }
      
      public Map<Long, ClassInfo> getClassesById()
      {
        return classesById;
      }
      
      public Map<Long, ClassInfo> getClassesByAddress()
      {
        return classesByName;
      }
    };
  }
  
  /**
   * The package tree of the profiled classes.
   */
  public PackageNode getClassTreeRoot()
  {
    return liveData;
  }
  
  /**
   * The package tree of the array classes.
   */
  public PackageNode getSecondaryClassTreeRoot()
  {
    return otherData;
  }
  
  /**
   * Returns the same map as getEntryMap and findMethod.
   */
  public Map<Long, MethodInfo2> getMethods()
  {
    return getEntryMap();
  }
  
  /**
   * Shows the section that holds the view.
   */
  public void showView(DockableView<SessionWindow> view)
  {
    selectSectionFor(view);
  }
  
  /**
   * Matches by exact class through findSectionView and returns null when no section has that
   * class.
   */
  public BaseView getService(Class sectionClass)
  {
    return findSectionView(sectionClass);
  }
  
  public void refresh(DockableView view)
  {
    view.refresh();
  }
  
  public Map<Long, ClassInfo> getClassesById()
  {
    return classesById;
  }
  
  public Map<Long, ClassInfo> getClassesByName()
  {
    return classesByName;
  }
  
  public Map<Long, MethodInfo2> getEntryMap()
  {
    return methodsById;
  }
  
  public PackageNode getLiveData()
  {
    return liveData;
  }
  
  public PackageNode getOtherData()
  {
    return otherData;
  }
  
  public Map<Long, ThreadSnapshot> getThreadInfos()
  {
    return threadInfos;
  }
  
  public CategoryRegistry getSectionInfo()
  {
    return sectionInfo;
  }
  
  /**
   * Keeps the entries whose index lies in the inclusive range, in stored order. For example, with
   * indices 3, 5 and 9, a range of 4 to 9 gives the entries at 5 and 9. The list is allocated only
   * on the first match, and a null entries list or no match returns the shared empty list.
   */
  public synchronized List<EdgeStyle> entriesInRange(long first, long last)
  {
    ArrayList<EdgeStyle> result = null;
    if (entries != null)
    {
      for (EdgeStyle entry : entries)
      {
        int index = entry.getIndex();
        if ((index >= first) && (index <= last))
        {
          if (result == null) {
            result = new ArrayList();
          }
          result.add(entry);
        }
      }
    }
    return result == null ? emptyEntries : result;
  }
  
  /**
   * Appends and then tells the window which entry changed and which component made the change; the
   * lock keeps this from interleaving with addEntries.
   */
  public synchronized void addEntry(EdgeStyle entry, JComponent from)
  {
    entries.add(entry);
    frontend.fireRecordedEvent(entry, from);
  }
  
  /**
   * List.remove drops only the first equal element, and the event fires even when nothing was
   * removed.
   */
  public synchronized void removeEntry(EdgeStyle entry, JComponent from)
  {
    entries.remove(entry);
    frontend.fireRecordedEvent(entry, from);
  }
  
  /**
   * Sorts a copy by EdgeStyle's natural order, leaving entries itself in arrival order.
   */
  public synchronized ArrayList<EdgeStyle> getSortedEntries()
  {
    ArrayList<EdgeStyle> result = new ArrayList(entries);
    Collections.sort(result);
    return result;
  }
  
  public ClassInfo findClass(Long id)
  {
    return classTree.lookup(id);
  }
  
  /**
   * A null id gives null, and id 1 gives the shared EMPTY_METHOD without consulting the map. Any
   * other id is looked up in methodsById and may also give null.
   */
  public MethodInfo2 findMethod(Long id)
  {
    if (id == null) {
      return null;
    }
    if (id.longValue() == 1L) {
      return MethodInfo2.EMPTY_METHOD;
    }
    return methodsById.get(id);
  }
  
  /**
   * Local time in 10 ms units plus the agent offset. For example, local 1,000,000 ms is 100,000
   * units, and with an offset of -95,000 the result is 5,000, the agent-side value. Before any
   * status reply, the offset is -1.
   */
  public int getTimestamp()
  {
    return (int)(System.currentTimeMillis() / 10L + timeOffset);
  }
  
  /**
   * Divides the controller's uptime by 10,000, the same divisor that handleStatusUpdate applies to
   * the agent timestamp.
   */
  public int getDurationUnits()
  {
    return (int)(frontend.getSessionController().getUptime() / 10000L);
  }
  
  public boolean isActive()
  {
    return active;
  }
  
  /**
   * True means data is being gathered afresh, so the wait cursor shows and saving is blocked.
   * False restores the default cursor.
   */
  public void setActive(boolean active)
  {
    this.active = active;
    frontend.getStatusPanel().setCleared(active);
    frontend.setCursor(Cursor.getPredefinedCursor(active ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    boolean isSnapshot = frontend.getSessionController().isSnapshot();
    // Saving a snapshot or HPROF file is offered only when no data is awaited and the session is
    // not itself a snapshot.
    frontend.getSaveSnapshotAction().setEnabled((!active) && (!isSnapshot));
    frontend.getSaveHprofAction().setEnabled((!active) && (!isSnapshot));
    if (active)
    {
      GlobalFiltersButton.reset(frontend);
      // The maps are emptied before onStart so that the sections start against empty data.
      resetState();
      BaseView[] all = sections;int count = all.length;
      for (int i = 0; i < count; i++)
      {
        BaseView section = all[i];
        section.onStart();
      }
      // The hint panel may not exist, hence the null check.
      ViewContext c = frontend.getHintPanel();
      if (c != null) {
        c.setFilterText("");
      }
      currentSection.refresh();
    }
  }
  
  /**
   * Each container is replaced rather than cleared, so maps handed out earlier through the getters
   * keep their old contents.
   */
  private void resetState()
  {
    classTree = new HashObjectMap();
    classesById = new HashMap();
    classesByName = new HashMap();
    methodsById = new HashMap();
    methodNames = new HashMap();
    liveData = new PackageNode();
    otherData = new PackageNode();
    threadInfos = new HashMap();
    entries = new ArrayList();
    timeOffset = -1L;
  }
  
  /**
   * Queued on the UI thread. Only the current section is refreshed, and the list is repainted so
   * each icon's grayed state follows availability.
   */
  public void refreshSections()
  {
    FrontendApplication.runLater(new Runnable()
    {
      public void run()
      {
        currentSection.refresh();
        sectionList.repaint();
      }
    });
  }
  
  /**
   * Runs onStop on the calling thread, unlike notifySectionsUpdated, which queues its work.
   */
  public void notifySectionsStopped()
  {
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      section.onStop();
    }
  }
  
  /**
   * Snapshots skip the reset because their data does not change; the list is repainted in both
   * cases.
   */
  public void refreshIfUpdated()
  {
    if (!frontend.getSessionController().isSnapshot()) {
      notifySectionsReset();
    }
    sectionList.repaint();
  }
  
  public void notifySectionsUpdated()
  {
    FrontendApplication.runLater(new Runnable()
    {
      public void run()
      {
        BaseView[] all = sections;int count = all.length;
        for (int i = 0; i < count; i++)
        {
          BaseView section = all[i];
          section.onShow();
        }
      }
    });
  }
  
  private void notifySectionsReset()
  {
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      section.onReset();
    }
  }
  
  /**
   * Resets the window's cursor and then the cursor of every view in every section.
   */
  public void resetCursor()
  {
    frontend.setCursor(Cursor.getDefaultCursor());
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      for (DockableView<SessionWindow> view : section.getViews())
      {
        view.resetCursor();
      }
    }
  }
  
  public void notifySectionsPaused()
  {
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      section.onSuspend();
    }
  }
  
  public void notifySectionsResumed()
  {
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      // The telemetry goes on while frozen (its onSuspend does nothing): its show, for a new
      // connection, would rebuild the series and drop the samples taken so far.
      if (!(section instanceof TelemetryView)) {
        section.onShow();
      }
    }
  }
  
  public void notifySectionsClosed()
  {
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      section.onHide();
    }
  }
  
  /**
   * Installs the lookups and trees loaded for the session. Thread infos, entries and the
   * method-name cache are left untouched. If data was awaited, setActive(false) is queued on the
   * UI thread to restore the cursor and save actions.
   */
  public void setData(ClassLookup<ClassInfo> classTree, Map<Long, ClassInfo> classesById, Map<Long, ClassInfo> classesByName, Map<Long, MethodInfo2> methodsById, PackageNode liveData, PackageNode otherData)
  {
    this.classTree = classTree;
    this.classesById = classesById;
    this.classesByName = classesByName;
    this.methodsById = methodsById;
    this.liveData = liveData;
    this.otherData = otherData;
    if (active) {
      FrontendApplication.runLater(new Runnable()
      {
        public void run()
        {
          SectionPanel.this.setActive(false);
        }
      });
    }
  }
  
  /**
   * Dispatches on the reply type; replies of any other type are ignored.
   */
  public void dataAvailable(DataAvailableEvent e)
  {
    BaseReply reply = e.getData();
    if ((reply instanceof DumpFileReply)) {
      handleSnapshotStatus((DumpFileReply)reply);
    } else if ((reply instanceof ThreadSetReply)) {
      handleThreadInfos((ThreadSetReply)reply);
    } else if ((reply instanceof SnapshotResponse)) {
      handleEntries((SnapshotResponse)reply);
    } else if ((reply instanceof SessionStatusReply)) {
      handleStatusUpdate((SessionStatusReply)reply);
    }
  }
  
  /**
   * The matching section is the one whose action page class equals the class of the view's parent
   * tabs. Without a match nothing changes, and the view itself is selected only when its provider
   * is available.
   */
  public void selectSectionFor(DockableView<SessionWindow> view)
  {
    ViewSwitchAction action = null;
    Class pageClass = view.getParentTabs().getClass();
    ListModel model = sectionList.getModel();
    for (int i = 0; i < model.getSize(); i++)
    {
      ViewSwitchAction candidate = (ViewSwitchAction)model.getElementAt(i);
      if (candidate.getPageClass() == pageClass)
      {
        action = candidate;
        break;
      }
    }
    if (action == null) {
      return;
    }
    showSection(pageClass, action);
    if (view.getProvider().isAvailable(frontend)) {
      currentSection.selectView(view);
    }
  }
  
  /**
   * Compares classes with ==, so a subclass of a section class does not match; null means no
   * section.
   */
  public BaseView findSectionView(Class c)
  {
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      if (section.getClass() == c) {
        return section;
      }
    }
    return null;
  }
  
  /**
   * The card key is the class name that layoutComponents registered, and setSelectedValue also
   * scrolls the action into view. A refresh happens only on an actual switch, and the list takes
   * focus except in export mode.
   */
  public void showSection(Class pageClass, ViewSwitchAction action)
  {
    sectionList.setSelectedValue(action, true);
    cardLayout.show(cardPanel, pageClass.getName());
    BaseView section = findSectionView(pageClass);
    if (section != currentSection)
    {
      currentSection = section;
      currentSection.refresh();
    }
    if (!FrontendApplication.getInstance().isExportMode()) {
      sectionList.requestFocus();
    }
  }
  
  /**
   * Writes the session settings and elapsed seconds, then each section's settings, then every
   * recorded entry in arrival order into the snapshot's monitor list.
   */
  public void onSaving(Snapshot snapshot)
  {
    snapshot.setContent(frontend.getSession().saveToString());
    snapshot.setTimestamp(frontend.getSessionController().getElapsedSeconds());
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      section.writeSettings(snapshot);
    }
    List<EdgeStyle> monitors = snapshot.getMonitors();
    for (EdgeStyle entry : entries) {
      monitors.add(entry);
    }
  }
  
  /**
   * Defers readState to the UI thread, where the session and sections are updated.
   */
  public void onLoaded(final Snapshot snapshot)
  {
    FrontendApplication.runLater(new Runnable()
    {
      public void run()
      {
        readState(snapshot);
      }
    });
  }
  
  /**
   * The XML form loads only the session element for the snapshot's process id and skips the load
   * if none is found. The string form loads the session and restores the recorded entries, which
   * the XML form does not.
   */
  private void readState(Snapshot snapshot)
  {
    frontend.getStatusPanel().updateTime(snapshot.getTimestamp());
    ProfilingSession session = frontend.getSession();
    String content;
    if (snapshot.isXmlFormat())
    {
      content = snapshot.getContent();
      Element root = parseElement(content, snapshot.getProcessId());
      if (root != null) {
        session.loadFromElement(root);
      }
    }
    else
    {
      session.loadFromString(snapshot.getContent());
      entries.addAll(snapshot.getMonitors());
    }
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      section.readSettings(snapshot);
    }
    // Only XML snapshots put the heap walker's controller into snapshot mode.
    if (snapshot.isXmlFormat()) {
      ((HeapWalkerView)findSectionView(HeapWalkerView.class)).getHeapController().setSnapshotMode(true);
    }
    // In export mode, the export application is given the loaded session.
    if (FrontendApplication.getInstance().isExportMode()) {
      FrontendExportApplication.updateSession(session);
    }
  }
  
  /**
   * Null content or a parse error, which is printed, gives null, so readState then skips loading
   * the session.
   */
  private Element parseElement(String content, int processId)
  {
    if (content == null) {
      return null;
    }
    StringReader reader = new StringReader(content);
    Document doc;
    try
    {
      // the snapshot content may come from any file, so external entities and DTDs are not loaded
      SAXBuilder builder = new SAXBuilder();
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      doc = builder.build(reader);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
    // The session element is chosen by the process id as a decimal string.
    return ApplicationContext.findSessionElement(doc.getRootElement(), String.valueOf(processId));
  }
  
  /**
   * Each section is refreshed first and then activated.
   */
  public void notifySectionsSaved()
  {
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      section.refresh();
      section.onActivate();
    }
  }
  
  /**
   * The heap walker view is built first because the memory view receives its heap walker. Sections
   * and actions must stay in matching positions, since index 0 of each becomes the default.
   */
  private void createSections()
  {
    sectionInfo = new CategoryRegistry();
    
    MemoryViewAction memoryAction = frontend.getMemoryViewAction();
    HeapWalkerAction heapWalkerAction = frontend.getHeapWalkerAction();
    CpuViewAction cpuAction = frontend.getCpuViewAction();
    ThreadViewAction threadAction = frontend.getThreadViewAction();
    MonitorViewAction monitorAction = frontend.getMonitorViewAction();
    TelemetryViewAction telemetryAction = frontend.getTelemetryViewAction();
    
    HeapWalkerView heapWalkerView = new HeapWalkerView(frontend, heapWalkerAction);
    
    sections = new BaseView[] { new FrontendModel(frontend, memoryAction, heapWalkerView.getHeapWalker()), heapWalkerView, new CpuView(frontend, cpuAction), new ThreadsView(frontend, threadAction), new MonitorView(frontend, monitorAction), new TelemetryView(frontend, telemetryAction) };
    
    Object[] allActions = { memoryAction, heapWalkerAction, cpuAction, threadAction, monitorAction, telemetryAction };
    currentSection = sections[0];
    defaultSection = ((ViewSwitchAction)allActions[0]);
    cardLayout = new PhaseCardLayout();
    cardPanel = new JPanel(cardLayout);
    sectionList = new JList(allActions);
    sectionList.setCellRenderer(new SectionCellRenderer());
    // SINGLE_SELECTION, so at most one section is chosen at a time.
    sectionList.setSelectionMode(0);
    // The list, viewport and scroll pane are non-opaque so that the logo panel in the lower layer
    // shows through.
    sectionList.setOpaque(false);
    listScroll = new JScrollPane(sectionList);
    listScroll.getViewport().setOpaque(false);
    listScroll.setOpaque(false);
    listScroll.setBorder(BorderFactory.createEtchedBorder());
    listScroll.setPreferredSize(panelSize);
    listScroll.setMinimumSize(panelSize);
    // HORIZONTAL_SCROLLBAR_NEVER, so the narrow list only ever scrolls vertically.
    listScroll.setHorizontalScrollBarPolicy(31);
  }
  
  private void layoutComponents()
  {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(1, 2, 2, 1));
    
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      // The class name is the card key that showSection later passes to the card layout.
      cardPanel.add(section, section.getClass().getName());
    }
    JComponent content = createContentPanel();
    add(content, "West");
    add(cardPanel, "Center");
    // This runs before registerListeners, so selecting the default action here does not run the
    // action.
    showSection(currentSection.getClass(), defaultSection);
  }
  
  private void registerListeners()
  {
    // The panel handles four reply types; the thread and snapshot replies are registered with an
    // extra argument of 10.
    sectionList.getSelectionModel().addListSelectionListener(this);
    
    final FrontendSessionController controller = frontend.getSessionController();
    controller.addListener(DumpFileReply.class, this);
    controller.addListener(ThreadSetReply.class, this, 10);
    controller.addListener(SnapshotResponse.class, this, 10);
    controller.addListener(SessionStatusReply.class, this);
  }
  
  private JComponent createContentPanel()
  {
    // The logo panel sits in the default layer and the list panel in the palette layer above it.
    JLayeredPane pane = new FillLayeredPane();
    pane.setPreferredSize(panelSize);
    JPanel filler = new LogoPanel();
    JPanel listPanel = new JPanel(new BorderLayout());
    listPanel.setOpaque(false);
    listPanel.add(listScroll, "Center");
    
    pane.add(filler, JLayeredPane.DEFAULT_LAYER);
    pane.add(listPanel, JLayeredPane.PALETTE_LAYER);
    
    return pane;
  }
  
  private void handleSnapshotStatus(DumpFileReply dumpFileReply)
  {
    final FrontendSessionController controller = frontend.getSessionController();
    // A complete DumpFileReply means loading failed. A format version of 0 marks a format this release
    // cannot read. Either case disconnects.
    if (dumpFileReply.isComplete()) {
      if (dumpFileReply.getFormatVersion() == 0) {
        FrontendApplication.showMessage(frontend.getWindow(), "Sorry, this snapshot cannot be opened with this version of ZendeNo.\nPlease use ZendeNo 5.1.", JOptionPane.ERROR_MESSAGE);
      } else {
        FrontendApplication.showMessage(frontend.getWindow(), "An error occurred while loading the snapshot file.", JOptionPane.ERROR_MESSAGE);
      }
      controller.disconnect();
    } else {
      // On success, the sections are reset, shown again and activated on the UI thread, and
      // exportSnapshot runs once the controller reports a connection.
      FrontendApplication.runLater(new Runnable()
      {
        public void run()
        {
          notifySectionsReset();
          // The sections were shown on connection: shown again after the reset, as a live
          // session's are after new settings.
          notifySectionsUpdated();
          frontend.getSectionPanel().notifySectionsSaved();
          controller.runWhenConnected(new Runnable()
          {
            public void run()
            {
              exportSnapshot();
            }
          });
        }
      });
    }
  }
  
  /**
   * Compares case-insensitively against each exportable view's export name in section order and
   * returns the first match, or null.
   */
  public AbstractGraphExporter<SessionWindow> findSectionByName(String name)
  {
    name = name.toLowerCase();
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      List<DockableView<SessionWindow>> views = section.getViews();
      for (DockableView<SessionWindow> view : views)
      {
        AbstractGraphExporter<SessionWindow> export = asNamedSection(view);
        if (export != null)
        {
          String sectionName = export.getExportViewName();
          if ((sectionName != null) && (sectionName.toLowerCase().equals(name))) {
            return export;
          }
        }
      }
    }
    return null;
  }
  
  /**
   * The delegate test comes first, so a view that is both a delegate and an exporter yields its
   * delegate's exporter.
   */
  private AbstractGraphExporter<SessionWindow> asNamedSection(DockableView<SessionWindow> view)
  {
    if ((view instanceof AbstractGraphExporter.Delegate)) {
      return (AbstractGraphExporter<SessionWindow>) ((AbstractGraphExporter.Delegate)view).getExporter();
    }
    if ((view instanceof AbstractGraphExporter)) {
      return (AbstractGraphExporter)view;
    }
    return null;
  }
  
  /**
   * Lists every exportable view of every section on standard output; printSection skips views
   * without a name.
   */
  public void printSections()
  {
    BaseView[] all = sections;int count = all.length;
    for (int i = 0; i < count; i++)
    {
      BaseView section = all[i];
      List<DockableView<SessionWindow>> views = section.getViews();
      for (DockableView<SessionWindow> view : views)
      {
        AbstractGraphExporter<SessionWindow> export = asNamedSection(view);
        if (export != null) {
          printSection(export);
        }
      }
    }
  }
  
  /**
   * Prints "* name" and then the options indented beneath it when the exporter has any.
   */
  private void printSection(AbstractGraphExporter<SessionWindow> export)
  {
    String sectionName = export.getExportViewName();
    if (sectionName == null) {
      return;
    }
    System.out.println("* " + sectionName);
    
    List exportOptions = export.getOptions();
    if (exportOptions != null)
    {
      System.out.println("  options: ");
      AbstractExportCommand.printOptions(exportOptions);
      System.out.println();
    }
  }
  
  /**
   * In export mode, the export runs on its own thread. Otherwise the progress dialog is closed and
   * the sections refreshed on the UI thread.
   */
  private synchronized void exportSnapshot()
  {
    if (FrontendApplication.getInstance().isExportMode()) {
      new Thread()
      {
        public void run()
        {
          FrontendExportApplication.runExport();
        }
      }.start();
    } else {
      FrontendApplication.runLater(new Runnable()
      {
        public void run()
        {
          frontend.getSessionController().closeProgressDialog();
          refreshSections();
        }
      });
    }
  }
  
  private void handleStatusUpdate(SessionStatusReply reply)
  {
    frontend.getToggleTriggersAction().setRecordingLater(reply.isEnabled());
    // Only the first status reply after construction or resetState sets the offset. For example, a
    // reply timestamp of 50,000,000 gives 5,000, and local 1,000,000 ms gives 100,000, so the
    // offset is -95,000.
    if (timeOffset == -1L) {
      // offset between the agent's clock and the local clock, in units of 10 ms
      timeOffset = ((int)(reply.getTimestamp() / 10000L - System.currentTimeMillis() / 10L));
    }
  }
  
  private void handleEntries(SnapshotResponse snapshotResponse)
  {
    addEntries(snapshotResponse.getFrames());
  }
  
  /**
   * Samples are added before the thread infos, and each info is stored as a ThreadSnapshot under
   * its thread id.
   */
  private void handleThreadInfos(ThreadSetReply reply)
  {
    addEntries(reply.getSamples());
    ThreadInfo[] all = reply.getThreadInfos();int count = all.length;
    for (int i = 0; i < count; i++)
    {
      ThreadInfo threadInfo = all[i];
      threadInfos.put(threadInfo.getThreadId(), (ThreadSnapshot)threadInfo);
    }
  }
  
  /**
   * An empty array adds nothing and fires nothing; otherwise one event with a null entry covers
   * the whole batch.
   */
  private synchronized void addEntries(EdgeStyle[] frames)
  {
    if (frames.length > 0)
    {
      entries.addAll(Arrays.asList(frames));
      frontend.fireRecordedEvent(null, this);
    }
  }
  
  /**
   * The two placeholder results are not cached, so a later call retries once the method or class
   * is known. The cache is keyed by id only, so the label built with the first grouping is
   * returned whatever grouping later calls pass.
   */
  public String getMethodDisplayName(Long methodId, GroupingMode grouping)
  {
    String result = methodNames.get(methodId);
    if (result == null)
    {
      MethodInfo2 info = findMethod(methodId);
      if (info == null) {
        return "<unknown method>";
      }
      ClassInfo c = info.getOwningClass();
      if (c == null) {
        return "<unknown class>";
      }
      StringBuffer buffer = new StringBuffer();
      MethodLabels.appendMethodLabel(buffer, c, info, 0, grouping, true, true, getClassData());
      result = buffer.toString();
      methodNames.put(methodId, result);
    }
    return result;
  }
  
  /**
   * A white background with the sections logo pinned to the bottom edge, shown beneath the
   * transparent list.
   */
  private class LogoPanel
    extends JPanel
  {
    private JLabel logoLabel;
    private int logoHeight;
    private int bottomY = -1;
    
    private LogoPanel()
    {
      Icon icon;
      if (FrontendApplication.getInstance().isReducedGraphics()) {
        icon = SectionPanel.sectionsSmallIcon;
      } else {
        icon = SectionPanel.sectionsIcon;
      }
      logoLabel = new JLabel(icon);
      logoHeight = logoLabel.getPreferredSize().height;
      setBackground(Color.white);
      
      add(logoLabel);
    }
    
    /**
     * bottomY holds the first layout's logo position unless reduced graphics is on, and the logo
     * never rises above it. For example, a height of 400 and a logo of 120 give 280; shrinking to
     * 300 keeps 280, and growing to 500 gives 380.
     */
    public void doLayout()
    {
      if ((bottomY == -1) && (!FrontendApplication.getInstance().isReducedGraphics())) {
        bottomY = (getHeight() - logoHeight);
      }
      int y = Math.max(bottomY, getHeight() - logoHeight);
      logoLabel.setBounds(0, y, getWidth(), logoHeight);
    }
  }
  
  private class SectionCellRenderer
    extends DefaultListCellRenderer
  {
    private SectionCellRenderer()
    {
      // Text sits below the icon (BOTTOM = 3), and both are centred (CENTER = 0).
      setVerticalTextPosition(3);
      setHorizontalTextPosition(0);
      setHorizontalAlignment(0);
      setPreferredSize(SectionPanel.cellSize);
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // Only the selected cell paints its background; the others let the logo show through.
      setOpaque(isSelected);
      
      ViewSwitchAction action = (ViewSwitchAction)value;
      BaseView section = SectionPanel.this.findSectionView(action.getPageClass());
      // The icon is grayed when the section's provider reports that it is unavailable for this
      // window.
      if (section.getProvider().isAvailable(frontend)) {
        setIcon((Icon)action.getValue("largeIcon"));
      } else {
        setIcon((Icon)action.getValue("largeGrayedIcon"));
      }
      setText((String)action.getValue("Name"));
      
      return this;
    }
  }
}
