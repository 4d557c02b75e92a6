/*
 * Turns a JMenu into a toolbar action whose button opens the menu's popup below itself. Once an
 * item is chosen, the button shows the icons and toolbar text of that last chosen item. The action
 * listens to the menu items present at construction, and choosing one copies that item's action
 * values into this action. The button uses a custom model that opens the popup on press and keeps
 * the pressed and rollover looks until the popup closes. Enabling or disabling the action does the
 * same to the menu.
 */
package com.ui.widgets;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MenuToolbarAction extends ToolbarAction
{
	private JMenu menu;

	public MenuToolbarAction(JMenu menu, int selectedItemIndex)
	{
		// Assigned first because the overridden setEnabled, called at the end of this constructor,
		// reaches the menu.
		this.menu = menu;
		putValue(Action.NAME, menu.getText());
		registerItemListeners();
		copyItemValues(selectedItemIndex);
		setEnabled(false);
	}

	@Override
	public JButton createButton(boolean vertical, boolean iconOnly)
	{
		JButton b = super.createButton(vertical, iconOnly);
		// The standard model is replaced, while the button is unbound from this action, by one
		// whose press shows the menu.
		unbindButton(b);
		b.setModel(new MenuToolbarButtonModel(b));
		bindButton(b, vertical);
		return b;
	}

	@Override
	public JToggleButton createToggleButton(boolean vertical, boolean iconOnly)
	{
		throw new UnsupportedOperationException();
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		// Sources other than menu items, such as a separator reached through activateItem, are
		// ignored. The item must have an Action. Values are copied only when non-null, so an item
		// without, say, a large icon leaves the previous one in place.
		if (src instanceof JMenuItem)
		{
			Action a = ((JMenuItem) src).getAction();
			Object v = a.getValue(Action.SMALL_ICON);
			if (v != null)
			{
				putValue(Action.SMALL_ICON, v);
			}
			v = a.getValue("largeIcon"); //$NON-NLS-1$
			if (v != null)
			{
				putValue("largeIcon", v); //$NON-NLS-1$
			}
			v = a.getValue("toolbarText"); //$NON-NLS-1$
			if (v != null)
			{
				putValue("toolbarText", v); //$NON-NLS-1$
			}
		}
	}

	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		menu.setEnabled(b);
	}

	public JMenu getMenu()
	{
		return menu;
	}

	public void activateItem(int itemIndex)
	{
		JPopupMenu p = menu.getPopupMenu();
		// The index counts every popup component, separators included; an index that hits a
		// non-item does nothing.
		actionPerformed(new ActionEvent(p.getComponent(itemIndex), 0, null));
	}

	private void registerItemListeners()
	{
		JPopupMenu p = menu.getPopupMenu();
		int n = p.getComponentCount();
		// Only items present now get the listener; items added to the menu later do not update
		// this action.
		for (int m = 0; m < n; m++)
		{
			Component c = p.getComponent(m);
			if (c instanceof JMenuItem)
			{
				((JMenuItem) c).addActionListener(this);
			}
		}
	}

	private void copyItemValues(int selectedItemIndex)
	{
		// The component at the index must be a JMenuItem with an Action; unlike actionPerformed,
		// null values are copied too.
		JMenuItem mi = (JMenuItem) menu.getPopupMenu().getComponent(selectedItemIndex);
		Action a = mi.getAction();
		putValue(Action.SMALL_ICON, a.getValue(Action.SMALL_ICON));
		putValue("largeIcon", a.getValue("largeIcon")); //$NON-NLS-1$ //$NON-NLS-2$
		putValue("toolbarText", a.getValue("toolbarText")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Button model with support for showing the menu when button is clicked.
	 */
	private class MenuToolbarButtonModel extends DefaultButtonModel
	{
		private JButton button;
		/**
		 * closing is true only inside popupMenuWillBecomeInvisible, which lets the model drop its
		 * pressed and rollover states; rolloverState keeps the last requested rollover so it can
		 * be restored then.
		 */
		private boolean closing = false;
		private boolean rolloverState = false;

		private MenuToolbarButtonModel(JButton button)
		{
			this.button = button;
			JPopupMenu p = menu.getPopupMenu();
			// Each model adds its own listener to the shared popup, so every button created for
			// this action is restored when the popup closes.
			p.addPopupMenuListener(new PopupMenuListener()
			{
				public void popupMenuCanceled(PopupMenuEvent e)
				{
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
				{
					closing = true;
					if (isPressed())
					{
						setPressed(false);
					}
					if (isRollover())
					{
						setRollover(rolloverState);
					}
					closing = false;
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e)
				{
				}
			});
		}

		@Override
		public void setPressed(boolean b)
		{
			if (b)
			{
				super.setPressed(b);
				Rectangle rect = this.button.getBounds();
				// Button bounds are in the parent's coordinates, so showing on the parent at y
				// plus height places the popup just under the button.
				menu.getPopupMenu().show(this.button.getParent(), rect.x, rect.y + rect.height);
			}
			else
			{
				// Stay pressed while the popup is open, unless it is being closed.
				if (closing || !menu.getPopupMenu().isVisible())
				{
					super.setPressed(b);
				}
			}
		}

		@Override
		public void setRollover(boolean b)
		{
			rolloverState = b;
			// Keep the rollover look while the popup is open; the state is restored on close.
			if (closing || b || !menu.getPopupMenu().isVisible())
			{
				super.setRollover(b);
			}
		}
	}
}
