package com.zendeno.frontend.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.A.A.B.chooser.NameUtils;
import com.zendeno.frontend.TestHome;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A session is created as the New Session action does, edited, saved in the settings file and
 * found again by a new start of the front end.
 */
class SessionPersistenceTest {
    @BeforeAll
    static void home() {
        // The settings file is then written and read in the test home.
        TestHome.init();
    }

    private static ProfilingSession createSession(List<ProfilingSession> sessions) {
        ProfilingSession session = new ProfilingSession();
        // The name is made unique against the given list only; the new session isn't added to it
        // here.
        NameUtils.ensureUniqueName(session, sessions);
        session.setDefaults();
        return session;
    }

    @Test
    void aSavedSessionIsFoundAgainAfterARestart() throws Exception {
        ApplicationContext context = ApplicationContext.getInstance();
        List<ProfilingSession> sessions = context.getSessions();
        ProfilingSession session = createSession(sessions);
        // Added and saved before the edits, as the New Session action does, so the second save has
        // to write the changes.
        sessions.add(session);
        context.save();

        // edited later in the session settings and saved again
        session.setName("Order service");
        session.setType(SessionType.LOCAL);
        session.setMainClass("shop.OrderService");
        session.setVmArguments("-Xmx256m");
        context.save();

        assertTrue(TestHome.configFile().isFile());
        // A JVM of its own reads the settings from the file, not from this JVM's context.
        TestHome.Result result = TestHome.runJava(PrintSession.class.getName(), session.getId());
        assertEquals(0, result.exitCode, result.err);
        assertEquals("Order service|" + SessionType.LOCAL + "|shop.OrderService|-Xmx256m", result.out.trim());
    }

    @Test
    void newSessionsGetDistinctNamesAndIds() {
        ApplicationContext context = ApplicationContext.getInstance();
        List<ProfilingSession> sessions = context.getSessions();
        ProfilingSession first = createSession(sessions);
        sessions.add(first);
        // The second is made after the first is in the list, so its name must differ from it.
        ProfilingSession second = createSession(sessions);
        sessions.add(second);
        assertNotEquals(first.getName(), second.getName());
        assertNotEquals(first.getId(), second.getId());
        // Both removed again so the other tests see the list as it was.
        sessions.remove(first);
        sessions.remove(second);
    }

    @Test
    void aFileThatIsNoSettingsFileIsRefused() throws IOException {
        File file = new File(TestHome.init(), "not-a-config.xml");
        FileWriter writer = new FileWriter(file);
        // A well-formed XML file, but no settings file, which load must refuse with an
        // IOException.
        writer.write("<sessions/>");
        writer.close();
        assertThrows(IOException.class, () -> ApplicationContext.load(file));
    }
}
