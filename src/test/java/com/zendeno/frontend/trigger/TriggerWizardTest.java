package com.zendeno.frontend.trigger;

import static com.zendeno.frontend.sessiondialogs.SwingSteps.answerMessage;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.editInStartCenter;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.inRow;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.later;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.press;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.pressLater;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.savedSession;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.waitUntilClosed;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.commands.PrintMessageCommand;
import com.zendeno.frontend.commands.StartMonitorRecordingCommand;
import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.trigger.action.ActionsTablePage;
import com.zendeno.frontend.trigger.impl.JvmStartTrigger;
import com.zendeno.frontend.trigger2.DescriptionPage;
import com.zendeno.frontend.trigger2.FinishPage;
import com.zendeno.frontend.trigger3.OutputTarget;
import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerType;
import com.veltelin.wizard.phase.PhaseTree;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * A user defines a JVM start trigger that prints two messages in the trigger wizard of the session
 * settings (the second one is refused until its message is typed), lets the messages go to a file
 * and keeps the settings; the agent reads the session's triggers from the settings file and runs
 * the trigger. A changed monitor threshold of a trigger opened again makes cancel ask before the
 * changes are dropped.
 */
class TriggerWizardTest {

    private static void selectInTree(JTree tree, String label) throws Exception {
        edt(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (label.equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
                    tree.setSelectionRow(row);
                    return;
                }
            }
            throw new AssertionError("no " + label);
        });
    }

    @Test
    void aTriggerDefinedInTheWizardIsKeptAndRunByTheAgent() throws Exception {
        SwingSteps.startProgram();
        ProfilingSession session = savedSession("Trigger job");
        File log = new File(TestHome.init(), "trigger-job.log");
        Window dialog = editInStartCenter(session);
        press(dialog, "Triggers");

        TriggerHost triggers = find(dialog, TriggerHost.class);
        later(() -> triggers.getAddButton().doClick());
        Window wizard = window("Create Trigger");
        JComboBox types = find(wizard, JComboBox.class);
        edt(() -> types.setSelectedItem(TriggerType.JVM_START));
        pressLater(wizard, "Next");

        ActionsTablePage actions = find(wizard, ActionsTablePage.class);
        for (String text : new String[] {"started by a trigger", ""}) {
            later(() -> actions.getAddButton().doClick());
            Window chooser = window("Choose an Action");
            selectInTree(find(chooser, JTree.class), "Print message");
            pressLater(chooser, "OK");
            waitUntilClosed(chooser);
            JTextComponent message = inRow(wizard, "Message:", JTextComponent.class);
            edt(() -> message.setText(text));
        }
        // the steps are listed by their titles
        PhaseTree steps = find(wizard, PhaseTree.class);
        String stepList = edt(() -> {
            StringBuilder b = new StringBuilder();
            for (int row = 0; row < steps.getRowCount(); row++) {
                b.append(steps.getPathForRow(row).getLastPathComponent()).append('|');
            }
            return b.toString();
        });
        assertTrue(stepList.contains(". Actions|") && stepList.contains(". Description|") && !stepList.contains("com."), stepList);
        pressLater(wizard, "Next");
        answerMessage();
        JTextComponent message = inRow(wizard, "Message:", JTextComponent.class);
        edt(() -> message.setText("and a second action"));
        pressLater(wizard, "Next");
        find(wizard, DescriptionPage.class);
        // Finish checks all pages and goes on to the last one
        pressLater(wizard, "Finish");
        find(wizard, FinishPage.class);
        pressLater(wizard, "OK");
        waitUntilClosed(wizard);

        JTabbedPane pages = find(dialog, JTabbedPane.class, p -> p.indexOfTab("Output") >= 0);
        edt(() -> pages.setSelectedIndex(pages.indexOfTab("Output")));
        press(dialog, OutputTarget.FILE.toString());
        JTextComponent file = inRow(dialog, OutputTarget.FILE.toString(), JTextComponent.class);
        edt(() -> file.setText(log.getPath()));
        pressLater(dialog, "OK");
        waitUntilClosed(dialog);

        List<Trigger> kept = ApplicationContext.load(TestHome.configFile()).findSessionById(session.getId()).getTriggers().getTriggers();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0) instanceof JvmStartTrigger);
        assertEquals(2, kept.get(0).getActions().size());
        assertEquals("started by a trigger", ((PrintMessageCommand) kept.get(0).getActions().get(0)).getMessage());
        assertEquals("and a second action", ((PrintMessageCommand) kept.get(0).getActions().get(1)).getMessage());
        assertEquals(OutputTarget.FILE, session.getTriggers().getLogTarget());

        // The agent is handed the session id and the settings file by the native library; here
        // the test hands them over.
        Method readConfig = TriggerManager.class.getDeclaredMethod("readConfig", int.class, String.class, String.class);
        readConfig.setAccessible(true);
        readConfig.invoke(null, Integer.parseInt(session.getId()), TestHome.configFile().getPath(), null);
        for (int i = 0; i < 100 && !(log.exists() && Files.readAllLines(log.toPath()).contains("started by a trigger")); i++) {
            Thread.sleep(50);
        }
        assertTrue(log.exists() && Files.readAllLines(log.toPath()).contains("started by a trigger"), "the agent ran the trigger");
    }

    @Test
    void aChangedMonitorThresholdCountsAsAChangeOfTheTrigger() throws Exception {
        SwingSteps.startProgram();
        ProfilingSession session = savedSession("Monitor thresholds");
        Trigger trigger = TriggerType.JVM_START.createTrigger();
        trigger.getActions().add(new StartMonitorRecordingCommand());
        session.getTriggers().getTriggers().add(trigger);
        ApplicationContext.getInstance().save();
        Window dialog = editInStartCenter(session);
        press(dialog, "Triggers");

        TriggerHost triggers = find(dialog, TriggerHost.class);
        JList<?> list = find(triggers, JList.class);
        edt(() -> list.setSelectedIndex(0));
        assertTrue(edt(() -> triggers.getEditButton().isEnabled()));
        later(() -> triggers.getEditButton().doClick());
        Window wizard = window("Trigger Wizard - JVM startup");
        // editing opens at the actions
        ActionsTablePage actions = find(wizard, ActionsTablePage.class);
        edt(() -> actions.getTable().setRowSelectionInterval(0, 0));
        JSpinner blocking = inRow(wizard, "Monitor blocking threshold:", JSpinner.class);
        edt(() -> blocking.setValue(2000));
        pressLater(wizard, "Next");
        find(wizard, DescriptionPage.class);
        pressLater(wizard, "Finish");
        find(wizard, FinishPage.class);
        // the edited threshold makes cancel ask before the changes are dropped
        pressLater(wizard, "Cancel");
        assertEquals("Discard all changes to this trigger?", answerMessage());
        waitUntilClosed(wizard);
        pressLater(dialog, "Cancel");
        waitUntilClosed(dialog);
    }
}
