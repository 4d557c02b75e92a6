package com.ui.widgets;

import com.ui.AppDialogs;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.app.ui.menu.MenuBuilder;

import net.miginfocom.swing.MigLayout;

/**
 * A list component (list, table or tree table) with the buttons and popup menu items that edit it:
 * add, edit, remove, move up and move down. Subclasses supply the component and the editing; the
 * panel builds itself in initialize: widgets, layout, listeners, shortcuts, state.
 * <p>
 * The editors of this library name some steps in two ways (onAdd or addItem, onEdit or editItem,
 * updateState or updateEnabledState, createButtonPanel or createToolbar, onItemsChanged or refresh,
 * addListeners or addWidgetListeners); the first of each pair calls the second, so a subclass may
 * override either.
 */
public abstract class ListEditorPanel extends JPanel implements ActionListener, ListSelectionListener {
    private final Component ownerComponent;
    private JButton addButton;
    private JButton editButton;
    private JButton removeButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JButton sortButton;
    private JMenuItem addMenuItem;
    private JMenuItem editMenuItem;
    private JMenuItem removeMenuItem;
    private JMenuItem removeAllMenuItem;
    private JMenuItem moveUpMenuItem;
    private JMenuItem moveDownMenuItem;
    private JScrollPane scrollPane;
    private boolean initialized;

    /**
     * Builds the panel right away unless the subclass's shouldInitialize() returns false; such a
     * subclass calls initialize() itself once its own fields are set.
     */
    protected ListEditorPanel(Component ownerComponent) {
        // Two columns: the list column grows and fills, and the button column to its right takes
        // its preferred width.
        super(new MigLayout("insets 0, fill", "[grow, fill]rel[]", "[grow, fill]"));
        this.ownerComponent = ownerComponent;
        // This runs before the subclass constructor body. Everything initialize calls,
        // getListComponent among them, must then work without fields the subclass constructor
        // sets.
        if (shouldInitialize()) initialize();
    }

    /** Whether the constructor builds the panel (true by default). */
    protected boolean shouldInitialize() {
        return true;
    }

    /**
     * Builds the panel; a second call does nothing.
     */
    public void initialize() {
        if (initialized) return;
        // Set before the steps run, so a call made again during building returns at once.
        initialized = true;
        // Widgets come first because layout, listeners and shortcuts read the button fields.
        // updateState comes last so the buttons start with the right enabled state.
        createWidgets();
        layoutComponents();
        addListeners();
        registerShortcuts();
        updateState();
    }

    public Component getOwnerComponent() {
        return ownerComponent;
    }

    /** The component that shows the items. */
    protected abstract JComponent getListComponent();

    protected JScrollPane getScrollPane() {
        return scrollPane;
    }

    // building

    protected void createWidgets() {
        // Remove all and sort are never created here. A subclass creates them before addListeners
        // runs if it wants them wired.
        if (hasAddButton()) {
            createAddButton();
            createAddMenuItem();
        }
        if (hasEditButton()) {
            createEditButton();
            createEditMenuItem();
        }
        if (hasRemoveButton()) {
            createDeleteButton();
            createDeleteMenuItem();
        }
        if (hasMoveButtons()) {
            createUpButton();
            createDownButton();
            createUpMenuItem();
            createDownMenuItem();
        }
    }

    protected void layoutComponents() {
        // getListComponent must return a component by this point.
        scrollPane = new JScrollPane(getListComponent());
        styleScrollPane(scrollPane);
        add(scrollPane, "grow");
        if (isToolbarEnabled()) {
            Box buttons = createButtonPanel();
            if (buttons != null) add(buttons, "growy");
        }
    }

    protected void styleScrollPane(JScrollPane scrollPane) {
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected Box createButtonPanel() {
        return createToolbar();
    }

    /** The buttons beside the list, from top to bottom. */
    protected Box createToolbar() {
        List<Component> components = new ArrayList<Component>();
        if (addButton != null) components.add(addButton);
        if (editButton != null) components.add(editButton);
        if (removeButton != null) components.add(removeButton);
        // Separates the add, edit and remove buttons from the move buttons.
        components.add(Box.createVerticalGlue());
        if (moveUpButton != null) components.add(moveUpButton);
        if (moveDownButton != null) components.add(moveDownButton);
        return ButtonUtils.createVerticalBar(components.toArray(new Component[components.size()]), ButtonUtils.GLUE_NONE);
    }

    protected void addListeners() {
        // Covers every button and menu item. The null check skips those that were never created.
        for (AbstractButton button : new AbstractButton[]{addButton, editButton, removeButton, moveUpButton, moveDownButton,
                sortButton, addMenuItem, editMenuItem, removeMenuItem, removeAllMenuItem, moveUpMenuItem, moveDownMenuItem}) {
            if (button != null) button.addActionListener(this);
        }
        getListComponent().addMouseListener(new MouseAdapter() {
            // The popup trigger comes on press on some platforms and on release on others, so both
            // are checked.
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
        addWidgetListeners();
    }

    protected void addWidgetListeners() {
    }

    /** The Delete key removes the selected items. */
    protected void registerShortcuts() {
        if (removeButton != null) {
            // With the list focused, Delete acts as a click on the remove button, and it is
            // ignored while that button is disabled.
            DialogKeyBinder.bind(JComponent.WHEN_FOCUSED, removeButton, getListComponent(), this, KeyEvent.VK_DELETE, 0);
        }
    }

    /** The popup menu of the list: its items are those of the buttons. */
    protected void populateToolbar(MenuBuilder builder) {
        if (addMenuItem != null) builder.addItemLast(addMenuItem, MenuBuilder.PRIORITY_MEDIUM);
        if (editMenuItem != null) builder.addItemLast(editMenuItem, MenuBuilder.PRIORITY_MEDIUM);
        if (removeMenuItem != null) builder.addItemLast(removeMenuItem, MenuBuilder.PRIORITY_MEDIUM);
        // Created together with moveUpMenuItem in createWidgets, so moveDownMenuItem is present as
        // well.
        if (moveUpMenuItem != null) {
            builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
            builder.addItemLast(moveUpMenuItem, MenuBuilder.PRIORITY_MEDIUM);
            builder.addItemLast(moveDownMenuItem, MenuBuilder.PRIORITY_MEDIUM);
        }
    }

    private void showPopup(MouseEvent e) {
        // No popup opens away from the items. isOverItem has already adjusted the selection when
        // it does open.
        if (!e.isPopupTrigger() || !isOverItem(e.getPoint())) return;
        MenuBuilder builder = new MenuBuilder();
        populateToolbar(builder);
        JPopupMenu popup = builder.createPopupMenu();
        // A popup with no items is not shown.
        if (popup.getComponentCount() > 0) popup.show(e.getComponent(), e.getX(), e.getY());
    }

    // buttons and menu items, made once and then handed out again

    protected JButton createAddButton() {
        // Tooltips use getItemName, which can run from the base constructor, before subclass
        // fields are set.
        if (addButton == null) addButton = createButton(Icons.ADD_ICON, "Add " + getItemName(false));
        return addButton;
    }

    protected JButton createEditButton() {
        if (editButton == null) editButton = createButton(Icons.EDIT_ICON, getEditLabel() + " the selected " + getItemName(false));
        return editButton;
    }

    protected JButton createDeleteButton() {
        if (removeButton == null) removeButton = createButton(Icons.REMOVE_ICON, "Remove the selected " + getItemName(true));
        return removeButton;
    }

    protected JButton createUpButton() {
        if (moveUpButton == null) moveUpButton = createButton(Icons.UP_ICON, "Move the selected " + getItemName(true) + " up");
        return moveUpButton;
    }

    protected JButton createDownButton() {
        if (moveDownButton == null) moveDownButton = createButton(Icons.DOWN_ICON, "Move the selected " + getItemName(true) + " down");
        return moveDownButton;
    }

    protected JButton createSortButton() {
        if (sortButton == null) {
            sortButton = new JButton("A-Z");
            sortButton.setToolTipText("Sort the " + getItemName(true) + " by name");
            Icons.styleToolbarButton(sortButton);
        }
        return sortButton;
    }

    protected JMenuItem createAddMenuItem() {
        if (addMenuItem == null) addMenuItem = new JMenuItem("Add " + getItemName(false), Icons.ADD_ICON);
        return addMenuItem;
    }

    protected JMenuItem createEditMenuItem() {
        if (editMenuItem == null) editMenuItem = new JMenuItem(getEditLabel(), Icons.EDIT_ICON);
        return editMenuItem;
    }

    protected JMenuItem createDeleteMenuItem() {
        if (removeMenuItem == null) removeMenuItem = new JMenuItem("Remove", Icons.REMOVE_ICON);
        return removeMenuItem;
    }

    protected JMenuItem createRemoveAllMenuItem() {
        if (removeAllMenuItem == null) removeAllMenuItem = new JMenuItem("Remove all");
        return removeAllMenuItem;
    }

    protected JMenuItem createUpMenuItem() {
        if (moveUpMenuItem == null) moveUpMenuItem = new JMenuItem("Move up", Icons.UP_ICON);
        return moveUpMenuItem;
    }

    protected JMenuItem createDownMenuItem() {
        if (moveDownMenuItem == null) moveDownMenuItem = new JMenuItem("Move down", Icons.DOWN_ICON);
        return moveDownMenuItem;
    }

    private JButton createButton(javax.swing.Icon icon, String toolTip) {
        JButton button = new JButton(icon);
        button.setToolTipText(toolTip);
        Icons.styleToolbarButton(button);
        return button;
    }

    public JButton getAddButton() {
        return addButton;
    }

    public JButton getEditButton() {
        return editButton;
    }

    public JButton getRemoveButton() {
        return removeButton;
    }

    public JButton getMoveUpButton() {
        return moveUpButton;
    }

    public JButton getMoveDownButton() {
        return moveDownButton;
    }

    public JMenuItem getAddMenuItem() {
        return addMenuItem;
    }

    public JMenuItem getEditMenuItem() {
        return editMenuItem;
    }

    public JMenuItem getRemoveMenuItem() {
        return removeMenuItem;
    }

    public JMenuItem getRemoveAllMenuItem() {
        return removeAllMenuItem;
    }

    public JMenuItem getMoveUpMenuItem() {
        return moveUpMenuItem;
    }

    public JMenuItem getMoveDownMenuItem() {
        return moveDownMenuItem;
    }

    protected boolean hasAddButton() {
        return true;
    }

    protected boolean hasEditButton() {
        return false;
    }

    protected boolean hasRemoveButton() {
        return true;
    }

    protected boolean hasMoveButtons() {
        return true;
    }

    protected String getEditLabel() {
        return "Edit";
    }

    /** The name of one item, or of several. */
    protected String getItemName(boolean plural) {
        return plural ? "items" : "item";
    }

    protected String getItemLabel(boolean plural) {
        return getItemName(plural);
    }

    // actions

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Every button and menu item action stops here while isActionAllowed returns false.
        if (source == null || !isActionAllowed()) return;
        // Dispatched by the identity of the source. Fields that were never created are null and
        // match nothing.
        if (source == addButton || source == addMenuItem) {
            onAdd();
        } else if (source == editButton || source == editMenuItem) {
            onEdit();
        } else if (source == removeButton || source == removeMenuItem) {
            removeSelected();
        } else if (source == removeAllMenuItem) {
            removeAllItems();
        } else if (source == moveUpButton || source == moveUpMenuItem) {
            moveUp();
        } else if (source == moveDownButton || source == moveDownMenuItem) {
            moveDown();
        } else if (source == sortButton) {
            sortItems();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        updateState();
    }

    /** Whether a button's action may run now. */
    protected boolean isActionAllowed() {
        return true;
    }

    protected void onAdd() {
        addItem();
    }

    protected void addItem() {
    }

    protected void onEdit() {
        editItem();
    }

    protected void editItem() {
    }

    protected abstract void removeSelected();

    protected abstract void moveUp();

    protected abstract void moveDown();

    /** Removes every item. */
    protected void removeAllItems() {
    }

    /** Orders the items by name. */
    protected void sortItems() {
    }

    /**
     * Whether the point is over an item; a popup menu shows only there. Implementations select the
     * item under the point.
     */
    protected abstract boolean isOverItem(Point point);

    /** Enables the buttons for the current selection. */
    protected void updateState() {
        updateEnabledState();
    }

    protected void updateEnabledState() {
    }

    /**
     * Whether the sorted indexes follow one another without a gap; an empty array is not.
     */
    protected boolean isContiguous(int[] indexes) {
        if (indexes.length == 0) return false; // no selection is no block (callers read indexes[0])
        for (int i = 1; i < indexes.length; i++) {
            if (indexes[i] != indexes[i - 1] + 1) return false;
        }
        return true;
    }

    /**
     * Asks whether the selected items are to be removed.
     */
    protected boolean confirmDelete(boolean multiple) {
        // multiple picks the plural item name.
        String what = multiple ? "the selected " + getItemName(true) : "the selected " + getItemName(false);
        return AppDialogs.getInstance().showQuestion(this, "Do you really want to remove " + what + "?",
                YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE) == YesNo.YES;
    }

    /**
     * The items were changed by the user.
     */
    public void onItemsChanged() {
        refresh();
    }

    public void refresh() {
    }
}
