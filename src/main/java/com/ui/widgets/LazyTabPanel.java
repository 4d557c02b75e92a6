/*
 * Builds a dialog with a column of toggle buttons on the left and a CardLayout area on the right,
 * where each tab creates its TabbedPage content only when first selected. Selecting an unloaded
 * tab shows a loading card and builds the content on a single background thread. Its component is
 * then added on the Swing event thread and shown if that tab is still selected. createTabs must
 * fill the tab list before createButtons turns it into buttons, and confirm, cancel and
 * modification checks look only at tabs whose content exists.
 */
package com.ui.widgets;

import java.awt.CardLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings({"unchecked"})
public abstract class LazyTabPanel<T extends TabbedPage> extends ButtonDialog implements ActionListener {
  // Card name of the loading placeholder; a tab whose key equals it would clash with this card.
  private static final String LOADING_CARD = "$loading$";
  private static final Border TAB_BORDER = BorderFactory.createEmptyBorder(5, 0, 0, 0);

  private ButtonGrid tabButtons;
  private JPanel cardPanel;
  private JPanel loadingPanel;
  private CardLayout cardLayout;
  private List<LazyTab<T>> tabs;
  private LazyTab<T> selectedTab;
  private String initialTabKey;
  // A single-thread executor, so tab contents are built one at a time in the order the tabs were
  // selected.
  private ExecutorService loader;
  private String pendingPageName;
  // Set while selectTab changes a button itself, so that the button's item listener does not call
  // selectTab a second time.
  private boolean suppressSelection;

  public LazyTabPanel(BaseFrame owner) {
    super(owner);
  }

  public LazyTabPanel(ThemedDialog owner) {
    super(owner);
  }

  @Override
  protected void initDialog() {
    // The list is created and filled before super.initDialog because createButtons iterates it to
    // make one button per tab.
    tabs = new ArrayList<LazyTab<T>>();
    createTabs();
    super.initDialog();
  }

  /**
   * Set key for initial tab
   */
  public void setInitialTab(String initialTabKey) {
    this.initialTabKey = initialTabKey;
  }

  /**
   * Initial page name applied to the next tab content that is shown or created.
   */
  public void setPendingPageName(String pendingPageName) {
    this.pendingPageName = pendingPageName;
  }

  protected abstract void createTabs();

  protected void addTab(LazyTab<T> tab) {
    tabs.add(tab);
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      prepareToShow();
    }
    super.setVisible(visible);
  }

  @Override
  protected void createButtons() {
    super.createButtons();
    loader = Executors.newSingleThreadExecutor(new ThreadFactory() {
      public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        // Loader threads run at NORM_PRIORITY + 2, which is 7.
        thread.setPriority(Thread.NORM_PRIORITY + 2);
        return thread;
      }
    });

    tabButtons = new ButtonGrid(1);
    for (LazyTab<T> tab : tabs) {
      tabButtons.add(createTabButton(tab));
    }
    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);
    cardPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    loadingPanel = createLoadingPanel();
    cardPanel.add(loadingPanel, LOADING_CARD);
  }

  private JPanel createLoadingPanel() {
    JPanel panel = new JPanel(new MigLayout("fill"));
    panel.add(new JLabel("Loading ..."), "align 50% 50%");
    return panel;
  }

  @Override
  protected void addListeners() {
    super.addListeners();
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent e) {
        // On first opening with nothing selected, the first tab is chosen; this needs at least one
        // tab.
        if (selectedTab == null) {
          selectTab(tabs.get(0));
        }
      }
    });
  }

  @Override
  protected JComponent createContent() {
    JPanel panel = new JPanel(new MigLayout("insets 5", "[][fill, grow]", "[fill, grow]"));
    panel.add(tabButtons);
    panel.add(cardPanel);
    return panel;
  }

  private JToggleButton createTabButton(final LazyTab<T> tab) {
    JToggleButton button = new JToggleButton(tab.getTooltip(), tab.getIcon());
    button.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Only a button turning on selects a tab; deselection events are ignored.
        if (!suppressSelection && e.getStateChange() == ItemEvent.SELECTED) {
          selectTab(tab);
        }
      }
    });
    tab.setButton(button);
    return button;
  }

  public void selectTabForPage(TabbedPage page) {
    for (LazyTab<T> tab : tabs) {
      if (tab.isLoaded() && tab.getContent() == page) {
        selectTab(tab);
        break;
      }
    }
  }

  private void selectTab(final LazyTab<T> tab) {
    JToggleButton tabButton = tab.getButton();
    // Brings the button in line when selection did not come from a click, as from prepareToShow or
    // selectTabForPage.
    if (!tabButton.isSelected()) {
      suppressSelection = true;
      try {
        tabButton.setSelected(true);
      }
      finally {
        suppressSelection = false;
      }
    }
    selectedTab = tab;
    final String tabKey = tab.getKey();
    // The loading card appears at once, and tab.getContent runs on the loader thread, so
    // createContent runs off the event thread.
    if (!tab.isLoaded()) {
      cardLayout.show(cardPanel, LOADING_CARD);
      loader.submit(new Runnable() {
        public void run() {
          try {
            final T page = tab.getContent();
            // Adding the component to the card panel happens back on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                JComponent contentPanel = page.getContentComponent();
                contentPanel.setBorder(null);
                if (!page.isUseTabs()) {
                  page.getDefaultPage().setBorder(TAB_BORDER);
                }
                cardPanel.add(contentPanel, tabKey);
                // If another tab was chosen while this one loaded, the card is added but not
                // shown.
                if (selectedTab == tab) {
                  cardLayout.show(cardPanel, tabKey);
                }
              }
            });
          }
          catch (Throwable e) {
            // If createContent throws, the content stays null and the loading card stays up, so
            // the next selection of the tab tries again.
            e.printStackTrace();
          }
        }
      });
    }
    else {
      // A loaded tab gets any pending page name now; an unloaded one gets it inside getContent
      // when built.
      applyPendingPageName(tab.getContent());
      cardLayout.show(cardPanel, tabKey);
    }
  }

  private void applyPendingPageName(TabbedPage content) {
    // Consumes the pending name: it is passed on, null included, then cleared, so only the next
    // tab shown or built receives it.
    content.setInitialPageName(pendingPageName);
    pendingPageName = null;
  }

  protected void confirmWithoutPageChecks() {
    super.confirm();
  }

  @Override
  protected void confirm() {
    // The first loaded page failing allPagesValid stops confirmation and leaves the dialog open;
    // unloaded tabs are never checked.
    for (TabbedPage page : getActiveContents()) {
      if (!page.allPagesValid()) {
        return;
      }
    }
    afterValidate();
    super.confirm();
  }

  protected Collection<T> getActiveContents() {
    List<T> result = new ArrayList<T>(tabs.size());
    for (LazyTab<T> tab : tabs) {
      if (tab.isLoaded()) {
        result.add(tab.getContent());
      }
    }
    return result;
  }

  public boolean hasModifications() {
    for (TabbedPage page : getActiveContents()) {
      // True once any built page has its refresh flag set, which BasePanel.markModified sets on a
      // changed value.
      if (page.isRefreshPending()) {
        return true;
      }
    }
    return false;
  }

  protected void afterValidate() {
  }

  @Override
  protected void cancel() {
    // Each built page gets applyAll before the dialog's own cancel runs.
    for (TabbedPage page : getActiveContents()) {
      page.applyAll();
    }
    super.cancel();
  }

  // Non-static inner class, so each tab reaches its dialog for the pending page name and as
  // navigator; its own T hides the dialog's T.
  public abstract class LazyTab<T extends TabbedPage> {
    private String key;
    private Icon icon;
    private String tooltip;
    private T content;
    private JToggleButton button;

    protected LazyTab(String key, Icon icon, String tooltip) {
      this.key = key;
      this.icon = icon;
      this.tooltip = tooltip;
    }

    protected abstract T createContent();

    public String getKey() {
      return key;
    }

    public Icon getIcon() {
      return icon;
    }

    public String getTooltip() {
      return tooltip;
    }

    public JToggleButton getButton() {
      return button;
    }

    public void setButton(JToggleButton button) {
      this.button = button;
    }

    public boolean isLoaded() {
      return content != null;
    }

    public T getContent() {
      // Built lazily and cached; isLoaded becomes true as soon as content is assigned, before the
      // page name and initContent are applied.
      if (content == null) {
        content = createContent();
        // The pending page name applies to the first page built or shown and is then cleared.
        applyPendingPageName(content);
        initContent(content);
      }
      return content;
    }

    protected void initContent(T content) {
      content.setNavigator(LazyTabPanel.this);
      content.selectInitialPage();
    }
  }

  protected LazyTab<T> getSelectedTab() {
    return selectedTab;
  }

  private void prepareToShow() {
    setBounds(getCenteredBounds());
    // Built pages go back to their initial page on every showing.
    for (TabbedPage page : getActiveContents()) {
      page.selectInitialPage();
    }
    // On a reshow or with a key set, the tab for initialTabKey is selected. A null or unknown key
    // falls back to the first tab; key "x" with no such tab selects tabs.get(0). The key is then
    // cleared.
    if (selectedTab != null || initialTabKey != null) {
      LazyTab<T> tab = findTab(initialTabKey);
      if (tab == null) {
        tab = tabs.get(0);
      }
      selectTab(tab);
      initialTabKey = null;
    }
  }

  private LazyTab<T> findTab(String key) {
    for (LazyTab<T> tab : tabs) {
      // Calling equals on the tab key means a null argument matches nothing instead of failing,
      // but each tab key must be non-null.
      if (tab.getKey().equals(key)) {
        return tab;
      }
    }
    return null;
  }
}
