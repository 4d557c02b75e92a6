/*
 * Hosts one heap walker view below a header that shows the current object set, a progress spinner
 * and the "Use" buttons, with the view's own content placed by subclasses through
 * createContentPanel. initialize must run before most other members, because it builds the use
 * action, then the components that depend on it, then the layout. Progress for a pending selection
 * runs in two stages on the shared lock: startShowTimer arms a 200 ms timer that shows the
 * spinner, and handleUpdate swaps to a modal-style wait dialog when updates are slow or
 * indeterminate. hideProgress resets all of this, and performUse runs the subclass's use action
 * and hands the heap walker the view to open next.
 */
package com.zendeno.frontend.memory.views;

import com.ui.platform.Platform;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.PopupMenuButton;
import com.ui.widgets.ProgressDialog2;
import com.ui.widgets.ToolbarAction;
import com.app.ui.menu.CompositeMenuSource;
import com.app.ui.menu.MenuBuilder;
import com.jidesoft.swing.InfiniteProgressPanel;
import com.zendeno.core.comm.events.ProgressEvent;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.settings.HeapWalkerSettings;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.view.actions.UseSelectedInstancesAction;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.chart.GraphComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public abstract class BaseTreeView extends JPanel
{
  /**
   * Small arrow shown at the right of the "Use ..." popup button.
   */
  protected static final Icon MENU_ICON = FrontendApplication.loadIcon("menu_12.png");

  public static final int GAP_LARGE = 10;
  public static final int GAP_SMALL = 5;

  /**
   * Fixed preferred and minimum size of the header, so the header keeps its height when the object
   * set text changes.
   */
  private static final Dimension PANEL_SIZE = new Dimension(100, 87);
  /**
   * Guards the progress state shared between the timers, the event thread and callers of
   * handleUpdate: waitDialog, pendingEvent and lastUpdateTime.
   */
  private final Object lock = new Object();
  private HeapViewPanel view;
  private JButton useButton;
  private PopupMenuButton useMenuButton;
  private JPopupMenu popupMenu;
  private ObjectSetPanel objectSetPanel;
  private JLabel titleLabel;
  private JPanel contentPanel;
  private JPanel centerPanel;
  /**
   * Set by setPendingSelection; when non-null, performUse opens this view instead of the default
   * from getViewAction.
   */
  private HeapViewAction pendingSelection;
  private UseSelectedInstancesAction useAction;
  private CompositeMenuSource selectionModel;
  private InfiniteProgressPanel progressPanel;
  private Timer showProgressTimer;
  private Timer waitDialogTimer;
  /**
   * Zero means no progress is being tracked, and handleUpdate then ignores events; startShowTimer
   * sets it and hideProgress clears it.
   */
  private long lastUpdateTime;
  private ProgressDialog2 waitDialog;
  /**
   * The last indeterminate event, which waitDialogTimer shows if no dialog has opened by the time
   * it fires.
   */
  public ProgressEvent pendingEvent;

  /**
   * When initialize is false, the components stay null until initialize is called, so methods such
   * as setUseEnabled must not run before that.
   */
  public BaseTreeView(HeapViewPanel view, boolean initialize)
  {
    this.view = view;
    if (initialize)
      initialize();
  }

  public HeapViewPanel getView()
  {
    return view;
  }

  public String getClassName()
  {
    return getClass().getName();
  }

  /**
   * Relies on initialize having run; the button's action, the calculate link and the popup button
   * are switched together.
   */
  public void setUseEnabled(boolean flag)
  {
    useButton.getAction().setEnabled(flag);
    objectSetPanel.setCalculateEnabled(flag);
    useMenuButton.setEnabled(flag);
  }

  public void hideProgress()
  {
    // The null check outside the runnable only avoids posting needless work; the runnable checks
    // again because another call may have disposed the dialog before it runs.
    synchronized (lock)
    {
      FrontendApplication.runOnEventThread(new Runnable()
      {
        public void run()
        {
          progressPanel.stop();
          progressPanel.setVisible(false);
          showProgressTimer.stop();
          waitDialogTimer.stop();
          pendingEvent = null;
          // Resetting to zero makes handleUpdate drop late events until startShowTimer runs again.
          lastUpdateTime = 0;
        }
      });
      if (waitDialog != null)
      {
        FrontendApplication.runOnEventThread(new Runnable()
        {
          public void run()
          {
            if (waitDialog != null)
            {
              waitDialog.setVisible(false);
              waitDialog.dispose();
              waitDialog = null;
            }
          }
        });
      }
    }
  }

  public void startShowTimer()
  {
    // A second call while the timer runs keeps the first start time, so the spinner appears 200 ms
    // after the first request.
    synchronized (lock)
    {
      if (!showProgressTimer.isRunning())
      {
        lastUpdateTime = System.currentTimeMillis();
        showProgressTimer.start();
      }
    }
  }

  private void showProgress()
  {
    synchronized (lock)
    {
      if (!progressPanel.isVisible())
      {
        progressPanel.setVisible(true);
        progressPanel.start();
      }
    }
  }

  /**
   * Negative progress stores the event and arms the two-second waitDialogTimer. Otherwise a dialog
   * opens when the gap since the previous update exceeds 200 ms plus the progress value: with
   * progress 50 and the last update 300 ms ago, 300 > 250 opens it. Once a dialog exists, each
   * event only updates it. lastUpdateTime is refreshed on every call, so the check measures the
   * gap between consecutive updates.
   */
  public synchronized void handleUpdate(ProgressEvent event)
  {
    if (lastUpdateTime == 0)
      return;
    int progress = event.getProgress();
    synchronized (lock)
    {
      if (waitDialog == null)
      {
        if (progress < 0)
        {
          pendingEvent = event;
          waitDialogTimer.start();
        }
        else if (System.currentTimeMillis() - lastUpdateTime > 200 + progress)
        {
          showWaitDialog(event);
        }
      }
      else
      {
        updateWaitDialog(event);
      }
      lastUpdateTime = System.currentTimeMillis();
    }
  }

  private void updateWaitDialog(ProgressEvent event)
  {
    waitDialog.setProgressTitle(event.getProgressState().getMessage());
    waitDialog.setProgressValue(event.getProgress());
  }

  private void showWaitDialog(ProgressEvent event)
  {
    // Created without being shown; the cancel action below resets progress, re-enables the use
    // controls and cancels the heap walker's selection.
    waitDialog = new ProgressDialog2(getView().getHeapWalker().getModel().getWindow(), "Please wait", false, event.getProgressState().getMessage(), null, true, null, null);
    waitDialog.setIndeterminate(false);
    waitDialog.setCancelAction(new Runnable()
    {
      public void run()
      {
        hideProgress();
        setUseEnabled(true);
        cancelSelection();
      }
    });
    // The small spinner is hidden on the event thread as the dialog replaces it.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        progressPanel.stop();
        progressPanel.setVisible(false);
        waitDialog.setVisible(true);
      }
    });
    updateWaitDialog(event);
  }

  protected void cancelSelection()
  {
    getView().getHeapWalker().cancelSelection();
  }

  public void onShow()
  {
  }

  /**
   * Called when the heap walker changes its object set (false) or gives the views back their data
   * (true).
   */
  public void onVisibilityChanged(boolean visible)
  {
  }

  public void setControlsEnabled(boolean enabled)
  {
  }

  /**
   * Shows the data of the current object set.
   */
  public void refresh()
  {
  }

  public JPanel getContentPanel()
  {
    return contentPanel;
  }

  /**
   * When the selection toggle is set, the description is a link to the "selection" anchor that
   * writeSelectionHtml writes.
   */
  public void addSummaryEntries(List<ToolItem> items)
  {
    HeapWalkerView walker = view.getHeapWalker();
    CallFilter callFilter = walker.getSelectionState();
    items.add(new ToolItem("Current object set", callFilter.getTitle()));
    String description;
    if (walker.isToggleSelected())
      description = "<a href=\"#selection\">See below</a>";
    else
      description = callFilter.getDescription();
    items.add(new ToolItem("Selection steps", description).select());
  }

  public void writeSelectionHtml(PrintWriter pw, File screenshotsDir)
  {
    if (view.getHeapWalker().isToggleSelected())
    {
      pw.print("<br /><br />");
      pw.print("<a name=\"selection\">");
      view.getDetailsPanel().writeHtml(pw, screenshotsDir);
      pw.print("</a>");
    }
  }

  public String formatAddress(HeapItem item)
  {
    // A session value of 8 prints the full 64-bit id; any other value keeps only the low 32 bits,
    // so id 0x1000000ff prints as "(0xff)".
    if (getView().getHeapWalker().getSession().getBytesReceived() == 8)
      return "(0x" + Long.toHexString(item.getHeapId()) + ")";
    else
      return "(0x" + Integer.toHexString((int) item.getHeapId()) + ")";
  }

  public Action getUseAction()
  {
    return useAction;
  }

  protected void onCreated()
  {
  }

  /**
   * The view state argument is not read; restoring only redraws the object set header and the
   * menus.
   */
  public void restoreViewState(ViewStateBase viewState)
  {
    updateObjectSet();
    refreshContent();
  }

  public CompositeMenuSource getSelectionModel()
  {
    return selectionModel;
  }

  /**
   * Nothing is updated while the heap walker is hidden. Otherwise the composite menu's second
   * source becomes the subclass's selection data before the menus and toolbar are rebuilt from it.
   */
  public void refreshContent()
  {
    HeapWalkerView heapWalker = view.getHeapWalker();
    if (!heapWalker.isShowing())
      return;
    selectionModel.setSecond(getSelectionData());
    heapWalker.updateMenus();
    heapWalker.setToolbarAction(getSelectAction());
  }

  public ViewStateBase createViewState()
  {
    return null;
  }

  public void saveViewState(ViewStateBase selection)
  {
  }

  public abstract String getTitle();

  public void updateObjectSet()
  {
    HeapWalkerView heapWalker = view.getHeapWalker();
    objectSetPanel.update(heapWalker.getSelectionState());
  }

  public abstract Icon getIcon();

  protected abstract HeapViewAction getViewAction();

  protected abstract JPanel createContentPanel();

  protected abstract Action createUseAction();

  protected abstract MenuBuilder getSelectionData();

  public void showGeneralHelp()
  {
    view.getHeapWalker().getWalkerPanel().showTab(HeapWalkerSettings.SettingsSection.GENERAL);
  }

  public void clearPendingSelection(boolean stopProgress)
  {
    pendingSelection = null;
    if (stopProgress)
    {
      progressPanel.stop();
      progressPanel.setVisible(false);
    }
  }

  public abstract Action getSelectAction();

  /**
   * Order matters: the button is built from useAction, and the header layout adds the spinner and
   * object set panel made in initComponents.
   */
  protected void initialize()
  {
    initAction();
    initComponents();
    layoutPanel();
    restoreUseButton();
  }

  protected void addButtons(Box box)
  {
    // The strut holds the row at the small toolbar height even when the buttons are hidden.
    box.add(Box.createVerticalStrut(ToolbarAction.SMALL_SIZE.height));
    box.add(useButton);
    box.add(useMenuButton);
  }

  protected void addExtraButtons(Box box)
  {
  }

  protected void initAction()
  {
    useAction = new UseSelectedInstancesAction(this);
  }

  protected void initComponents()
  {
    useButton = new JButton(useAction);
    useButton.setText("Use Selected");
    useButton.setIcon(null);
    ButtonUtils.whitenButton(useButton);
    popupMenu = createPopupMenu();
    useMenuButton = new PopupMenuButton("Use ...", MENU_ICON, popupMenu);
    ButtonUtils.whitenButton(useMenuButton);
    useMenuButton.setHorizontalTextPosition(AbstractButton.LEFT);
    titleLabel = new JLabel(getUseActionName());
    Font f = titleLabel.getFont();
    titleLabel.setFont(f.deriveFont(Font.BOLD, f.getSize() * 1.3f));
    objectSetPanel = new ObjectSetPanel(this);
    objectSetPanel.setBackground(view.getBackground());
    selectionModel = new CompositeMenuSource(getView().getHeapWalker().getMenuBuilder(), null);
    progressPanel = new InfiniteProgressPanel()
    {
      @Override
      public Dimension getPreferredSize()
      {
        return new Dimension(20, 20);
      }
    };
    progressPanel.stop();
    progressPanel.setVisible(false);
    // Fires once, 200 ms after startShowTimer, so quick operations never show the spinner.
    showProgressTimer = new Timer(200, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showProgress();
      }
    });
    showProgressTimer.setRepeats(false);
    // Fires once after two seconds; the dialog opens only if none exists and an indeterminate
    // event is still pending.
    waitDialogTimer = new Timer(2000, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        synchronized (lock)
        {
          if (waitDialog == null && pendingEvent != null)
            showWaitDialog(pendingEvent);
        }
      }
    });
    waitDialogTimer.setRepeats(false);
  }

  protected JPopupMenu createPopupMenu()
  {
    return new JPopupMenu();
  }

  public InfiniteProgressPanel getProgressPanel()
  {
    return progressPanel;
  }

  protected void layoutPanel()
  {
    setBackground(view.getBackground());
    setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1;
    // The header row stretches only horizontally; the content row below takes all extra height
    // through weighty 1.
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(createHeader(), gridBagConstraints);
    contentPanel = createContentPanel();
    centerPanel = new JPanel(new BorderLayout());
    centerPanel.setBackground(getBackground());
    centerPanel.add(contentPanel, BorderLayout.CENTER);
    gridBagConstraints.gridy = 1;
    gridBagConstraints.weighty = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    // These edits change the same Insets object, so the content row gets 5 px side insets and
    // keeps the 2 px top and bottom.
    gridBagConstraints.insets.left = 5;
    gridBagConstraints.insets.right = 5;
    add(centerPanel, gridBagConstraints);
  }

  private JPanel createButtonRow()
  {
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    buttonPanel.setBackground(getBackground());
    buttonPanel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    Box box = Box.createHorizontalBox();
    addButtons(box);
    buttonPanel.add(box, gridBagConstraints);
    // The glue takes all spare width, keeping the use buttons at the left and the extra buttons at
    // the right.
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    buttonPanel.add(Box.createHorizontalGlue(), gridBagConstraints);
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    Box box3 = Box.createHorizontalBox();
    addExtraButtons(box3);
    buttonPanel.add(box3, gridBagConstraints);
    return buttonPanel;
  }

  private JPanel createHeader()
  {
    // Three columns: the title stacked over the spinner, the object set text growing in the
    // middle, and the icon; the button row spans all three in a second row.
    JPanel headerPanel = new JPanel(new MigLayout("insets 0 3 0 3", "[][grow][]", "[grow, align top]0[]"));
    headerPanel.setBackground(getBackground());
    JLabel label = new JLabel("Current object set:");
    Font f = label.getFont();
    label.setFont(f.deriveFont(Font.BOLD, f.getSize() * (Platform.isLargeFontMode() ? 1.1f : 1.3f)));
    headerPanel.add(label, "split 2, flowy, gaptop 2");
    headerPanel.add(progressPanel);
    JScrollPane scrollPane = new JScrollPane(objectSetPanel);
    objectSetPanel.setBackground(getBackground());
    scrollPane.getViewport().setBackground(getBackground());
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    headerPanel.add(scrollPane, "grow");
    headerPanel.add(new JLabel(getIcon()), "gaptop 5, wrap");
    if (showsButtonRow())
      headerPanel.add(createButtonRow(), "span, growx");
    headerPanel.setPreferredSize(PANEL_SIZE);
    headerPanel.setMinimumSize(PANEL_SIZE);
    return headerPanel;
  }

  protected boolean showsButtonRow()
  {
    return true;
  }

  /**
   * createUseAction is called only to test for null. Swing's setAction replaces the button text
   * with the action's name, so the "Use Selected" text is saved and put back.
   */
  protected void restoreUseButton()
  {
    if (createUseAction() != null)
    {
      String useName = useButton.getText();
      useButton.setAction(useAction);
      useButton.setText(useName);
    }
  }

  protected Component createSpacer()
  {
    return Box.createHorizontalStrut(6);
  }

  public void setPendingSelection(HeapViewAction action)
  {
    pendingSelection = action;
  }

  public void updateUseEnabled(boolean flag)
  {
    if (useButton != null)
      useButton.getAction().setEnabled(flag && getSelectionState().isConnected());
  }

  public int getObjectCount()
  {
    return view.getHeapWalker().getCurrentSet().getTotalCount();
  }

  /**
   * The id of the current object set, which requests for a new object set refer to.
   */
  public int getSnapshotId()
  {
    return view.getHeapWalker().getCurrentSet().getSetId();
  }

  public void useResult(Message msg, CallFilter callFilter)
  {
    setUseEnabled(false);
    view.getHeapWalker().beginSelection(msg, callFilter);
  }

  public FrontendSessionController getSelectionState()
  {
    return view.getHeapWalker().getSession();
  }

  protected JButton getUseButton()
  {
    return useButton;
  }

  protected PopupMenuButton getUseMenuButton()
  {
    return useMenuButton;
  }

  public JPopupMenu getPopupMenu()
  {
    return popupMenu;
  }

  /**
   * Zero yields "N/A". Otherwise the value is divided by ten with integer division, the session
   * timestamp is subtracted, and the rest is split into hours, minutes, seconds and tenths by the
   * chart tick sizes. Only seconds are zero-padded, so three seconds in minute two prints as
   * "0:2:03.x (h:m:s)".
   */
  public String formatDuration(int time)
  {
    if (time == 0)
      return "N/A";

    time = (int) ((time / 10) - (view.getHeapWalker().getSession().getTimestamp()));

    StringBuffer buf = new StringBuffer();

    int hours = (int) (time / GraphComponent.HOUR_TICK);
    time -= hours * GraphComponent.HOUR_TICK;

    int minutes = (int) (time / GraphComponent.MINUTE_TICK);
    time -= minutes * GraphComponent.MINUTE_TICK;

    int seconds = (int) (time / GraphComponent.SECOND_TICK);
    time -= seconds * GraphComponent.SECOND_TICK;

    int tenth = (int) (time / (GraphComponent.SECOND_TICK / 10.0D));

    buf.append(hours);
    buf.append(':');
    buf.append(minutes);
    buf.append(':');
    if (seconds < 10)
      buf.append('0');
    buf.append(seconds);
    buf.append('.');
    buf.append(tenth);
    buf.append(" (h:m:s)");

    return buf.toString();
  }

  public void autoUse()
  {
    // Auto use needs a pending selection, an enabled use button and the subclass's consent.
    if (pendingSelection != null)
      if (useButton.isEnabled() && isAutoUseAllowed())
        performUse();
  }

  protected boolean isAutoUseAllowed()
  {
    return true;
  }

  public void performUse()
  {
    // Locks the heap walker so that running the use action and setting the pending view are not
    // interleaved with other users of the heap walker.
    synchronized (view.getHeapWalker())
    {
      HeapViewAction newView = pendingSelection != null ? pendingSelection : getViewAction();
      ActionEvent event = new ActionEvent(this, 0, null);
      // A fresh use action is made on each call and invoked with a synthetic event, not the
      // useAction held by the button.
      Action action = createUseAction();
      action.actionPerformed(event);
      view.getHeapWalker().setPendingView(newView);
    }
  }

  private String getUseActionName()
  {
    // Empty when the subclass has no default view action.
    HeapViewAction action = getViewAction();
    if (action != null)
      return (String) action.getValue(Action.NAME);
    else
      return "";
  }

  public void onClosed()
  {
  }

  public void refreshOnEvent(ChartEvent e)
  {
  }

}
