/*
 * A tabbed settings dialog with at most one live instance per owner window, cached through weak
 * references so the cache keeps neither the owner nor the dialog alive. The pages depend on
 * whether the application runs standalone: standalone mode shows profiling options, otherwise JVM,
 * IDE integration and update pages appear. findPage lets callers open the IDE tab by key, and
 * onValidate saves the shared settings after the base class has validated.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.BasePanel;
import com.ui.widgets.TabbedPage;
import com.ui.widgets.ThemedDialog;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class GeneralSettingsDialog extends TabbedPage {
	public static final String IDE_TAB_KEY = "ide";
	
	private static final String SETTINGS_KEY = "zendeno.generalSettings";

	private static final int DEFAULT_WIDTH = 630;
	private static final int DEFAULT_HEIGHT = 600;

	/**
	 * Weak keys drop an entry once its owner window is collected. The weak value lets the dialog
	 * itself be collected, after which getInstance builds a new one.
	 */
	private static WeakHashMap<Window, WeakReference<GeneralSettingsDialog>> instances = new WeakHashMap<Window, WeakReference<GeneralSettingsDialog>>();

	private IdeIntegrationPanel ideIntegrationPanel;

	public static GeneralSettingsDialog getInstance(Window w) {
		WeakReference<GeneralSettingsDialog> ref = instances.get(w);
		// A cleared reference is handled like a missing entry.
		GeneralSettingsDialog gsd = ref != null ? ref.get() : null;
		if (gsd == null) {
			// Any owner that is not a BaseFrame is cast to ThemedDialog, so another Window type
			// throws ClassCastException here.
			if (w instanceof BaseFrame)
				gsd = new GeneralSettingsDialog((BaseFrame) w);
			else
				gsd = new GeneralSettingsDialog((ThemedDialog) w);
			instances.put(w, new WeakReference<GeneralSettingsDialog>(gsd));
		}

		return gsd;
	}

	private GeneralSettingsDialog(BaseFrame owner) {
		super(owner);

		initDialog();
	}

	private GeneralSettingsDialog(ThemedDialog owner) {
		super(owner);

		initDialog();
	}

	@Override
	protected BasePanel findPage(String tabId) {
		// ideIntegrationPanel is assigned only in the non-standalone layout, so in standalone mode
		// this returns null for the IDE key.
		if (IDE_TAB_KEY.equals(tabId))
			return ideIntegrationPanel;
		else
			return super.findPage(tabId);
	}

	@Override
	protected String getHelpKey() {
		return SETTINGS_KEY;
	}

	@Override
	protected String getDialogTitle() {
		return "General Settings";
	}

	@Override
	protected void layoutDialog() {
		super.layoutDialog();

		boolean standalone = FrontendApplication.getAppConfig().isStandalone();
		if (standalone)
			addPage("General Profiling Options", new JreOptionsPanel(this));
		else
			addPage("Java VMs", new VmSettingsPanel(this));
		addPage("Session Defaults", new SessionDefaultsPanel(this));
		if (!standalone) {
			// The assignment inside the call keeps the reference that findPage returns.
			addPage("IDE Integrations", ideIntegrationPanel = new IdeIntegrationPanel(this));
			addPage("Updates", new UpdatesPanel(this));
		}
		addPage("Miscellaneous", new MiscSettingsPanel(this));
	}

	@Override
	protected int getBaseWidth() {
		return DEFAULT_WIDTH;
	}

	@Override
	protected int getBaseHeight() {
		return DEFAULT_HEIGHT;
	}

	@Override
	protected void onValidate() {
		// The settings are written to storage only after the base validation step has run.
		super.onValidate();
		
		ApplicationContext.getInstance().saveSettings();
	}
}
