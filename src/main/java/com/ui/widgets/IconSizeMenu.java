package com.ui.widgets;

import com.ui.platform.IconSize;
import com.ui.platform.TextUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Popup menu with three radio items, one per icon size, that applies the chosen size through the
 * subclass hooks and records it with ToolbarAction under the settings key. installPopup shows this
 * menu on a toolbar's popup trigger, and addItemsTo places the same item objects into another
 * menu. Before either menu opens, the item for currentSize() is selected.
 */
public abstract class IconSizeMenu
    extends NoTooltipPopupMenu
    implements ActionListener
{
  /**
   * Maps each size to its item. findSize scans it in reverse to recover the size of a clicked
   * item, and the ButtonGroup keeps only one item selected.
   */
  private EnumMap<IconSize, JRadioButtonMenuItem> items =
      new EnumMap<IconSize, JRadioButtonMenuItem>(IconSize.class);
  private ButtonGroup group = new ButtonGroup();

  public IconSizeMenu() {
    addSizeItem(IconSize.LARGE_WITH_TEXT);
    addSizeItem(IconSize.LARGE);
    addSizeItem(IconSize.SMALL);
  }

  protected abstract void applySize(IconSize size);
  protected abstract IconSize currentSize();

  protected String getSettingsKey() {
    return null;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    JMenuItem source = (JMenuItem) e.getSource();
    // A source that is not one of the mapped items yields null, and nothing is applied or stored.
    IconSize size = findSize(source);
    if (size != null) {
      applySize(size);

      String key = getSettingsKey();
      // The key is null unless a subclass overrides getSettingsKey, and it is passed on as is to
      // both calls.
      ToolbarAction.setSizeMode(key, size);
      ToolbarAction.refreshButtons(key);
    }
  }

  private IconSize findSize(JMenuItem source) {
    for (Map.Entry<IconSize, JRadioButtonMenuItem> entry: items.entrySet()) {
      if (entry.getValue() == source)
        return entry.getKey();
    }
    return null;
  }

  private void addSizeItem(IconSize size) {
    String name = size.toString();
    JRadioButtonMenuItem item =
        new JRadioButtonMenuItem("Show " + TextUtil.capitalizeWords(name));
    item.addActionListener(this);
    items.put(size, item);
    add(item);
    group.add(item);
  }

  @Override
  public void show(Component invoker, int x, int y) {
    // currentSize() must return one of the three sizes added in the constructor, since get returns
    // null for any other.
    items.get(currentSize()).setSelected(true);
    super.show(invoker, x, y);
  }

  public void installPopup(final JToolBar toolBar) {
    toolBar.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        maybeShowPopup(e);
      }

      @Override
      public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }

      private void maybeShowPopup(MouseEvent e) {
        // Checked on press, release and click because Swing reports the popup trigger on different
        // mouse events on different platforms.
        if (e.isPopupTrigger())
          IconSizeMenu.this.show(toolBar, e.getX(), e.getY());
      }
    });

  }

  public void addItemsTo(JMenu submenu) {
    // An AWT component has only one parent, so adding the items here removes them from this popup
    // menu.
    for (JRadioButtonMenuItem item: items.values())
      submenu.add(item);
    submenu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        items.get(currentSize()).setSelected(true);
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
  }
}
