/*
 * Builds a popup menu for picking a color and reports the outcome to registered listeners. It can
 * offer a no-color item, a standard palette, a recent-colors palette and a chooser dialog, and
 * each section appears only if the host asks for it. Every path ends in one of two calls:
 * selectColor records a non-null color in the shared recent palette and passes the value to each
 * listener, and notifyHidden tells each listener that the popup closed without a choice. The
 * closeOnHide flag is set on each show and cleared by each action, so a choice is not also
 * reported as a dismissal.
 */
package com.welneria.obf.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Popup menu for choosing a color from palettes or a color chooser.
 */
class ColorOptionMenu {
	/**
	 * Receives the outcome of one use of the popup. colorChosen gets the menu and the chosen
	 * value, and a null value comes from the no-color item; popupHidden means the menu closed
	 * without a choice.
	 */
	interface ColorMenuListener {
		public void colorChosen(JPopupMenu menu, Object value);
		/** Called after the popup has been hidden without a choice.
		 */
		public void popupHidden();
	}

	private JPopupMenu menu;
	ColorMenuHost host;
	/**
	 * Shared by every menu instance. Its capacity of 40 matches the 40 colors that defaultPalette
	 * returns, so no color is pushed out when the model is filled.
	 */
	private static PaletteModel standardColors =
		new ColorPaletteModel(40, defaultPalette());
	/**
	 * Also static, so a color chosen in any menu shows up in the recent palette of every menu. It
	 * holds at most eight colors and drops the oldest first.
	 */
	private static PaletteModel recentColors = new ColorPaletteModel(8);
	private String moreColorsText;
	private String noColorText;
	
	/**
	 * True means the next hide is a dismissal without a choice. Actions clear it before selecting,
	 * and a hide reports only after the event that caused it (a menu item hides the popup before
	 * its action runs), so a choice does not also report popupHidden. A cancel reports at once and
	 * clears it. Each show sets it back to true.
	 */
	boolean closeOnHide = true;
	private Collection listeners = new ArrayList();

	public JPopupMenu getMenu() {
		return menu;
	}

	/**
	 * Labels come from the resources when they are given. A lookup that returns its own key counts
	 * as missing and is replaced by the value from the default parameter set, and null resources
	 * take both labels from those defaults.
	 */
	public ColorOptionMenu(ColorMenuHost host, JComponent component, Resources resources) {
		super();
		this.host = host;
		if (resources == null) {
			moreColorsText = ParameterSet.defaults().getValue("COLOR_OPTION_ITEM.MORE_COLORS");
			noColorText = ParameterSet.defaults().getValue("COLOR_OPTION_ITEM.NO_COLOR");
		} else {
			moreColorsText = resources.getString("COLOR_OPTION_ITEM.MORE_COLORS");
			noColorText = resources.getString("COLOR_OPTION_ITEM.NO_COLOR");
			if ("COLOR_OPTION_ITEM.MORE_COLORS".equals(moreColorsText)) {
				moreColorsText = ParameterSet.defaults().getValue("COLOR_OPTION_ITEM.MORE_COLORS");
			}
			if ("COLOR_OPTION_ITEM.NO_COLOR".equals(noColorText)) {
				noColorText = ParameterSet.defaults().getValue("COLOR_OPTION_ITEM.NO_COLOR");
			}
		}
		buildMenu(component, resources);
	}

	private void buildMenu(JComponent component, final Resources resources) {
		menu = new JPopupMenu();
		// Shared by both palettes. The event source is the palette that was clicked, and its
		// model's selected item is the chosen color.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PaletteModel model = ((ColorPalette) e.getSource()).getModel();
				closeOnHide = false;
				selectColor(model.getSelectedItem());
			}
		};
		AbstractAction colorAction = new AbstractAction(noColorText) {
			public void actionPerformed(ActionEvent e) {
				closeOnHide = false;
				selectColor(null);
			}
		};
		AbstractAction moreAction = new AbstractAction(moreColorsText) {
			public void actionPerformed(ActionEvent e) {
				closeOnHide = false;
				Color c = null;
				// Only a Boolean true option selects the chooser with an alpha control; a missing
				// or non-Boolean value falls back to the standard JColorChooser.
				Object showAlpha = host.getOption("ColorOptionItem.showAlpha");
				String keys[] = {"ColorChooser.okText",
					"ColorChooser.cancelText",
					"ColorChooser.previewText",
					"ColorChooser.resetText",
					"ColorChooser.rgbBlueMnemonic",
					"ColorChooser.rgbBlueText",
					"ColorChooser.rgbGreenMnemonic",
					"ColorChooser.rgbGreenText",
					"ColorChooser.rgbNameText",
					"ColorChooser.rgbRedMnemonic",
					"ColorChooser.rgbRedText",
					"ColorChooser.sampleText",
					"ColorChooser.swatchesNameText",
					"ColorChooser.swatchesRecentText"
				};
				// take the color chooser's texts from the resources
				boolean wasEnabled = false; 
				// Alpha is switched on only while the texts are read, then set back to its earlier
				// state. The texts go into the global UIManager defaults, so they apply to every
				// color chooser opened after this, not only this one.
				if (resources != null && resources instanceof AlphaAware) {
					wasEnabled = ((AlphaAware) resources).isAlphaEnabled();
					((AlphaAware) resources).setAlphaEnabled(true);
				}
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					if (resources != null) UIManager.put(key, resources.getString(key));
				}
				if (resources != null && resources instanceof AlphaAware) {
					((AlphaAware) resources).setAlphaEnabled(wasEnabled);
				}

				if (showAlpha instanceof Boolean && ((Boolean) showAlpha).booleanValue()) {
					c = AlphaColorChooser.showDialog(
						component,
						"",
						(Color) host.getCurrentColor());
				} else {
					c = JColorChooser.showDialog(
						component,
						"",
						(Color) host.getCurrentColor());
				}
				// A null result means the dialog closed without a color. The flag was cleared when
				// this action began, so it is set again and the dismissal is reported here
				// directly.
				if (c != null) {
					closeOnHide = false;
					selectColor(c);
				} else {
					closeOnHide  = true;
					notifyHidden();
				}
			}
		};
		ColorPalette palette = new ColorPalette((ColorPaletteModel) standardColors, 8);
		palette.addActionListener(al);
		ColorPalette recent = new ColorPalette((ColorPaletteModel) recentColors, 8);
		recent.addActionListener(al);
		// Sections go in a fixed order: no color, standard, recent, more colors. Each is followed
		// by a separator except the last.
		if (host.showNoColor()) {
			menu.add(colorAction);
			menu.addSeparator();
		}
		if (host.showStandard()) {
			menu.add(palette);
			menu.addSeparator();
		}
		if (host.showRecent()) {
			menu.add(recent);
			menu.addSeparator();
		}
		if (host.showMoreColors()) {
			menu.add(moreAction);
		}
		menu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent e) {
				closeOnHide = false;
				notifyHidden();
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (closeOnHide) notifyHidden();
					}
				});
			}
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				closeOnHide = true;
			}
		});
	}

	/**
	 * The color is recorded before any listener runs, so a listener that reads the recent palette
	 * already sees it. A null value, from the no-color item, is never recorded. A listener added
	 * twice is called twice.
	 */
	public void selectColor(Object value) {
		if (value != null) {
			recentColors.addColor((Color) value);
		}
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			ColorMenuListener element = (ColorMenuListener) iter.next();
			element.colorChosen(menu, value);
		}
	}
	
	/** Notify all listeners that the popup has been hidden.
	 */
	public void notifyHidden() {
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			ColorMenuListener element = (ColorMenuListener) iter.next();
			element.popupHidden();
		}
	}

	/** Adds a listener notified when a color is chosen or the popup is hidden.
	 */
	public void addListener(ColorMenuListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Returns a new list of 40 colors on each call. The standard palette keeps this order because
	 * its model appends the colors one by one.
	 */
	static Collection defaultPalette()
	{
		Collection v = new ArrayList();
		v.add(Color.black);
		v.add(new Color(0x99, 0x33, 0x00));
		v.add(new Color(0x33, 0x33, 0x00));
		v.add(new Color(0x00, 0x33, 0x00));
		v.add(new Color(0x00, 0x33, 0x66));
		v.add(new Color(0x00, 0x00, 0x80));
		v.add(new Color(0x33, 0x33, 0x99));
		v.add(new Color(0x33, 0x33, 0x33));
		v.add(new Color(0x80, 0x00, 0x00));

		v.add(new Color(0xFF, 0x66, 0x00));
		v.add(new Color(0x80, 0x80, 0x00));
		v.add(new Color(0x00, 0x80, 0x00));
		v.add(new Color(0x00, 0x80, 0x80));
		v.add(Color.blue);
		v.add(new Color(0x66, 0x66, 0x99));
		v.add(new Color(0x80, 0x80, 0x80));
		v.add(Color.red);

		v.add(new Color(0xFF, 0x99, 0x00));
		v.add(new Color(0x99, 0xCC, 0x00));
		v.add(new Color(0x33, 0x99, 0x66));
		v.add(new Color(0x33, 0xCC, 0xCC));
		v.add(new Color(0x33, 0x66, 0xFF));
		v.add(new Color(0x80, 0x00, 0x80));
		v.add(new Color(0x99, 0x99, 0x99));
		v.add(new Color(0xFF, 0x00, 0xFF));

		v.add(new Color(0xFF, 0xCC, 0x00));
		v.add(new Color(0xFF, 0xFF, 0x00));
		v.add(Color.green);
		v.add(new Color(0x00, 0xFF, 0xFF));
		v.add(new Color(0x00, 0xCC, 0xFF));
		v.add(new Color(0x99, 0x33, 0x66));
		v.add(new Color(0xC0, 0xC0, 0xC0));
		v.add(new Color(0xFF, 0x99, 0xCC));

		v.add(new Color(0xFF, 0xCC, 0x99));
		v.add(new Color(0xFF, 0xFF, 0x99));
		v.add(new Color(0xCC, 0xFF, 0xCC));
		v.add(new Color(0xCC, 0xFF, 0xFF));
		v.add(new Color(0x99, 0xCC, 0xFF));
		v.add(new Color(0xCC, 0x99, 0xFF));
		v.add(Color.white);

		return v;
	}
}
