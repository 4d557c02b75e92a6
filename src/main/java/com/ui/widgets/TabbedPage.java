package com.ui.widgets;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog that uses tabs to organize contents of the dialog. Tabs can be
 * turned off using {@link #setUseTabs(boolean)}, in which case custom code
 * places the contents onto the plain panel.
 */
public abstract class TabbedPage extends ButtonDialog {

    private boolean useTabs = true;

    private LazyTabPanel navigator;
    private JPanel m_contentPanel;
    private JTabbedPane m_tabbedPane;
    private JPanel m_panel;

    /**
     * All "pages" added to the dialog get stored in this list in case the
     * dialog needs to enumerate over them.
     */
    private List<BasePanel> pages = new ArrayList<BasePanel>();

    /**
     * Flag which suppresses selection of the default tab the next time this page opens.
     */
    private boolean suppressDefaultSelection;
    private boolean refreshPending;

    /**
     * Name of the page that is selected when the dialog is shown.
     */
    private String initialPageName;

    /**
     * Creates an instance of this class.
     *
     * @param owner owner
     */
    public TabbedPage(final BaseFrame owner) {
        super(owner);
    }

    /**
     * Creates an instance of this class.
     *
     * @param owner owner
     */
    public TabbedPage(final ThemedDialog owner) {
        super(owner);
    }

    /**
     * Sets the initial "page" of the tabbed page given a page name.
     *
     * @param pageName name of the page for this tabbed page appears
     */
    public void setInitialPageName(final String pageName) {
        this.initialPageName = pageName;
    }

    /**
     * Gets the navigator that is notified when a page is shown.
     *
     * @return the navigator
     */
    public LazyTabPanel getNavigator() {
        return navigator;
    }

    /**
     * Sets the navigator that is notified when a page is shown.
     *
     * @param value the navigator
     */
    public void setNavigator(final LazyTabPanel value) {
        this.navigator = value;
    }

    /**
     * Notifies the navigator, if any, and selects the given page.
     *
     * @param page a panel that servers as a "page" of the tabbed page
     */
    public void showPage(final BasePanel page) {
        if (this.navigator != null) {
            this.navigator.selectTabForPage(this);
        }
        this.selectTab(page);
    }

    /**
     * Returns true if this dialog needs to be refreshed.
     *
     * @return refreshes if true
     */
    public boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Sets whether this dialog needs to be refreshed.
     */
    public void setRefreshPending(final boolean flag) {
        this.refreshPending = flag;
    }

    /**
     * Revalidates the layout of every page.
     */
    protected void onLookAndFeelChanged() {
        for (BasePanel page : this.pages) {
            page.revalidateLayout();
        }
    }

    /**
     * Returns true if the dialog is pages are contained in individual tabs. If
     * this property is false, then custom code must place UI onto the plain
     * panel in this class.
     *
     * @see #getPlainPanel()
     */
    public boolean isUseTabs() {
        return useTabs;
    }

    /**
     * Specifies whether the pages are contained in separate tabs.
     *
     * @param useTabs specifies to use tabs
     */
    public void setUseTabs(final boolean useTabs) {
        this.useTabs = useTabs;
    }

    /**
     * Overridden to size the dialog and select the initial page before it is
     * shown.
     */
    public void setVisible(final boolean b) {
        if (b) {
            refreshLayout();
        }

        super.setVisible(b);
    }

    /**
     * Sets whether default page selection is skipped the next time the
     * initial page is selected.
     *
     * @param suppressed <b>true</b> if suppressed; <b>false</b> otherwise.
     */
    protected void setSelectionSuppressed(final boolean suppressed) {
        this.suppressDefaultSelection = suppressed;
    }

    /**
     * Selects the tab that matches this container.
     *
     * @param container the container maching a tab;
     */
    public void selectTab(final JPanel container) {
        if (m_tabbedPane != null) {
            m_tabbedPane.setSelectedComponent(container);
        }
    }

    /**
     * Convenience method to create a panel for a new component by setting the
     * caption and using a vertical BoxLayout for the layout manager.
     *
     * @param caption caption of the panel
     * @return the Panel for the component
     */
    public JPanel createBoxPanel(final String caption) {
        return this.createBoxPanel(caption, BoxLayout.Y_AXIS);
    }

    /**
     * Convenience method to create a panel for a new component by setting the
     * caption and using a BoxLayout of the specified direction.
     *
     * @param caption   the caption title
     * @param direction the axis direction
     * @return the Panel for the component
     */
    public JPanel createBoxPanel(final String caption, final int direction) {
        JPanel panel = LafUtils.createTitledPanel(caption);
        panel.setLayout(new BoxLayout(panel, direction));

        return panel;
    }

    /**
     * Makes the tabs transparent once the dialog is initialized.
     */
    protected void initDialog() {
        super.initDialog();
        if (useTabs) {
            LafUtils.makeTabsTransparent(m_tabbedPane);
        }
    }

    /**
     * Used to create the tabbed panel that containts the dialog's tabs.
     */
    protected void createButtons() {
        super.createButtons();
        if (useTabs) {
            m_tabbedPane = new JTabbedPane();
            m_tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(final ChangeEvent evt) {
                    // Subclasses must add only BasePanel pages; otherwise this cast throws
                    // ClassCastException.
                    BasePanel active = (BasePanel) TabbedPage.this.getSelectedPage();
                    for (BasePanel page : TabbedPage.this.pages) {
                        if (page != active) {
                            page.onClose();
                        }
                    }

                    // The pages left get onClose and the page shown gets onOpen, on every tab change.
                    active.onOpen();
                }
            });

        } else {
            m_panel = new JPanel();
        }

        m_contentPanel = new JPanel(new BorderLayout());
    }

    /**
     * Lays out the components of the dialog and gives focus to the tabbed pane.
     */
    protected void layoutDialog() {
        super.layoutDialog();

        if (useTabs) {
            m_contentPanel.add(m_tabbedPane, BorderLayout.CENTER);
        } else {
            m_contentPanel.add(m_panel, BorderLayout.CENTER);
        }
        // When tabs are not used, m_tabbedPane is null, so this guard is required.
        if (useTabs) {
            m_tabbedPane.requestFocus();
        }
    }

    /**
     * Returns the Panel with the tabbed pane.
     *
     * @return m_contentPanel
     */
    protected JComponent createContent() {
        return m_contentPanel;
    }

    /**
     * Overridden to give focus to the tabbed pane when the dialog is shown.
     */
    protected void addListeners() {
        super.addListeners();
        if (useTabs) {
            addComponentListener(new ComponentAdapter() {
                public void componentShown(final ComponentEvent p_evt) {
                    m_tabbedPane.requestFocus();
                }
            });
        }
    }

    /**
     * Returns the content panel of this dialog.
     *
     * @return the content panel
     */
    protected JPanel getContentPanel() {
        return m_contentPanel;
    }

    /**
     * Returns the "plain panel", which is the content panel for tabbed dilog
     * whose <code>isUseTabs()</code> property yields
     * <code>false</code>.
     *
     * @see #isUseTabs()
     * @see #setUseTabs(boolean)
     */
    public JPanel getPlainPanel() {
        return m_panel;
    }

    /**
     * Returns the currently visible page.
     *
     * @return currently visible page.
     */
    protected JPanel getSelectedPage() {
        // Throws NullPointerException when tabs are not used.
        return (JPanel) m_tabbedPane.getSelectedComponent();
    }

    /**
     * Adds a new "page" to the dialog; when tabs are used, the page is added
     * as a new tab.
     *
     * @param title title of the tab
     * @param page page panel
     */
    protected void addPage(final String title, final BasePanel page) {
        // Without tabs the page is only recorded in the list; custom code must place it on the
        // plain panel.
        if (m_tabbedPane != null) {
            m_tabbedPane.addTab(title, page);
        }
        pages.add(page);
    }

    /**
     * Calls the base implementation of {@link #confirm()} without validating
     * the pages.
     */
    protected void confirmWithoutValidation() {
        super.confirm();
    }

    /**
     * All pages in this tabbed page are enumerated over by validation. If a
     * page is not valid, then its tab gets selected and the base
     * implementation is not called.
     */
    protected void confirm() {
        // The first invalid page stops validation, and with tabs its tab is selected.
        if (this.allPagesValid() == false) {
            return;
        }

        this.onValidate();

        super.confirm();

    }

    /**
     * @return true if all "pages" added to this dialog are valid; false
     *         otherwise
     */
    boolean allPagesValid() {
        for (BasePanel page : pages) {
            if (!page.isDataValid()) {
                if (m_tabbedPane != null) {
                    m_tabbedPane.setSelectedComponent(page);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Called after all pages were validated successfully. Does nothing by
     * default.
     */
    protected void onValidate() {
    }

    /**
     * Leaving the dialog without OK tells every page that it is deactivated.
     */
    protected void cancel() {
        applyAll();
        super.cancel();
    }

    /**
     * Calls onDeactivate() for each page.
     */
    void applyAll() {
        for (BasePanel page : pages) {
            page.onDeactivate();
        }
    }

    /**
     * Returns the page named by the initial page name, or the first page if
     * there is no such page.
     */
    protected JPanel getDefaultPage() {
        BasePanel page = findPage(this.initialPageName);

        if (page == null) {
            // Throws IndexOutOfBoundsException if no pages were added; selectInitialPage checks
            // for this before calling.
            page = pages.get(0);
        }

        return page;
    }

    /**
     * Default implementation returns null. Overridden to return the panel of
     * the page that matches the given name.
     *
     * @param pageName name
     * @return return the panel of the page(tab) that mactches tjhe given name.
     */
    protected BasePanel findPage(final String pageName) {
        return null;
    }

    /**
     * Sizes the dialog to fit components, and selects the initial page of the
     * dialog.
     */
    private void refreshLayout() {
        // Set size and location
        setBounds(getCenteredBounds());
        this.selectInitialPage();
        this.setRefreshPending(false);
    }

    /**
     * Notifies all pages and selects the default page unless selection is
     * suppressed.
     */
    void selectInitialPage() {
        for (BasePanel page : pages) {
          // Every page is notified on each show, not only on the first.
          page.onCreated();
        }
        if (pages.size() > 0 && m_tabbedPane != null && !suppressDefaultSelection) {
            this.selectTab(getDefaultPage());
        }
        
        // Suppression applies to a single show only and is reset afterward.
        this.suppressDefaultSelection = false;
    }
}
