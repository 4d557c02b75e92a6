/*
 * Settings page that edits the list of JVM configurations and the default one through a
 * JvmListPanel. onCreated fills the editor from the shared settings. isDataValid first ends any
 * open edit and refuses validation if that fails, then stores the list and the default id. The
 * protected hooks let subclasses supply another list, default, add/remove permissions or owner
 * component.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.ui.widgets.BasePanel;
import com.zendeno.frontend.jvm.JvmListPanel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.config.ProfilerSettings;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;

public class VmSettingsPanel extends BasePanel {
	private static final String VM_KEY = "zendeno.generalSettings.vm";

	private JvmListPanel vmEditor;

	public VmSettingsPanel(GeneralSettingsDialog pageContainer) {
		super(pageContainer);
		initComponents();
	}

	/**
	 * Unlike the other pages' no-argument constructors here, this one also builds the editor.
	 */
	public VmSettingsPanel() {
		super(null);
		initComponents();
	}

	protected JvmListPanel getVmEditor() {
		return vmEditor;
	}

	private void initComponents() {
		createEditor();
		layoutPanel();
	}

	@Override
	protected void onCreated() {
		super.onCreated();
		vmEditor.setJvms(getVmList());
		// The value passed as the default name comes from getExtraVmOptions, which returns the
		// stored default JVM configuration id.
		vmEditor.setDefaultName(getExtraVmOptions());
	}

	@Override
	public boolean isDataValid() {
		// An edit that cannot be committed blocks validation and leaves the settings unchanged.
		if (!vmEditor.stopEditing())
			return false;

		ProfilerSettings muppet = ApplicationContext.getInstance().getSettings();
		muppet.setJvmConfigurations(vmEditor.getJvms());
		muppet.setDefaultJvmConfigurationId(vmEditor.getDefaultName());

		return true;
	}

	protected boolean allowsAdd() {
		return true;
	}

	protected boolean allowsRemove() {
		return true;
	}

	protected String getExtraVmOptions() {
		return ApplicationContext.getInstance().getSettings().getDefaultJvmConfigurationId();
	}

	protected List<JavaVmConfig> getVmList() {
		return ApplicationContext.getInstance().getSettings().getJvmConfigurations();
	}

	/**
	 * Called from the constructor, so an overriding subclass runs its hooks before its own fields
	 * are initialised.
	 */
	protected void createEditor() {
		vmEditor = new JvmListPanel(this, getOwnerComponent(), allowsAdd(), allowsRemove());
	}

	private void layoutPanel() {
		setLayout(new BorderLayout());

		add(vmEditor, BorderLayout.CENTER);
		FrontendApplication.setHelpKey(this, VM_KEY);
	}

	protected JComponent getOwnerComponent() {
		return this;
	}
}
