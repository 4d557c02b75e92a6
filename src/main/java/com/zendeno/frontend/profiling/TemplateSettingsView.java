/*
 * Hosts a single ProfilingSettingsPanel on a tabless page named General and hands the dialog's
 * skip check and cancel on to it.
 */
package com.zendeno.frontend.profiling;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ThemedDialog;
import com.zendeno.frontend.sessiondialogs.AbstractSessionDialog;
import com.zendeno.frontend.FrontendView;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class TemplateSettingsView
    extends AbstractSessionDialog
  {
    private static final String SETTINGS_ID        = "zendeno.sessions.profiling.settings";

    private ProfilingSettingsPanel profilingPanel;

    public TemplateSettingsView(BaseFrame owner,
                                FrontendView parentWindow)
      {
        super(owner, parentWindow);
        initialize();
      }

    public TemplateSettingsView(ThemedDialog owner,
                                FrontendView parentWindow)
      {
        super(owner, parentWindow);
        initialize();
      }

    @Override
    public boolean isSkippable()
      {
        return profilingPanel.isModified();
      }

    @Override
    protected void initialize()
      {
        // Tabs are switched off before the base initialization runs.
        setUseTabs(false);
        super.initialize();
      }

    @Override
    protected String getSettingsKey()
      {
        return SETTINGS_ID;
      }

    @Override
    protected String getDialogTitle()
      {
        return "Template Settings";
      }

    @Override
    protected void layoutDialog()
      {
        super.layoutDialog();
        JPanel panel = getContentPanel();
        panel.setLayout(new BorderLayout());
        // profilingPanel is assigned only here, so isSkippable and onCancel depend on layoutDialog
        // having run.
        panel.add(profilingPanel = new ProfilingSettingsPanel(this), BorderLayout.CENTER);
        addPage("General", profilingPanel);
      }

    @Override
    protected void onCancel()
      {
        // Cancel rebuilds the combo from the session, which reapplies the session's current
        // template through onTemplateSelected.
        profilingPanel.refresh();
      }
  }
