package com.zendeno.frontend.I.A.remote;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.integration.wizard.ReferenceSelection;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * First step of the integration wizard: chooses the application server or kind of application to
 * integrate with.
 */
public class AppserverStep extends WizardScreen {
    /**
     * This name is handed to the wizard base and is also what getName() returns for the base's
     * checks.
     */
    private static final String CLASS_NAME = AppserverStep.class.getName();

    /**
     * The integrations offered here; the session conversions are started on their own.
     */
    private static final int[] OFFERED_TYPES = offeredTypes();

    /**
     * Builds the fixed list in a buffer of 81 entries, then trims it. The loop range, less its one
     * skipped type, plus the four fixed types must fit that buffer, or the writes overflow.
     */
    private static int[] offeredTypes() {
        int[] types = new int[77 + 4];
        int count = 0;
        for (int type = ReferenceSelection.TOMCAT_4; type <= ReferenceSelection.COLDFUSION_9; type++) {
            // The range is contiguous except for this one value, which is left out of the offered
            // list.
            if (type != 63) {
                types[count++] = type;
            }
        }
        types[count++] = ReferenceSelection.GENERIC_SERVER;
        types[count++] = ReferenceSelection.GENERIC_APP;
        types[count++] = ReferenceSelection.BROWSER_PLUGIN;
        types[count++] = ReferenceSelection.INSTALL4J_EXE4J;
        // Trimmed to the filled part plus one slot for the last type. For example, 70 types from
        // the range give count 74 and a result of 75 entries.
        int[] result = new int[count + 1];
        System.arraycopy(types, 0, result, 0, count);
        result[count] = ReferenceSelection.NETBEANS_RCP;
        return result;
    }

    private JList integrationList;

    public AppserverStep(Wizard wizard) {
        super(wizard, CLASS_NAME);
        initialize();
    }

    /**
     * Selects and scrolls to the first entry of the given type. A type not in the list leaves the
     * current selection unchanged.
     */
    public void selectIntegration(int type) {
        for (int i = 0; i < integrationList.getModel().getSize(); i++) {
            ReferenceSelection integration = (ReferenceSelection) integrationList.getModel().getElementAt(i);
            if (integration.getType() == type) {
                integrationList.setSelectedIndex(i);
                integrationList.ensureIndexIsVisible(i);
                return;
            }
        }
    }

    /**
     * The chosen integration, or null if none is chosen.
     */
    public ReferenceSelection getSelectedIntegration() {
        return (ReferenceSelection) integrationList.getSelectedValue();
    }

    @Override
    public String getTitle() {
        return "Choose wizard";
    }

    @Override
    protected String getSubtitle() {
        return "Choose the application server or the kind of application you want to profile";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The display order comes from the comparator, not from OFFERED_TYPES, and the console
        // options use the same order.
        List<ReferenceSelection> integrations = new ArrayList<ReferenceSelection>();
        // Whether an integration can run here (isEnabled) is asked only when it is chosen, since
        // some ask the user.
        for (int type : OFFERED_TYPES) {
            integrations.add(ReferenceSelection.forType(type));
        }
        Collections.sort(integrations, new VersionNameComparator());
        integrationList = new JList(integrations.toArray());
        integrationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        integrationList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The base renderer sets the text from toString(), and only the icon is added
                // here. Every list value must be a ReferenceSelection, or the cast fails.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                setIcon(((ReferenceSelection) value).getIcon());
                return this;
            }
        });
    }

    @Override
    protected boolean isVerticalFill() {
        return false;
    }

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        addMessage("Please choose the application server or the kind of application that you would like to profile:", constraints);
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        add(new JScrollPane(integrationList), constraints);
        // Moves past the list and resets weight and fill, so rows added later do not stretch
        // vertically.
        constraints.gridy++;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Next is refused without a selection. Every other button passes through unchecked.
        if (e.getSource() == nextButton && getSelectedIntegration() == null) {
            FrontendApplication.showMessage(getWizard(), "Please choose an application server or a kind of application.", JOptionPane.ERROR_MESSAGE);
            return;
        }
        super.actionPerformed(e);
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        console.println();
        // The option names are the entries' toString() texts, the same text the list shows.
        String[] names = new String[integrationList.getModel().getSize()];
        for (int i = 0; i < names.length; i++) {
            names[i] = integrationList.getModel().getElementAt(i).toString();
        }
        // With nothing selected the index is -1, so max(0, …) offers the first entry as the
        // default.
        int index = console.askOption("Which application server or kind of application would you like to profile?",
                names, null, Math.max(0, integrationList.getSelectedIndex()), false, true);
        integrationList.setSelectedIndex(index);
        return true;
    }
}
