/*
 * Edits the intercepted methods and the ignore-recursive-calls flag of a MethodInvocationTrigger.
 * On load it first asks a connected session to request its classes, then fills the method chooser
 * and the check box from the trigger. storeData copies both back. The wizard's trigger must be a
 * MethodInvocationTrigger for the cast in getSettings to succeed.
 */
package com.zendeno.frontend.trigger2;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.trigger.methods.TriggerMethodChooser;
import com.zendeno.frontend.trigger.TriggerWizard;
import com.zendeno.frontend.trigger.impl.MethodInvocationTrigger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The wizard page for specifying the intercepted methods
 */
public class InterceptedMethodsPage extends WizardPage {
    private static final String pageName = InterceptedMethodsPage.class.getName();

    private TriggerMethodChooser methodList;
    private JCheckBox ignoreRecursiveBox;

    public InterceptedMethodsPage(TriggerWizard wizard) {
        super(wizard, pageName);
    }

    @Override
    protected String getHelpText() {
        return "Specify the intercepted methods";
    }

    @Override
    public String getPhaseTitle() {
        return "Specify methods";
    }

    @Override
    public void loadData() {
        super.loadData();
        SessionWindow session = getWizard().getSession();
        // Without a session window, or when its controller is not connected, no classes are
        // requested and the page shows only the stored settings.
        if (session != null) {
            FrontendSessionController controller = session.getController();
            if (controller.isConnected()) controller.requestClasses();
        }

        MethodInvocationTrigger settings = getSettings();
        methodList.setItems(settings.getMethods());
        ignoreRecursiveBox.setSelected(settings.isIgnoreRecursiveCalls());
    }

    @Override
    protected void storeData() {
        MethodInvocationTrigger settings = getSettings();
        settings.setMethods(methodList.getItems());
        settings.setIgnoreRecursiveCalls(ignoreRecursiveBox.isSelected());
    }

    private MethodInvocationTrigger getSettings() {
        // The cast throws ClassCastException if the wizard holds a trigger of another type.
        return (MethodInvocationTrigger) getWizard().getTrigger();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        methodList = new TriggerMethodChooser(getWizard());
        ignoreRecursiveBox = new JCheckBox("Ignore recursive calls");
    }

    @Override
    protected JPanel createContent() {
        // The label takes a normal row, the method list grows to fill the remaining height, and
        // the check box sits below it.
        JPanel content = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]rel[grow][]"));
        content.add(new JLabel("Intercepted methods:"));
        content.add(methodList, "grow");
        content.add(ignoreRecursiveBox);
        return content;
    }

    @Override
    protected boolean isOptional() {
        return false;
    }
}
