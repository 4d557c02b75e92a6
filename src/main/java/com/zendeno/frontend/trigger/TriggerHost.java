/*
 * Manages the editable list of a session's triggers inside the trigger settings dialog. On top of
 * the base list panel's actions it adds: enable and disable for the selected triggers (offered in
 * a toolbar popup, in the menu built by populateToolbar, and through Alt+plus and Alt+minus
 * shortcuts); adding a saved trigger set to the list; and saving the list as a named set in the
 * application settings. Adding and editing go through a single TriggerWizard. Changes made here
 * call refresh, which only marks the owning TriggerListPanel as modified. That panel's checkReady
 * is what writes the list to the session.
 */
package com.zendeno.frontend.trigger;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.sessiondialogs.SessionSettingsDialog;
import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerGroup;
import com.zendeno.frontend.trigger3.TriggerType;
import com.A.A.B.chooser.ChooseMode;
import com.A.A.B.chooser.ChooseResult;
import com.app.ui.menu.MenuBuilder;
import com.ui.widgets.AbstractListPanel;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.Icons;
import com.ui.widgets.PopupMenuButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

public class TriggerHost extends AbstractListPanel<Trigger> {
  private static final Icon checkIcon = FrontendApplication.loadIcon("checkbox_16.png");

  /**
   * The same keystrokes serve as accelerators for both pairs of enable and disable items and as
   * the shortcut bindings in registerShortcuts.
   */
  private static final KeyStroke enableKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, KeyEvent.ALT_DOWN_MASK);
  private static final KeyStroke disableKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.ALT_DOWN_MASK);
  

  public TriggerHost(TriggerListPanel aOwner) {
    super(aOwner);
    owner = aOwner;
  }


  @Override
  public void actionPerformed(ActionEvent aEvent) {
    Object source = aEvent.getSource();
    if (source==addButton) importTriggerSets();
    else if (source==saveButton) saveTriggerSet();
    else if (source==enableItem || source==enableMenuItem) setSelectedEnabled(true);
    else if (source==disableItem || source==disableMenuItem) setSelectedEnabled(false);
    else super.actionPerformed(aEvent);
  }


  public TriggerListPanel getOwner() {
    return owner;
  }


  @Override
  protected void updateEnabledState() {
    super.updateEnabledState();
    List<Trigger> items = getItems();
    int[] indices = getSelectedIndices();
    // Save needs at least one trigger, and the popup button needs a selection.
    saveButton.setEnabled(items.size()>0);
    menuButton.setEnabled(indices.length>0);

    // Enable is offered only if some selected trigger is disabled, and disable only if some is
    // enabled. For example, selecting one enabled and one disabled trigger turns on both items,
    // while an empty selection turns off both.
    boolean anyEnabled = false;
    boolean anyDisabled = false;
    for (int index : indices) {
      anyEnabled |= items.get(index).isEnabled();
      anyDisabled |= !items.get(index).isEnabled();
    }
    enableItem.setEnabled(anyDisabled);
    enableMenuItem.setEnabled(anyDisabled);
    disableItem.setEnabled(anyEnabled);
    disableMenuItem.setEnabled(anyEnabled);
  }


  @Override
  protected void createWidgets() {
    super.createWidgets();

    addButton = new JButton(SessionSettingsDialog.openIcon);
    addButton.setToolTipText("Add a saved trigger set to the current list of triggers");
    Icons.styleToolbarButton(addButton);

    saveButton = new JButton(SessionSettingsDialog.saveIcon);
    saveButton.setToolTipText("Save a trigger set from the current list of triggers");
    Icons.styleToolbarButton(saveButton);

    // Two separate pairs of items exist because a Swing component can sit in only one container.
    // This pair goes into the toolbar popup, and the second pair goes into the menu built by
    // populateToolbar.
    enableItem = new JMenuItem("Enable selected");
    enableItem.setAccelerator(enableKeyStroke);
    disableItem = new JMenuItem("Disable selected");
    disableItem.setAccelerator(disableKeyStroke);

    enableMenuItem = new JMenuItem("Enable selected");
    enableMenuItem.setAccelerator(enableKeyStroke);
    disableMenuItem = new JMenuItem("Disable selected");
    disableMenuItem.setAccelerator(disableKeyStroke);
    JPopupMenu popup = new JPopupMenu();
    popup.add(enableItem);
    popup.add(disableItem);
    menuButton = new PopupMenuButton(null, checkIcon, popup);
    Icons.styleToolbarButton(menuButton);

    // One wizard is created here and reused for every add and edit.
    editor = new TriggerWizard(this);
  }


  @Override
  protected void addListeners() {
    super.addListeners();
    addButton.addActionListener(this);
    saveButton.addActionListener(this);
    enableItem.addActionListener(this);
    disableItem.addActionListener(this);
    enableMenuItem.addActionListener(this);
    disableMenuItem.addActionListener(this);
  }


  @Override
  protected void registerShortcuts() {
    super.registerShortcuts();
    // With this condition the shortcuts fire while focus is anywhere inside this panel, not only
    // on the list itself.
    int componentWhenAncestorOfFocused = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
    DialogKeyBinder.bind(componentWhenAncestorOfFocused, enableItem, this, this, enableKeyStroke.getKeyCode(), enableKeyStroke.getModifiers());
    DialogKeyBinder.bind(componentWhenAncestorOfFocused, disableItem, this, this, disableKeyStroke.getKeyCode(), disableKeyStroke.getModifiers());
  }


  @Override
  protected ListCellRenderer createCellRenderer() {
    return new TriggerCellRenderer();
  }


  @Override
  protected String getItemName(boolean aPlural) {
    if (aPlural) return "triggers";
    else return "trigger";
  }


  @Override
  protected void populateToolbar(MenuBuilder aMenuBuilder) {
    // The order of these calls is the order of the menu: edit and delete, then enable and disable,
    // then move up and down, with separators between the groups.
    aMenuBuilder.addItemLast(createEditMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
    aMenuBuilder.addItemLast(createDeleteMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
    aMenuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    aMenuBuilder.addItemLast(enableMenuItem, MenuBuilder.PRIORITY_MEDIUM);
    aMenuBuilder.addItemLast(disableMenuItem, MenuBuilder.PRIORITY_MEDIUM);
    aMenuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    aMenuBuilder.addItemLast(createUpMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
    aMenuBuilder.addItemLast(createDownMenuItem(), MenuBuilder.PRIORITY_MEDIUM);
  }


  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }


  @Override
  protected Box createToolbar() {
    // The glue pushes the set add/save buttons and the move buttons to the bottom of the bar, with
    // a 10 pixel strut separating the two groups.
    return ButtonUtils.createVerticalBar(new Component[] {
      createAddButton(),
      createEditButton(),
      createDeleteButton(),
      menuButton,
      Box.createVerticalGlue(),
      addButton,
      saveButton,
      Box.createVerticalStrut(10),
      createUpButton(),
      createDownButton()
    }, ButtonUtils.GLUE_NONE);
  }


  @Override
  protected void addItem() {
    // A null trigger means a new one. The result is read after showInPanel, and a discarded
    // wizard adds nothing.
    editor.setTrigger(null);
    editor.showInPanel(owner.getDisplayDialog());
    if (!editor.isDiscarded()) {
      Trigger trigger = editor.getTrigger();
      appendItem(trigger);
      setSelectedItem(trigger);
      refresh();
    }
  }


  @Override
  protected void editItem() {
    int[] indices = getSelectedIndices();
    // Editing needs exactly one selected trigger. With none or several selected, nothing happens.
    if (indices.length!=1) return;
    int index = indices[0];
    editor.setTrigger(getItems().get(index));
    editor.showInPanel(owner.getDisplayDialog());
    if (!editor.isDiscarded()) {
      Trigger t = editor.getTrigger();
      // The cached description is cleared so the renderers recompute it. The trigger is put back
      // at the same index even when nothing changed, but only a modified trigger marks the page
      // modified and repaints.
      t.clearCachedDescription();
      replaceItem(t, index);
      if (editor.isModified()) {
        refresh();
        repaint();
      }
    }
  }


  private void setSelectedEnabled(boolean aEnabled) {
    List<Trigger> items = getItems();
    int[] indices = getSelectedIndices();
    // Each selected trigger is changed in place and redrawn. Afterwards the enable and disable
    // items are recomputed, because the selection's mix of states has changed.
    for (int i : indices) {
      Trigger trigger = items.get(i);
      trigger.setEnabled(aEnabled);
      refreshItem(trigger);
    }
    refresh();
    updateEnabledState();
  }


  @Override
  public void refresh() {
    // Replaces the base refresh: it only flags the owning page as modified, and the list reaches
    // the session later through that page's checkReady.
    owner.markModified();
  }


  private void importTriggerSets() {
    ChooseResult<TriggerGroup> result = showTriggerSetDialog(ChooseMode.OPEN);
    if (result.isEmpty()) return;
    // The size is captured before appending, so it is the index of the first appended copy. For
    // example, with 3 triggers in the list and 2 imported, the lead index becomes 3 and the
    // selection lands on the copy at index 4.
    int index = getItems().size();
    Trigger lastAdded = null;
    for (Trigger trigger: result.getItem().getTriggers()) {
      TriggerType triggerType = TriggerType.forTrigger(trigger);
      // A one-shot type that is already in the list is skipped, so a set can be added to a list
      // that already holds that type.
      if (triggerType.isOneShot() && containsTrigger(triggerType)) continue;  // avoid duplicates for one-shots
      // Copies are appended rather than the set's own trigger objects. refresh runs even when
      // every trigger was skipped.
      Trigger copy = trigger.copy();
      lastAdded = copy;
      appendItem(copy);
    }
    if (lastAdded!=null) {
      setSelectedItem(lastAdded);
      setLeadIndex(index);
    }
    refresh();
  }


  private boolean containsTrigger(TriggerType aType) {
    List<Trigger> triggers = getItems();
    for (Trigger trigger : triggers) {
      if (TriggerType.forTrigger(trigger)==aType) {
        return true;
      }
    }
    return false;
  }


  private void saveTriggerSet() {
    ChooseResult<TriggerGroup> result = showTriggerSetDialog(ChooseMode.SAVE);
    if (result.isEmpty()) return;

    ApplicationContext context = ApplicationContext.getInstance();
    TriggerGroup set;
    TriggerGroup existingSet = result.getItem();
    String setName = result.getName();
    // If the chosen set still has the name given in the chooser, it is reused and its triggers are
    // replaced. Any other case creates a new set with that name and adds it to the settings list.
    // In both cases the settings are saved afterwards.
    if (existingSet!=null && result.getItem().getName().equals(setName)) {
      set = existingSet;
      set.getTriggers().clear();
    } else {
      set = new TriggerGroup();
      set.setName(result.getName());
      context.getSettings().getTriggerSets().add(set);
    }
    set.setTriggers(getItems());
    
    context.save();
  }


  private ChooseResult<TriggerGroup> showTriggerSetDialog(ChooseMode aMode) {
    // The selector is created on first use and reused after that.
    if (triggerSetSelector==null) {
      triggerSetSelector = new TriggerSetSelector(owner.getOwnerSessionDialog().getDisplayPanel());
    }

    ApplicationContext context = ApplicationContext.getInstance();
    ProfilerSettings settings = context.getSettings();
    List<TriggerGroup> triggerSets = settings.getTriggerSets();
    ChooseResult<TriggerGroup> result = triggerSetSelector.showDialog(aMode, triggerSets);
    // If the user changed the list of sets in the dialog, the returned list replaces the stored
    // one and is saved at once, before the caller checks whether a set was chosen.
    if (triggerSetSelector.isModified()) {
      settings.setTriggerSets(result.getItems());
      context.save();
    }
    
    return result;
  }


  private TriggerListPanel owner;
  private TriggerWizard editor;
  private JButton addButton;
  private JButton saveButton;
  private PopupMenuButton menuButton;
  private JMenuItem enableItem;
  private JMenuItem disableItem;
  private JMenuItem enableMenuItem;
  private JMenuItem disableMenuItem;
  private TriggerSetSelector triggerSetSelector;
}
