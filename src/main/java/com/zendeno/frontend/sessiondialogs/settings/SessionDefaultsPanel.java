/*
 * Chooses which filter template, profiling template and trigger set a new session starts with,
 * each through a combo box paired with a Manage button. onCreated fills the three lists and
 * selects the entries matching the default ids stored in the settings, while isDataValid writes
 * the current selections back as ids. Each Manage button opens a lazily created chooser dialog;
 * when it is confirmed with changes, the edited list replaces the one held by the settings or
 * application context and the matching combo box is reloaded.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.ui.widgets.BasePanel;
import com.ui.widgets.LafUtils;
import com.ui.widgets.CompactTextArea;
import com.A.A.B.chooser.ChooseMode;
import com.A.A.B.chooser.ChooseResult;
import com.A.A.B.chooser.ItemComboPanel;
import com.A.A.B.chooser.NameUtils;
import com.zendeno.frontend.filters.table.FilterTemplateList;
import com.zendeno.frontend.profiling.ProfilingTemplateListPanel;
import com.zendeno.frontend.profiling.TemplateCellRenderer;
import com.zendeno.frontend.trigger.TriggerSetSelector;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingTemplate;
import com.zendeno.frontend.filters.FilterSet;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.trigger3.TriggerGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel to configure, which filter, profiling and trigger settings are used, when a new session is created.
 */
public class SessionDefaultsPanel extends BasePanel implements ActionListener
{
  private static final String sessionDefaultsKey = "zendeno.generalSettings.sessionDefaults";

  private ItemComboPanel<FilterSet>        filterTemplateBox;
  private ItemComboPanel<ProfilingTemplate> profilingTemplateBox;
  private ItemComboPanel<TriggerGroup>     triggerSetBox;

  private JButton                         filterManageButton;
  private JButton                         profilingManageButton;
  private JButton                         triggerManageButton;

  /** dialog for opening filter templates */
  private FilterTemplateList               filterTemplateDialog;
  /** dialog for opening profiling settings */
  private ProfilingTemplateListPanel       profilingTemplateDialog;
  /* dialog for editing trigger set */
  private TriggerSetSelector triggerSetDialog;

  /**
   * Passes a null owner and skips building components, layout and listeners.
   */
  public SessionDefaultsPanel()
  {
    super(null);
  }

  public SessionDefaultsPanel(GeneralSettingsDialog owner)
  {
    super(owner);
    
    // Components must exist before layout adds them and before listeners are attached.
    createComponents();

    layoutPanels();

    addListeners();
  }

  public void actionPerformed(ActionEvent e)
  {
    Object _source = e.getSource();
    if (_source == filterManageButton)
    {
      onManageFilters();  
    }
    else if (_source == profilingManageButton)
    {
      onManageProfiling();
    }
    else if (_source == triggerManageButton)
    {
      onManageTriggers();
    }
  }

  /**
   * Items are loaded first so that the default looked up by id can be selected from the filled
   * list.
   */
  protected void onCreated()
  {
    // load available RecordMethodTemplates, ProfilingSettings, TriggerGroups 
    loadFilterTemplates();
    loadProfilingTemplates();
    loadTriggerSets();
    
    // load selected RecordMethodTemplates, ProfilingSettings, TriggerGroup
    ApplicationContext _appCtx = ApplicationContext.getInstance();
    ProfilerSettings _profilerSettings = _appCtx.getSettings();
    String _templateId = _profilerSettings.getDefaultFilterTemplateId();
    FilterSet _template = _profilerSettings.getFilterTemplate(_templateId);
    filterTemplateBox.setSelectedItem(_template);

    _templateId = _profilerSettings.getDefaultProfilingSettingsTemplateId();    
    // Profiling templates are looked up through the application context, which holds both system
    // and user templates.
    ProfilingTemplate _profilingTemplate = _appCtx.getProfilingTemplate(_templateId);
    profilingTemplateBox.setSelectedItem(_profilingTemplate);

    _templateId = _profilerSettings.getDefaultTriggerSetId();    
    TriggerGroup _triggerSet = _profilerSettings.getTriggerSet(_templateId);
    triggerSetBox.setSelectedItem(_triggerSet);
  }

  private void loadTriggerSets()
  {
    ProfilerSettings _profilerSettings = ApplicationContext.getInstance().getSettings();
    triggerSetBox.setItems(_profilerSettings.getTriggerSets());
  }

  private void loadProfilingTemplates()
  {
    List<ProfilingTemplate> _items = new ArrayList<ProfilingTemplate>();

    // System templates come first, then the user's own.
    _items.addAll(ApplicationContext.getInstance().getSystemProfilingTemplates());
    _items.addAll(ApplicationContext.getInstance().getUserProfilingTemplates());
    profilingTemplateBox.setItems(_items);
  }

  private void loadFilterTemplates()
  {
    List<FilterSet> _filterTemplates = ApplicationContext.getInstance().getSettings().getFilterTemplates();
    filterTemplateBox.setItems(_filterTemplates);
  }

  /**
   * Copies each selection into the settings as its label id and always returns true; the filter
   * and trigger boxes may hold no selection.
   */
  public boolean isDataValid()
  {
    ProfilerSettings _profilerSettings = ApplicationContext.getInstance().getSettings();

    _profilerSettings.setDefaultFilterTemplateId(NameUtils.labelOf(filterTemplateBox.getSelectedItem()));
    _profilerSettings.setDefaultProfilingSettingsTemplateId(NameUtils.labelOf(profilingTemplateBox.getSelectedItem()));
    _profilerSettings.setDefaultTriggerSetId(NameUtils.labelOf(triggerSetBox.getSelectedItem()));
    
    return true;
  }

  private void createComponents()
  {
    filterTemplateBox = new ItemComboPanel<FilterSet>(new FilterTemplateRenderer());
    // A null selection is allowed, and FilterTemplateRenderer shows it as the default excludes;
    // the profiling box does not allow null.
    filterTemplateBox.setAllowNull(true);

    profilingTemplateBox = new ItemComboPanel<ProfilingTemplate>(new TemplateCellRenderer());
    
    triggerSetBox = new ItemComboPanel<TriggerGroup>(new TriggerCellRenderer());
    triggerSetBox.setAllowNull(true);

    filterManageButton = new JButton("Manage");
    profilingManageButton = new JButton("Manage");
    triggerManageButton = new JButton("Manage");
  }

  private void layoutPanels()
  {
    // With wrap, each section panel takes its own row and grows to the full width.
    setLayout(new MigLayout("insets 0, wrap, fillx"));
    
    // Panel with the filter settings
    JPanel _filterPanel = createFilterPanel();
    add(_filterPanel, "growx");

    // Panel with the recording settings
    JPanel _profilingPanel = createProfilingPanel();
    add(_profilingPanel, "growx");

    JPanel _triggersPanel = createTriggerPanel();
    add(_triggersPanel, "growx");

    FrontendApplication.enableHelp(this, sessionDefaultsKey);
  }

  private JPanel createFilterPanel()
  {
    JPanel _panel = LafUtils.createTitledPanel("Filter Settings Defaults");
    _panel.setLayout(new MigLayout("insets 0, wrap, fillx"));

    CompactTextArea _textArea = new CompactTextArea(
        "The method call recording filters of a new session will be set to the following default filter template. " +
        "You can save your own filters templates on the \"Filter Settings\" tab of the session settings.\n");
    
    _panel.add(_textArea,"growx");
    // split keeps the combo box and Manage button in one cell, and the shared sgy group gives them
    // the same height.
    _panel.add(filterTemplateBox, "growx, split, sgy button");
    _panel.add(filterManageButton, "sgy button");
    return _panel;
  }

  private JPanel createProfilingPanel()
  {
    JPanel _panel = LafUtils.createTitledPanel("Profiling Settings Defaults");
    _panel.setLayout(new MigLayout("insets 0, wrap, fillx"));

    CompactTextArea _textArea = new CompactTextArea(
        "The profiling settings of a new session will be set to the following template. " +
        "You can save your own templates on the \"Profiling Settings\" tab of the session settings.\n");

    _panel.add(_textArea,"growx");
    _panel.add(profilingTemplateBox, "growx, split, sgy button");
    _panel.add(profilingManageButton, "sgy button");
    return _panel;
  }

  private JPanel createTriggerPanel()
  {
    JPanel _panel = LafUtils.createTitledPanel("Trigger Settings Defaults");
    _panel.setLayout(new MigLayout("insets 0, wrap, fillx"));

    CompactTextArea _textArea = new CompactTextArea(
        "The triggers of a new session will be set to the following default trigger set. " +
        "You can save trigger sets on the \"Filter Settings\" tab of the session settings.\n");

    _panel.add(_textArea,"growx");
    _panel.add(triggerSetBox, "growx, split, sgy button");
    _panel.add(triggerManageButton, "sgy button");
    return _panel;
  }

  private void addListeners()
  {
    filterManageButton.addActionListener(this);
    profilingManageButton.addActionListener(this);
    triggerManageButton.addActionListener(this);
  }

  private void onManageFilters()
  {
    if (filterTemplateDialog == null)
    {
      // The dialog is created on first use, owned by this panel's dialog, and reused afterwards.
      filterTemplateDialog = new FilterTemplateList(getDialog());
    }
    
    // show dialog
    // apply changed templates to the settings
    ApplicationContext _appCtx = ApplicationContext.getInstance();
    ProfilerSettings _profilerSettings = _appCtx.getSettings();
    List<FilterSet> _templates = _profilerSettings.getFilterTemplates();
    ChooseResult<FilterSet> _filterChooseResult = filterTemplateDialog.showDialog(ChooseMode.SHOW, _templates);
    
    // Settings change only when the dialog was confirmed and its list was modified; the combo box
    // is then refilled from the new list.
    if (filterTemplateDialog.isConfirmed())
    {
      if (filterTemplateDialog.isModified())
      {
        _profilerSettings.setFilterTemplates(_filterChooseResult.getItems());
        loadFilterTemplates();
      }
    }
  }

  private void onManageProfiling()
  {
    if (profilingTemplateDialog == null)
    {
      profilingTemplateDialog = new ProfilingTemplateListPanel(getDialog());
    }

    ApplicationContext _appCtx = ApplicationContext.getInstance();
    // Only user templates are offered for editing; the system templates are not passed to the
    // dialog.
    List<ProfilingTemplate> _userProfilingTemplates = _appCtx.getUserProfilingTemplates();

    ChooseResult<ProfilingTemplate> _profilingChooseResult = profilingTemplateDialog.showDialog(ChooseMode.SHOW, _userProfilingTemplates);
    if (profilingTemplateDialog.isConfirmed())
    {
      if(profilingTemplateDialog.isModified())
      {
        _appCtx.setUserProfilingTemplates(_profilingChooseResult.getItems());
        loadProfilingTemplates();
      }
    }
  }

  private void onManageTriggers()
  {
    if (triggerSetDialog == null)
    {
      triggerSetDialog = new TriggerSetSelector(getDialog());
    }
    
    // show dialog
    // apply changed trigger sets to the settings
    ApplicationContext _appCtx = ApplicationContext.getInstance();
    ProfilerSettings _profilerSettings = _appCtx.getSettings();
    List<TriggerGroup> _triggerSets = _profilerSettings.getTriggerSets();
    ChooseResult<TriggerGroup> _triggerChooseResult = triggerSetDialog.showDialog(ChooseMode.SHOW, _triggerSets);
    
    if (triggerSetDialog.isConfirmed())
    {
      // Confirmed changes replace the stored trigger sets, and the combo box is refilled.
      if (triggerSetDialog.isModified())
      {
        _profilerSettings.setTriggerSets(_triggerChooseResult.getItems());
        loadTriggerSets();
      }
    }
  }
}
