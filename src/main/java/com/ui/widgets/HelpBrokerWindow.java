/*
 * Extends the JavaHelp broker so the help window can get its help set lazily, follow the current
 * modal dialog and use custom look-and-feel delegates. A broker built with a provider has no help
 * set until getHelpSet or setCurrentID first calls ensureHelpSet, which fetches the set and runs
 * configure. A broker built with a help set configures at once. configure registers the nested UI
 * delegate classes and icon defaults in UIDefaults. Those delegates read the static navigator
 * width and action map, so every broker shares the values of the most recently constructed one.
 */
package com.ui.widgets;

import com.ui.platform.Platform;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.JHelpContentViewer;
import javax.help.JHelpTOCNavigator;
import javax.help.Map;
import javax.help.NavigatorView;
import javax.help.WindowPresentation;
import javax.help.plaf.basic.BasicContentViewerUI;
import javax.help.plaf.basic.BasicTOCCellRenderer;
import javax.help.plaf.basic.BasicTOCNavigatorUI;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class HelpBrokerWindow extends DefaultHelpBroker
{
	/**
	 * Keys looked up in the action map to route activated links outside the help viewer.
	 */
	public static final String PROTOCOL_EXTERNAL = "external"; //$NON-NLS-1$
	public static final String PROTOCOL_MAILTO = "mailto"; //$NON-NLS-1$

	private static final Icon LEAF_ICON = Icons.loadIcon("help_leaf_16.png"); //$NON-NLS-1$
	private static final Icon OPEN_ICON = Icons.loadIcon("help_open_16.png"); //$NON-NLS-1$
	private static final Icon CLOSED_ICON = Icons.loadIcon("help_closed_16.png"); //$NON-NLS-1$

	/**
	 * Static, so it affects the next configure call of every broker.
	 */
	private static boolean customUiDisabled = false;

	/**
	 * Static because UIManager creates the delegates from a class name, and they hold no reference
	 * to a broker; each constructor overwrites both values.
	 */
	private static int navWidth;
	private static HashMap actionMap;

	private HelpSetProvider helpSetProvider;
	private List<Image> helpIcons;
	private Dimension helpSize;

	public static void setCustomUiDisabled(boolean customUiDisabled)
	{
		HelpBrokerWindow.customUiDisabled = customUiDisabled;
	}

	/**
	 * Leaves the help set null, so initialize skips configure until the provider is first used.
	 */
	public HelpBrokerWindow(HelpSetProvider helpSetProvider, List<Image> helpIcons, Dimension helpSize,
			int navWidth, HashMap actionMap)
	{
		this.helpSetProvider = helpSetProvider;
		initialize(helpIcons, helpSize, navWidth, actionMap);
	}

	/**
	 * The provider stays null with this constructor, so the help set given must not be null, or
	 * ensureHelpSet would call the null provider.
	 */
	public HelpBrokerWindow(HelpSet helpSet, List<Image> helpIcons, Dimension helpSize,
			int navWidth, HashMap actionMap)
	{
		super(helpSet);
		initialize(helpIcons, helpSize, navWidth, actionMap);
	}

	@Override
	public void setActivationObject(Object object)
	{
		hideHelpWindow();
		super.setActivationObject(object);
	}

	public void configure()
	{
		UIDefaults defaults = UIManager.getDefaults();
		// Delegates and icons are installed only when the platform reports no custom UI support
		// and setCustomUiDisabled has not turned them off.
		if (!Platform.isCustomUiSupported() && !customUiDisabled)
		{
			defaults.put("HelpTOCNavigatorUI", HelpTocNavigatorUI.class.getName()); //$NON-NLS-1$
			defaults.put("HelpContentViewerUI", HelpContentViewerUI.class.getName()); //$NON-NLS-1$
			defaults.put("BackAction.icon", iconValue("help_back_26.png")); //$NON-NLS-1$ //$NON-NLS-2$
			defaults.put("ForwardAction.icon", iconValue("help_forward_26.png")); //$NON-NLS-1$ //$NON-NLS-2$
			defaults.put("PrintAction.icon", iconValue("help_print_26.png")); //$NON-NLS-1$ //$NON-NLS-2$
			defaults.put("PrintSetupAction.icon", iconValue("help_print_setup_26.png")); //$NON-NLS-1$ //$NON-NLS-2$
			defaults.put("TOCNav.icon", iconValue("help_toc_16.png")); //$NON-NLS-1$ //$NON-NLS-2$
			defaults.put("SearchNav.icon", iconValue("help_search_16.png")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		initPresentation();
		setSize(helpSize);
	}

	private Object iconValue(final String iconName)
	{
		// A LazyValue defers loading each icon until its UIDefaults entry is first read.
		return new UIDefaults.LazyValue()
		{
			@Override
			public Object createValue(UIDefaults table)
			{
				return Icons.loadIcon(iconName);
			}
		};
	}

	public void setIcons(List<Image> icons)
	{
		this.helpIcons = icons;
	}

	@Override
	public HelpSet getHelpSet()
	{
		// Asking for the help set first runs ensureHelpSet, which triggers the lazy load and
		// configuration.
		ensureHelpSet();
		return super.getHelpSet();
	}

	@Override
	public void setCurrentID(String id) throws BadIDException
	{
		hideHelpWindow();
		ensureHelpSet();
		super.setCurrentID(id);
	}

	private void hideHelpWindow()
	{
		WindowPresentation pres = getWindowPresentation();
		ThemedDialog d = ThemedDialog.getCurrentDialog();
		Window w = pres.getHelpWindow();
		// Changing the activation object or current ID while a dialog is current first hides a
		// visible help frame; setDisplayed later sets the activation window from the current
		// dialog.
		if (d != null && w instanceof Frame && w.isVisible())
		{
			w.setVisible(false);
		}
	}

	@Override
	public void setDisplayed(boolean b)
	{
		// Use the current modal dialog, if any, as activation window.
		ThemedDialog d = ThemedDialog.getCurrentDialog();
		WindowPresentation pres = getWindowPresentation();
		// With no current dialog the activation window is cleared, so a window from an earlier
		// dialog is not kept.
		if (d != null)
		{
			pres.setActivationWindow(d);
		}
		else
		{
			pres.setActivationWindow(null);
		}

		initPresentation();
		Window w = pres.getHelpWindow();
		if (w instanceof JFrame)
		{
			LafUtils.setIconImages(helpIcons, (JFrame) w);
		}
		w.setBackground(UIManager.getColor("control")); //$NON-NLS-1$
		super.setDisplayed(b);
	}

	private void ensureHelpSet()
	{
		// Only the first call with no help set reaches the provider; later calls find the set
		// already in place.
		if (super.getHelpSet() == null)
		{
			setHelpSet(helpSetProvider.provideHelpSet());
			configure();
		}
	}

	private void initialize(List<Image> helpIcons, Dimension helpSize, int navWidth, HashMap actionMap)
	{
		this.helpIcons = helpIcons;
		this.helpSize = helpSize;
		// Written to static fields, replacing the values from any earlier broker.
		HelpBrokerWindow.navWidth = navWidth;
		HelpBrokerWindow.actionMap = actionMap;

		// Configures now only if a help set was given; otherwise ensureHelpSet does it on first
		// use.
		if (super.getHelpSet() != null)
		{
			configure();
		}
	}

	/**
	 * Provides a help set lazily when the first help request is made.
	 */
	public interface HelpSetProvider
	{
		HelpSet provideHelpSet();
	}

	/**
	 * ContentViewer implementation with support for hyperlinks.
	 */
	public static class HelpContentViewerUI extends BasicContentViewerUI
	{
		/**
		 * UIManager builds delegates by calling this static createUI on the class named in
		 * UIDefaults.
		 */
		public static ComponentUI createUI(JComponent c)
		{
			return new HelpContentViewerUI((JHelpContentViewer) c);
		}

		private HelpContentViewerUI(JHelpContentViewer x)
		{
			super(x);
		}

		@Override
		protected void linkActivated(URL u)
		{
			// Only the http protocol, compared ignoring case, goes to the external action, which
			// gets the full URL as its command; a mailto action gets only the URL path. Other
			// protocols, https included, and links without a matching action use the default
			// handling. actionMap must be non-null once links can be activated.
			if (u.getProtocol().equalsIgnoreCase("http") && actionMap.containsKey(PROTOCOL_EXTERNAL)) //$NON-NLS-1$
			{
				((Action) actionMap.get(PROTOCOL_EXTERNAL)).actionPerformed(new ActionEvent(this, 0, u.toExternalForm()));
			}
			else if (u.getProtocol().equalsIgnoreCase("mailto") && actionMap.containsKey(PROTOCOL_MAILTO)) //$NON-NLS-1$
			{
				((Action) actionMap.get(PROTOCOL_MAILTO)).actionPerformed(new ActionEvent(this, 0, u.getPath()));
			}
			else
			{
				super.linkActivated(u);
			}
		}
	}

	private static class TocCellRenderer extends BasicTOCCellRenderer
	{
		private TocCellRenderer(Map m)
		{
			super(m);
			setLeafIcon(LEAF_ICON);
			setOpenIcon(OPEN_ICON);
			setClosedIcon(CLOSED_ICON);
		}
	}

	/**
	 * TOC navigation panel for help.
	 */
	public static class HelpTocNavigatorUI extends BasicTOCNavigatorUI
	{
		public static ComponentUI createUI(JComponent c)
		{
			return new HelpTocNavigatorUI((JHelpTOCNavigator) c);
		}

		private HelpTocNavigatorUI(JHelpTOCNavigator x)
		{
			super(x);
		}

		/**
		 * Overridden to use the configured navigator width.
		 */
		@Override
		public Dimension getPreferredSize(JComponent comp)
		{
			// Width comes from the static navWidth shared by all brokers; the height is fixed at
			// 100.
			return new Dimension(navWidth, 100);
		}

		/**
		 * Installs a cell renderer with the help TOC icons.
		 */
		protected void setCellRenderer(NavigatorView view, JTree jtoctree)
		{
			// The renderer gets the combined map of the view's help set and uses the three static
			// TOC icons.
			Map m = view.getHelpSet().getCombinedMap();
			TocCellRenderer toccell = new TocCellRenderer(m);

			jtoctree.setCellRenderer(toccell);
		}
	}
}
