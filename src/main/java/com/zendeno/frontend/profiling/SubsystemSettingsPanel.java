/*
 * Page of the customization dialog with the service call and Java EE awareness options, each bound
 * to one ProfilingConfig property or annotation code. The Java EE and URL splitting check boxes
 * drive updateEnabledState, which greys out the controls that depend on them. Before each value is
 * written back, checkReady passes the new and the stored value to the inherited change callbacks.
 */
package com.zendeno.frontend.profiling;

import com.ui.widgets.LafUtils;
import com.ui.widgets.CompactTextArea;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.FrontendApplication;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog page for service call recording and Java EE awareness. loadSettings reads the
 * controls from the session's ProfilingConfig, and checkReady writes them back.
 */
public class SubsystemSettingsPanel
    extends AbstractStartupDialog
  implements ActionListener
  {
    private static final String  SETTINGS_ID                      = "zendeno.sessions.profiling.subsystems";

    private CompactTextArea       serviceCallsNote;
    private JCheckBox            jdbcCheckBox;
    private JCheckBox            jmsCheckBox;
    private JCheckBox            jndiCheckBox;
    private JCheckBox            filteredServiceCallsCheckBox;
    private JCheckBox            outsideUrlsCheckBox;
    private JSpinner             maxServiceCallsSpinner;
    private JCheckBox            javaEeCheckBox;
    private CompactTextArea       javaEeNote;
    private JCheckBox            splitUrlCheckBox;
    private JTextField           retainedParametersField;
    private CompactTextArea       urlNote;

    /**
     * Components must exist before they are laid out and before listeners are attached.
     */
    public SubsystemSettingsPanel(ProfilingSettingsDialog owner)
      {
        super(owner);
        createComponents();
        layoutComponents();
        addListeners();
      }

    /**
     * Only the Java EE and URL splitting boxes are listened to, because only they gate other
     * controls.
     */
    public void actionPerformed(ActionEvent e)
      {
        Object source = e.getSource();
        if (source == splitUrlCheckBox || source == javaEeCheckBox)
          {
            updateEnabledState();
          }
      }

    @Override
    protected boolean checkReady()
      {
        // Writes each control back to the settings. Each change check compares against the stored
        // value, so it must run before the matching setter or it would never see a difference.
        ProfilingConfig settings = getOwnerSessionDialog().getSession().getSettings();
        // Codes -1, -2 and -3 belong to the JDBC, JMS and JNDI boxes; ProfilingSettingsPanel reads
        // the same codes for its summary.
        onBooleanChanged(jdbcCheckBox.isSelected(), settings.isAnnotationEnabled(-1));
        settings.setAnnotationEnabled(-1, jdbcCheckBox.isSelected());

        onBooleanChanged(jmsCheckBox.isSelected(), settings.isAnnotationEnabled(-2));
        settings.setAnnotationEnabled(-2, jmsCheckBox.isSelected());

        onBooleanChanged(jndiCheckBox.isSelected(), settings.isAnnotationEnabled(-3));
        settings.setAnnotationEnabled(-3, jndiCheckBox.isSelected());

        onBooleanChanged(filteredServiceCallsCheckBox.isSelected(), settings.isFilteredAnnotations());
        settings.setFilteredAnnotations(filteredServiceCallsCheckBox.isSelected());

        onBooleanChanged(outsideUrlsCheckBox.isSelected(), settings.isAllUrls());
        settings.setAllUrls(outsideUrlsCheckBox.isSelected());

        // The spinner's number model holds Integer values, so the unboxing cast matches what it
        // returns.
        int value = (Integer) maxServiceCallsSpinner.getValue();
        onIntChanged(value, settings.getAnnotationCap());
        settings.setAnnotationCap(value);

        onBooleanChanged(javaEeCheckBox.isSelected(), settings.isComponentDetectionEnabled());
        settings.setComponentDetectionEnabled(javaEeCheckBox.isSelected());
        onBooleanChanged(splitUrlCheckBox.isSelected(), settings.isAnnotationEnabled(-4));
        settings.setAnnotationEnabled(-4, splitUrlCheckBox.isSelected());
        // Disabled controls such as this field are still compared and stored, with whatever value
        // they hold.
        onObjectChanged(retainedParametersField.getText(), settings.getUrlRetainedParameters());
        settings.setUrlRetainedParameters(retainedParametersField.getText());

        // No field is validated here, so leaving the page is never blocked.
        return true;
      }

    @Override
    protected void loadSettings()
      {
        ProfilingConfig settings = getOwnerSessionDialog().getSession().getSettings();
        jdbcCheckBox.setSelected(settings.isAnnotationEnabled(-1));
        jmsCheckBox.setSelected(settings.isAnnotationEnabled(-2));
        jndiCheckBox.setSelected(settings.isAnnotationEnabled(-3));
        filteredServiceCallsCheckBox.setSelected(settings.isFilteredAnnotations());
        outsideUrlsCheckBox.setSelected(settings.isAllUrls());
        maxServiceCallsSpinner.setValue(settings.getAnnotationCap());
        javaEeCheckBox.setSelected(settings.isComponentDetectionEnabled());
        splitUrlCheckBox.setSelected(settings.isAnnotationEnabled(-4));
        retainedParametersField.setText(settings.getUrlRetainedParameters());
        // setSelected fires no ActionEvent, so actionPerformed does not run while loading and the
        // enabled state must be refreshed here.
        updateEnabledState();
      }

    private void createComponents()
      {
        serviceCallsNote = new CompactTextArea();
        serviceCallsNote
            .setText("Service calls are annotated into the call tree and can be selected as a hot spot type in the CPU hot spots view.\n");
        jdbcCheckBox = new JCheckBox("JDBC calls");
        jmsCheckBox = new JCheckBox("JMS calls");
        jndiCheckBox = new JCheckBox("JNDI calls");
        filteredServiceCallsCheckBox = new JCheckBox("Show service calls from classes that are not included by the filter settings");
        outsideUrlsCheckBox = new JCheckBox("Show request URLs that are outside the displayed call tree");
        maxServiceCallsSpinner = createMaxCallsSpinner(6);
        javaEeCheckBox = new JCheckBox("Detect Java EE components");
        javaEeNote = new CompactTextArea();
        javaEeNote.setText("Servlets, JSPs and EJBs are available as aggregation levels in views that display call trees.\n");
        splitUrlCheckBox = new JCheckBox("Split call tree for each request URL");
        retainedParametersField = new JTextField();
        urlNote = new CompactTextArea();
        urlNote
            .setText("URLs are displayed as method nodes in the call trees and can be selected as a hot spot type in the CPU hot spots view. By default, all request parameters are discarded from the URL.\n");
      }

    private JSpinner createMaxCallsSpinner(int columns)
      {
        // The default model starts at 0 with step 1 and no bounds. A minimum of 1 stops stepping
        // below 1, and loadSettings supplies the real value.
        SpinnerNumberModel spinnerNumberModel = new SpinnerNumberModel();
        spinnerNumberModel.setMinimum(1);
        JSpinner spinner = new JSpinner(spinnerNumberModel);
        ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setColumns(columns);
        return spinner;
      }

    private void layoutComponents()
      {
        // wrap without a count puts each titled panel on its own row.
        setLayout(new MigLayout("insets 0, wrap, fillx"));
        add(createServiceCallsPanel(), "growx");
        add(createJavaEePanel(), "growx");
        FrontendApplication.enableHelp(this, SETTINGS_ID);
      }

    private void addListeners()
      {
        javaEeCheckBox.addActionListener(this);
        splitUrlCheckBox.addActionListener(this);
      }

    /**
     * Rows are the note, then the three service boxes in one split cell, then the label with the
     * spinner, then the filter box.
     */
    private JPanel createServiceCallsPanel()
      {
        JPanel dataPanel = LafUtils.createTitledPanel("Record Service Calls");
        dataPanel.setLayout(new MigLayout("insets 0, fillx"));
        dataPanel.add(serviceCallsNote, "growx, wrap");
        dataPanel.add(jdbcCheckBox, "split");
        dataPanel.add(jmsCheckBox);
        dataPanel.add(jndiCheckBox, "wrap");
        dataPanel.add(new JLabel("Maximum number of recorded service calls per call stack:"), "split");
        dataPanel.add(maxServiceCallsSpinner, "wrap");
        dataPanel.add(filteredServiceCallsCheckBox, "wrap");
        return dataPanel;
      }

    private Component createJavaEePanel()
      {
        JPanel dataPanel = LafUtils.createTitledPanel("Java EE Awareness");
        // Seven rows match the seven lines added below. para widens the gap before URL splitting,
        // al base aligns the label and field by baseline, and the 0 gap keeps the hint line tight
        // beneath them.
        dataPanel.setLayout(new MigLayout("insets 0", "[grow]", "[][]para[][al base]0[][][]"));
        dataPanel.add(javaEeCheckBox, "wrap");
        // CHECK_BOX_WIDTH indents dependent lines so they start under the check box text.
        dataPanel.add(javaEeNote, "growx, wrap, gapleft " + CHECK_BOX_WIDTH);
        dataPanel.add(splitUrlCheckBox, "wrap");
        dataPanel.add(LafUtils.bindEnabled(new JLabel("Retained request parameters:"), retainedParametersField),
                      "split, gapleft " + CHECK_BOX_WIDTH);
        // The id lets the hint line below align its x position with this field.
        dataPanel.add(retainedParametersField, "id txtUrlRetainedParameters, growx, wrap");
        dataPanel.add(LafUtils.bindEnabled(new JLabel("(parameter names separated by commas)"), retainedParametersField),
                      "x txtUrlRetainedParameters.x, wrap");
        dataPanel.add(outsideUrlsCheckBox, "wrap, gapleft " + CHECK_BOX_WIDTH);
        dataPanel.add(urlNote, "growx, wrap, gapleft " + CHECK_BOX_WIDTH);
        return dataPanel;
      }

    /**
     * Java EE detection enables URL splitting, and both together enable the retained parameters,
     * the outside-URL box and the URL note. For example, detection on and splitting off leaves
     * only the splitting box usable among these. Disabled controls keep their values.
     */
    private void updateEnabledState()
      {
        boolean enabled = javaEeCheckBox.isSelected();
        splitUrlCheckBox.setEnabled(enabled);
        boolean splitEnabled = enabled && splitUrlCheckBox.isSelected();
        retainedParametersField.setEnabled(splitEnabled);
        outsideUrlsCheckBox.setEnabled(splitEnabled);
        urlNote.setEnabled(splitEnabled);
      }

  }
