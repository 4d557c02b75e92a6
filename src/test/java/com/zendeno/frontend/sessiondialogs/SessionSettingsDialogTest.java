package com.zendeno.frontend.sessiondialogs;

import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.addFilter;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.editInStartCenter;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.inRow;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.press;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.pressLater;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.type;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.core.comm.message.RecordingType;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.filters.FilterMode;
import com.zendeno.frontend.session.settings.SessionPanel;
import com.zendeno.frontend.sessionpanels.SessionListPanel;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.ProfilingTemplate;
import com.zendeno.frontend.views.LiveSession;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * A user edits a saved session from the start center: class path, main class, VM, a filter and
 * the kind of method call recording, confirms, and finds the settings kept in the settings file;
 * then copies the session in the start center's session list and finds them in the copy.
 */
class SessionSettingsDialogTest {

    @Test
    void theEditedSettingsAreKeptInTheSession() throws Exception {
        SwingSteps.startProgram();
        ApplicationContext context = ApplicationContext.getInstance();
        JavaVmConfig jvm = SwingSteps.thisJvm();
        ProfilingSession session = new ProfilingSession();
        session.setName("Settings job");
        session.setDefaults();
        context.getSessions().add(session);
        context.save();
        String classes = new File(TestHome.init(), "app/classes").getPath();

        Window dialog = editInStartCenter(session);

        type(dialog, "Main class or executable JAR:", "com.example.Main");
        type(dialog, "VM arguments:", "-Xmx256m");
        JComboBox vms = inRow(dialog, "Java VM:", JComboBox.class);
        edt(() -> vms.setSelectedItem(jvm));
        SessionPanel applicationPage = find(dialog, SessionPanel.class);
        edt(() -> applicationPage.getClassPathSelector().setClassPath(Collections.singletonList(classes)));

        press(dialog, "Filter");
        addFilter(dialog, "Add exclusive filter", "com.example.generated");

        press(dialog, "Profiling");
        pressLater(dialog, "Customize Profiling Settings");
        Window profiling = window("Profiling Settings");
        press(profiling, "Sampling");
        pressLater(profiling, "OK");
        SwingSteps.waitUntilClosed(profiling);

        pressLater(dialog, "OK");
        SwingSteps.waitUntilClosed(dialog);

        ProfilingSession saved = ApplicationContext.load(TestHome.configFile()).findSessionById(session.getId());
        assertNotNull(saved, "the session is in the settings file");
        for (ProfilingSession kept : new ProfilingSession[] {session, saved}) {
            assertEquals("com.example.Main", kept.getMainClass());
            assertEquals("-Xmx256m", kept.getVmArguments());
            assertEquals(Collections.singletonList(classes), kept.getClassPath());
            assertEquals(jvm.getId(), kept.getJvmId());
            assertEquals(RecordingType.SAMPLING, kept.getSettings().getInstrumentationType());
            List<Filter> filters = kept.getFilters().getFilters();
            Filter added = filters.get(filters.size() - 1);
            assertEquals("com.example.generated", added.getPattern());
            assertEquals(FilterMode.EXCLUSIVE, added.getMode());
        }

        Window startCenter = window("ZendeNo Start Center");
        SessionListPanel sessions = find(startCenter, SessionListPanel.class);
        JButton copy = find(sessions, JButton.class, b -> String.valueOf(b.getToolTipText()).startsWith("Copy the selected session"));
        assertTrue(edt(copy::isEnabled));
        edt(() -> copy.doClick());
        ProfilingSession copied = edt(sessions::getSelectedSession);
        assertEquals("Copy of Settings job", copied.getName());
        assertNotEquals(session.getId(), copied.getId());
        ProfilingSession savedCopy = ApplicationContext.load(TestHome.configFile()).findSessionById(copied.getId());
        assertNotNull(savedCopy, "the copy is in the settings file");
        for (ProfilingSession kept : new ProfilingSession[] {copied, savedCopy}) {
            assertEquals("com.example.Main", kept.getMainClass());
            assertEquals("-Xmx256m", kept.getVmArguments());
            assertEquals(Collections.singletonList(classes), kept.getClassPath());
            assertEquals(jvm.getId(), kept.getJvmId());
        }
    }

    @Test
    void aTemplateSavedUnderANewNameIsInTheSettingsFile() throws Exception {
        SwingSteps.startProgram();
        ApplicationContext context = ApplicationContext.getInstance();
        ProfilingSession session = new ProfilingSession();
        session.setName("Template job");
        session.setDefaults();
        context.getSessions().add(session);
        context.save();

        Window dialog = editInStartCenter(session);
        press(dialog, "Profiling");
        pressLater(dialog, "Save As Template");
        Window chooser = window("Save Profiling Setting Template");
        JTextField name = inRow(chooser, "Save as:", JTextField.class);
        edt(() -> {
            name.setText("Saved template");
            name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
        });
        JButton save = SwingSteps.button(chooser, JButton.class, "Save");
        LiveSession.waitFor(save::isEnabled, 5000, "Save enabled");
        edt(() -> save.doClick());
        SwingSteps.waitUntilClosed(chooser);
        edt(() -> { });

        boolean saved = false;
        for (ProfilingTemplate template : ApplicationContext.load(TestHome.configFile()).getUserTemplates()) {
            saved |= "Saved template".equals(template.getName());
        }
        assertTrue(saved, "the new template is in the settings file");

        pressLater(dialog, "Cancel");
        SwingSteps.waitUntilClosed(dialog);
    }

    /**
     * The user ticks line numbers in the customized profiling settings, confirms them there and
     * then cancels the session settings: the session keeps its former settings and template.
     */
    @Test
    void cancelDropsTheCustomizedProfilingSettings() throws Exception {
        SwingSteps.startProgram();
        ProfilingSession session = SwingSteps.savedSession("Cancelled job");
        String templateId = session.getTemplateId();
        boolean lineNumbers = session.getSettings().isSkipNativeFrames();

        Window dialog = editInStartCenter(session);
        press(dialog, "Profiling");
        pressLater(dialog, "Customize Profiling Settings");
        Window profiling = window("Profiling Settings");
        press(profiling, "Record line numbers and show them in the call tree");
        pressLater(profiling, "OK");
        SwingSteps.waitUntilClosed(profiling);
        assertEquals(!lineNumbers, edt(() -> session.getSettings().isSkipNativeFrames()));

        pressLater(dialog, "Cancel");
        SwingSteps.waitUntilClosed(dialog);
        assertEquals(lineNumbers, session.getSettings().isSkipNativeFrames());
        assertEquals(templateId, session.getTemplateId());
    }
}
