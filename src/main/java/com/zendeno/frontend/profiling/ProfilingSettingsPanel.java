/*
 * Lets the user pick a profiling settings template for the session held by a TemplateSettingsView
 * and summarizes the result. A template chosen in the combo box is copied into the session by
 * onTemplateSelected. That method then redraws the performance bars and rebuilds the HTML overview
 * from the session's ProfilingConfig. Customizing opens ProfilingSettingsDialog on the same
 * session and, once confirmed, moves the combo to the customized entry; saving writes the
 * session's settings into a new or existing user template. Each of these paths calls
 * refreshTemplates, which rebuilds the combo model from ApplicationContext and reselects the
 * session's template, while the updating and modified flags separate programmatic selections from
 * user ones.
 */
package com.zendeno.frontend.profiling;

import com.ui.widgets.StyledHtmlPane;
import com.ui.widgets.CompactTextArea;
import com.A.A.B.chooser.ChooseMode;
import com.A.A.B.chooser.ChooseResult;
import com.zendeno.core.comm.message.RecordingType;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.frontend.sessiondialogs.PerformancePanel;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.actions.SaveSnapshotAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ProfilingTemplate;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class ProfilingSettingsPanel
    extends AbstractStartupDialog
  implements ActionListener
  {
    private static final String SETTINGS_ID                    = "zendeno.sessions.profiling.settings";

    private JButton             saveTemplateButton;
    private JButton             customizeButton;
    private JComboBox           templateCombo;
    private CompactTextArea      descriptionArea;
    private StyledHtmlPane           overviewArea;
    private PerformancePanel    configPanel;
    /**
     * Dialog that owns this panel and supplies the ProfilingSession that every action here reads
     * and writes.
     */
    private TemplateSettingsView owner;
    private ProfilingTemplateListPanel templateDialog;
    /**
     * Set by any template selection or customization, including programmatic ones.
     * loadSettings clears it again, and TemplateSettingsView reports it through isSkippable.
     */
    private boolean             modified;
    /**
     * True only while refreshTemplates sets the selection itself; onTemplateSelected then skips
     * markModified but still does the rest of its work.
     */
    private boolean             updating;

    /**
     * Components must exist before they are laid out and before listeners are attached, so these
     * three calls keep this order.
     */
    public ProfilingSettingsPanel(TemplateSettingsView owner)
      {
        super(owner);
        this.owner = owner;
        createComponents();
        layoutComponents();
        addListeners();
      }

    /**
     * One listener serves all three controls and picks the action by comparing the event source by
     * identity.
     */
    public void actionPerformed(ActionEvent e)
      {
        Object source = e.getSource();
        if (source == customizeButton)
          {
            customizeSettings();
          }
        else if (source == saveTemplateButton)
          {
            saveAsTemplate();
          }
        else if (source == templateCombo)
          {
            onTemplateSelected();
          }
      }

    public boolean isModified()
      {
        return modified;
      }

    protected String getSettingsKey()
      {
        return SETTINGS_ID;
      }

    protected String getTitle()
      {
        return "Profiling Settings";
      }

    @Override
    protected boolean checkReady()
      {
        // Nothing on this page can be invalid, so leaving it is never blocked.
        return true;
      }

    @Override
    protected void loadSettings()
      {
        super.loadSettings();
        refreshTemplates();
        // Cleared only after refreshTemplates, because its programmatic selection runs
        // onTemplateSelected, which sets the flag to true.
        modified = false;
      }

    private void createComponents()
      {
        saveTemplateButton = new JButton("Save As Template", SaveSnapshotAction.saveSmallIcon);
        customizeButton = new JButton("Customize Profiling Settings", TemplateCellRenderer.customIcon);
        templateCombo = new JComboBox();
        templateCombo.setRenderer(new TemplateCellRenderer());
        descriptionArea = new CompactTextArea();
        // A zero minimum size lets MigLayout shrink the text areas below their preferred size.
        descriptionArea.setMinimumSize(new Dimension(0, 0));
        overviewArea = new StyledHtmlPane();
        overviewArea.setMinimumSize(new Dimension(0, 0));
        configPanel = new PerformancePanel();
      }

    private void layoutComponents()
      {
        // Six rows hold the label, the combo, the button pair, the description, the overview and
        // the performance bars; only the overview row grows.
        setLayout(new MigLayout("insets 0, fillx", "[]", "[][][][][grow][]"));
        add(new JLabel("Select a profiling settings template:"), "wrap");
        // sgy button puts the combo and both buttons in one size group so they share a height, and
        // wmin 0 lets the combo narrow with the panel.
        add(templateCombo, "growx, sgy button, wmin 0, wrap");
        // split 2 places both buttons in one cell, and the push gaps on either side center the
        // pair.
        add(customizeButton, "split 2, sgy button, gapleft push");
        add(saveTemplateButton, "sgy button, gapright push, wrap");
        add(createTitledPanel("Description", descriptionArea), "grow, height 150, wrap");
        add(createTitledPanel("Overview of Important Settings", overviewArea), "grow, wrap");
        add(configPanel, "growx, wrap");
        FrontendApplication.enableHelp(this, SETTINGS_ID);
      }

    private JPanel createTitledPanel(String title,
                                     JTextComponent textComponent)
      {
        JPanel dataPanel = new JPanel(new BorderLayout());
        dataPanel.setBorder(BorderFactory.createTitledBorder(title));
        // The wrapper makes the text wrap at the viewport width, so the scroll pane only scrolls
        // vertically.
        JScrollPane scrollPane = new JScrollPane(new ScrollableTextPanel(textComponent));
        scrollPane.setBorder(null);
        scrollPane.getViewport().setBackground(dataPanel.getBackground());
        dataPanel.add(scrollPane, BorderLayout.CENTER);
        return dataPanel;
      }

    private void addListeners()
      {
        saveTemplateButton.addActionListener(this);
        customizeButton.addActionListener(this);
        templateCombo.addActionListener(this);
      }

    private void customizeSettings()
      {
        // The dialog is parented to this view while the view is shown, otherwise to the view's
        // parent window.
        ProfilingSettingsDialog dialog = ProfilingSettingsDialog.getInstance(owner.isVisible() ? owner
            : owner.getParentWindow(), owner.getHelper());
        ProfilingSession session = owner.getSession();
        dialog.setSession(session);
        dialog.setVisible(true);
        // Only a confirmed dialog turns the session into customized settings.
        if (dialog.isConfirmed())
          {
            // The id is cleared before refreshTemplates, which reads session.getTemplate() to
            // choose between a template and the customized entry.
            session.setTemplateId("");
            modified = true;
            refreshTemplates();
            // The dialog's changes only show once the bars and the overview are redrawn from the
            // session.
            applySettings();
            updateSummary();
            markModified();
          }
      }

    private void applySettings()
      {
        configPanel.updateBars(owner.getSession(), null);
      }

    /**
     * Handles user and programmatic selections alike. A template is copied into the session and
     * linked by its label. The customized string entry leaves the session's settings as they are
     * and only clears the id.
     */
    private void onTemplateSelected()
      {
        SettingsTemplateModel model = (SettingsTemplateModel) templateCombo.getModel();
        descriptionArea.setText(model.getDescription());
        ProfilingSession session = owner.getSession();
        Object selectedItem = model.getSelectedItem();
        if (selectedItem instanceof ProfilingTemplate)
          {
            ProfilingTemplate template = (ProfilingTemplate) selectedItem;
            template.copySettingsTo(session);
            session.setTemplateId(template.getLabel());
          }
        else
          session.setTemplateId("");
        // Settings were already copied above even while updating, so a refresh reapplies the
        // selected template to the session without calling markModified.
        if (!updating)
          markModified();
        modified = true;
        applySettings();
        updateSummary();
      }

    /**
     * Builds an HTML table of label and value rows from the session's settings and shows it in the
     * overview pane.
     */
    private void updateSummary()
      {
        ProfilingConfig settings = owner.getSession().getSettings();
        StringBuilder sb = new StringBuilder("<table cellspacing=3 cellpadding=0>");
        appendRow("Method call recording", describeRecording(settings), sb);
        // The auto-tuning row appears only for dynamic instrumentation.
        if (settings.getInstrumentationType() == RecordingType.DYNAMIC_INSTRUMENTATION)
          appendRow("Auto-tuning", toYesNo(settings.isAutoTuneMaxAverage()), sb);
        appendRow("CPU time measurement", describeCpuTime(settings), sb);
        appendRow("Record service calls", describeServiceCalls(settings), sb);
        appendRow("Java EE awareness", describeJavaEe(settings), sb);
        appendRow("Allocation recording", describeAllocation(settings), sb);
        appendRow("Record allocation times", toYesNo(settings.isChronoHeap()), sb);
        appendRow("Keep VM alive", toYesNo(settings.isVmCannotExit()), sb);
        sb.append("</table>");
        overviewArea.setText(sb.toString());
      }

    private String toYesNo(boolean v)
      {
        if (v)
          {
            return "Yes";
          }
        else
          return "No";
      }

    private String describeAllocation(ProfilingConfig settings)
      {
        return settings.getAllocTreeRecordingType().toString();
      }

    /**
     * Joins the enabled Java EE features with commas. With component detection and URL splitting
     * both on, the result is "Java EE Component detection, URL splitting"; with neither on, it is
     * "disabled".
     */
    private String describeJavaEe(ProfilingConfig settings)
      {
        StringBuilder sb = new StringBuilder();
        if (settings.isComponentDetectionEnabled())
          {
            appendSeparator(sb);
            sb.append("Java EE Component detection");
          }
        // Code -4 is the one SubsystemSettingsPanel writes from its URL splitting check box.
        if (settings.isAnnotationEnabled(-4))
          {
            appendSeparator(sb);
            sb.append("URL splitting");
          }
        if (sb.length() == 0)
          sb.append("disabled");
        return sb.toString();
      }

    /**
     * Adds ", " only after something has been written, so the first item gets no leading
     * separator.
     */
    private void appendSeparator(StringBuilder sb)
      {
        if (sb.length() > 0)
          sb.append(", ");
      }

    /**
     * Returns "Disabled" when CPU profiling is off and otherwise lists the enabled service types.
     * With JDBC and JNDI on, the result is "JDBC calls, JNDI calls"; with none on, it is "None".
     */
    private String describeServiceCalls(ProfilingConfig settings)
      {
        StringBuilder sb = new StringBuilder();
        if (settings.isDisableCPUProfiling())
          {
            sb.append("Disabled");
          }
        else
          {
            // Codes -1 to -3 match the JDBC, JMS and JNDI check boxes in SubsystemSettingsPanel.
            appendServiceCall(-1, "JDBC calls", sb, settings);
            appendServiceCall(-2, "JMS calls", sb, settings);
            appendServiceCall(-3, "JNDI calls", sb, settings);
          }
        if (sb.length() == 0)
          sb.append("None");
        return sb.toString();
      }

    private void appendServiceCall(int annotation,
                                   String text,
                                   StringBuilder sb,
                                   ProfilingConfig settings)
      {
        if (settings.isAnnotationEnabled(annotation))
          {
            appendSeparator(sb);
            sb.append(text);
          }
      }

    private String describeCpuTime(ProfilingConfig settings)
      {
        return settings.getTimeType().toString();
      }

    /**
     * Returns "Disabled" when CPU profiling is off. Otherwise it returns the recording type's
     * text, with a suffix added for dynamic instrumentation when isSkipNativeFrames is set.
     */
    private String describeRecording(ProfilingConfig settings)
      {
        StringBuilder sb = new StringBuilder();
        if (settings.isDisableCPUProfiling())
          {
            sb.append("Disabled");
          }
        else
          {
            RecordingType recordingType = settings.getInstrumentationType();
            sb.append(recordingType);
            if (recordingType == RecordingType.DYNAMIC_INSTRUMENTATION && settings.isSkipNativeFrames())
              sb.append(" with line number resolution");
          }
        return sb.toString();
      }

    /**
     * The first cell holds the label, a colon and two non-breaking spaces; the second holds the
     * value in bold, inserted as is.
     */
    private void appendRow(String label, String value, StringBuilder sb)
      {
        sb.append("<tr><td>");
        sb.append(label);
        sb.append(":&nbsp;&nbsp;</td><td><b>");
        sb.append(value);
        sb.append("</b></tr>");
      }

    /**
     * Rebuilds the model so the template lists are read afresh, then selects the session's
     * template, or the customized entry when the session has none.
     */
    private void refreshTemplates()
      {
        ProfilingSession session = owner.getSession();
        ApplicationContext context = ApplicationContext.getInstance();
        templateCombo.setModel(new SettingsTemplateModel(context.getBuiltInTemplates(),
                                                         context.getUserTemplates()));
        ProfilingTemplate template = session.getTemplate();
        // suppresses the change notification while the selection is set programmatically
        updating = true;
        if (template == null)
          {
            // setSelectedItem fires an ActionEvent, so onTemplateSelected runs here with updating
            // set.
            templateCombo.setSelectedItem(SettingsTemplateModel.CUSTOMIZED_LABEL);
          }
        else
          {
            templateCombo.setSelectedItem(template);
          }
        updating = false;
      }

    /**
     * Opens the template list in save mode over the user templates, saves any list edits, then
     * stores the session's settings in the chosen template.
     */
    private void saveAsTemplate()
      {
        if (templateDialog == null)
          templateDialog = new ProfilingTemplateListPanel(owner.getDisplayPanel());
        ApplicationContext context = ApplicationContext.getInstance();
        ChooseResult result = templateDialog.showDialog(ChooseMode.SAVE, context.getUserTemplates());
        // Edits made to the list in the dialog are saved even when no template name was chosen.
        if (templateDialog.isModified())
          context.saveTemplates(result.getItems());
        if (!result.isEmpty())
          {
            ProfilingTemplate oldTemplate = (ProfilingTemplate) result.getItem();
            List<ProfilingTemplate> userTemplates = context.getUserTemplates();
            String newName = result.getName();
            ProfilingTemplate template;
            // A new template with a fresh id is made when nothing was picked or the name differs
            // from the picked one. For example, picking "Fast" and keeping the name overwrites it,
            // while typing "Fast 2" adds a new entry.
            if (oldTemplate == null || !((ProfilingTemplate) result.getItem()).getName().equals(newName))
              {
                template = new ProfilingTemplate();
                template.generateNewId();
                template.setName(result.getName());
                userTemplates.add(template);
              }
            else
              template = oldTemplate;
            ProfilingSession session = owner.getSession();
            // Settings flow from the session into the template, and the session is then linked to
            // that template by its label.
            session.copySettingsTo(template);
            session.setTemplateId(template.getLabel());
            context.saveTemplates(userTemplates);
          }
        // The combo is rebuilt and the dialog marked modified only when the list changed or a
        // template was saved.
        if (templateDialog.isModified() || !result.isEmpty())
          {
            refreshTemplates();
            markModified();
          }
      }

    // tracks the viewport width so that the text component wraps its content
    private class ScrollableTextPanel
      extends JPanel
      implements Scrollable
      {
        /**
         * Wrapped component, also the source of the preferred size and the scroll increments.
         */
        private JTextComponent textComponent;

        public ScrollableTextPanel(JTextComponent textComponent)
          {
            super(new BorderLayout());
            this.textComponent = textComponent;
            add(textComponent, BorderLayout.CENTER);
          }

        /**
         * Not tracking the height lets long text make the panel taller and scroll, while tracking
         * the width forces wrapping.
         */
        public boolean getScrollableTracksViewportHeight()
          {
            return false;
          }

        public boolean getScrollableTracksViewportWidth()
          {
            return true;
          }

        public Dimension getPreferredScrollableViewportSize()
          {
            return textComponent.getPreferredSize();
          }

        /**
         * Scroll steps are delegated so scrolling behaves as if the text component itself were the
         * viewport's view.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
          {
            return textComponent.getScrollableBlockIncrement(visibleRect, orientation, direction);
          }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
          {
            return textComponent.getScrollableUnitIncrement(visibleRect, orientation, direction);
          }
      }

    /**
     * Called by TemplateSettingsView.onCancel to bring the combo back in line with the session.
     */
    public void refresh()
      {
        refreshTemplates();
      }
  }
