/*
 * Lists the sessions from ApplicationContext for the open panel, with edit, copy, remove and
 * reorder controls and a Start item; edit, copy, start and double-click act only with exactly one
 * selected row. Removals and copies are written to the application context and saved at once,
 * while moves only set refreshPending, so a reordered list is saved when
 * OpenSessionPanel.refreshList calls flushPendingRefresh as the dialog hides. Each state update
 * ends in the open panel recomputing whether Open may be enabled. Starting and editing are
 * delegated to the owning OpenSessionPanel.
 */
package com.zendeno.frontend.sessionpanels;

import com.A.A.B.chooser.NameUtils;
import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.ui.widgets.AbstractListPanel;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.Icons;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

/**
 * The list of sessions from which one can be opened.
 */
public class SessionListPanel extends AbstractListPanel<ProfilingSession> {
    private static final KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK);

    private static final Icon copyIcon = FrontendApplication.loadIcon("copy_16.png");
    private static final Icon startIcon = FrontendApplication.loadIcon("start_session_16.png");
    private JButton copyButton;
    private JMenuItem startMenuItem;
    private JMenuItem copyMenuItem;

    /**
     * Set by moveUp and moveDown, cleared when setItems loads a fresh list; flushPendingRefresh
     * saves only while it is set.
     */
    private boolean refreshPending = false;

    public SessionListPanel(OpenSessionPanel owner) {
        super(owner);
    }

    @Override
    public void setItems(List<? extends ProfilingSession> items) {
        super.setItems(items);
        // A newly loaded list replaces any unsaved reorder, so the flag is cleared after the items
        // are set.
        refreshPending = false;
    }

    /**
     * If the order of the sessions has been changed since the items were set, the model is refreshed.
     */
    public void flushPendingRefresh() {
        if (refreshPending) {
            refreshSessions();
        }
    }

    /**
     * @return the selected session object, or <code>null</code> if none is selected
     */
    public ProfilingSession getSelectedSession() {
        // Zero or several selected rows both give null; a single row maps to the item at that
        // index.
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length != 1) {
            return null;
        }

        java.util.List<ProfilingSession> sessions = getItemList();
        return sessions.get(selectedIndices[0]);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        if (source == copyButton || source == copyMenuItem) {
            copySelectedSession();
        } else if (source == startMenuItem) {
            openSession();
        } else {
            super.actionPerformed(actionEvent);
        }
    }

    @Override
    protected void updateState() {
        super.updateState();

        int[] selectedIndices = getSelectedIndices();
        // Copy and Start act on one session, so with no row or several rows selected they are
        // disabled.
        boolean enableButtons = selectedIndices.length == 1;

        copyButton.setEnabled(enableButtons);
        copyMenuItem.setEnabled(enableButtons);

        startMenuItem.setEnabled(enableButtons);

        // Passes false, so the open panel fires its openEnabled change only when the result
        // differs; OpenSessionDialog turns that event into the Open button state.
        getOpenPanel().refreshOpenEnabled(false);
    }

    @Override
    protected String getItemName(boolean plural) {
        return plural ? "sessions" : "session";
    }

    @Override
    protected void createWidgets() {
        super.createWidgets();

        copyButton = new JButton(copyIcon);
        copyButton.setToolTipText("Copy the selected session" + DialogKeyBinder.getKeyStrokeText(copyKeyStroke));
        Icons.styleToolbarButton(copyButton);

        copyMenuItem = new JMenuItem("Copy", copyIcon);
        startMenuItem = new JMenuItem("Start", startIcon);
    }

    @Override
    protected void addWidgetListeners() {
        super.addWidgetListeners();
        copyButton.addActionListener(this);
        copyMenuItem.addActionListener(this);
        startMenuItem.addActionListener(this);
    }

    @Override
    protected void registerShortcuts() {
        super.registerShortcuts();
        // Registers the copy key stroke, C with Alt, for when focus is anywhere inside this
        // panel's hierarchy, tied to copyButton.
        DialogKeyBinder.registerKeyBinding(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, copyButton, this, this, copyKeyStroke.getKeyCode(), copyKeyStroke.getModifiers());
    }

    @Override
    protected Box createButtonPanel() {
        // Edit, Copy and Remove stay at the top while the vertical glue pushes the move buttons to
        // the bottom of the bar.
        return ButtonUtils.createVerticalBar(new Component[]{getEditButton(), copyButton, getRemoveButton(), Box.createVerticalGlue(), getMoveUpButton(), getMoveDownButton()}, ButtonUtils.GLUE_NONE);
    }

    @Override
    protected void populateToolbar(MenuBuilder menuBuilder) {
        menuBuilder.addItemLast(getEditMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addItemLast(copyMenuItem, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addItemLast(getRemoveMenuItem(), MenuBuilder.PRIORITY_MEDIUM);

        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        menuBuilder.addItemLast(getMoveUpMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addItemLast(getMoveDownMenuItem(), MenuBuilder.PRIORITY_MEDIUM);

        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addItemLast(startMenuItem, MenuBuilder.PRIORITY_MEDIUM);
    }

    @Override
    protected ListCellRenderer createCellRenderer() {
        return new SessionCellRenderer();
    }

    @Override
    protected boolean hasAddButton() {
        return false;
    }

    @Override
    protected boolean hasEditButton() {
        return true;
    }

    @Override
    protected void removeSelectedItems() {
        super.removeSelectedItems();
        // A removal is saved immediately instead of being marked pending.
        refreshSessions();
    }

    @Override
    protected void onEdit() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length != 1) {
            return;
        }

        ProfilingSession session = getItemList().get(selectedIndices[0]);
        getOpenPanel().editSession(session);

        // After the settings dialog closes, the edited session is reselected and the list regains
        // focus.
        setSelectedItem(session);
        focusList();
    }

    @Override
    protected void moveUp() {
        // Only marks the order as unsaved; nothing reaches ApplicationContext until
        // flushPendingRefresh or another save of the whole list.
        refreshPending = true;
        super.moveUp();
    }

    @Override
    protected void moveDown() {
        refreshPending = true;
        super.moveDown();
    }

    @Override
    protected void handleDoubleClick() {
        if (getSelectedIndices().length != 1) {
            return;
        }

        openSession();
    }

    private void openSession() {
        getOpenPanel().openSelected();
    }

    private void copySelectedSession() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length != 1) {
            return;
        }

        java.util.List<ProfilingSession> sessions = getItemList();
        ProfilingSession selectedSession = sessions.get(selectedIndices[0]);

        // initialize gives the new session its own generated id before the selected session's
        // serialized data is loaded into it.
        ProfilingSession newSession = new ProfilingSession();
        newSession.initialize();

        // The whole session is copied, id included, so the newly generated id is restored afterwards.
        String newUUID = newSession.getId();
        newSession.loadFromString(selectedSession.saveToString());
        newSession.setId(newUUID);

        // The name comes from the loaded data, so a session named Demo gives Copy of Demo, which
        // NameUtils.makeUnique receives together with the current items.
        String name = "Copy of " + newSession.getName();
        NameUtils.makeUnique(name, newSession, getItemList());
        // The copy is appended and selected, then the whole list, copy included, is saved.
        addItem(newSession);
        setSelectedItem(newSession);

        refreshSessions();
    }

    /**
     * Replaces the context's session list with the items in their current order and saves the
     * context.
     */
    private void refreshSessions() {
        ApplicationContext applicationContext = ApplicationContext.getDefault();
        applicationContext.setSessions(getItems());
        applicationContext.save();
    }

    private OpenSessionPanel getOpenPanel() {
        // The constructor accepts only an OpenSessionPanel as owner, which this cast relies on.
        return (OpenSessionPanel) getOwnerComponent();
    }

}
