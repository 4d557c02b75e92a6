/*
 * Command-line export tool. main parses the arguments into options and a snapshot file, optionally
 * looks up an alternate session for view settings, and starts the frontend on the snapshot.
 * exportViews walks the requested exports. For each one it finds the named section, creates its
 * exporter and checks the options. It then prepares the format and writes the file on the Swing
 * event thread, and quits at the end. A failure prints a message and exits with a non-zero status;
 * when errors are ignored, that export is skipped instead.
 */
package com.zendeno.frontend;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

public class FrontendExportApplication extends AbstractExportCommand
{
    private static final String SESSION_OPTION = "session";

    /**
     * Set by main; updateSession and runExport dereference it, so main must have run before either
     * is called.
     */
    private static FrontendExportApplication instance;

    /**
     * Non-null only when the session option names a known session; updateSession does nothing
     * while it is null.
     */
    private ProfilingSession session;
    private File snapshotFile;

    public static void main(String args[]) {
        instance = new FrontendExportApplication();
        instance.parse(args);
        instance.loadSnapshot();
    }

    public static void updateSession(ProfilingSession session) {
        if (instance.session != null) {
            instance.session.copyViewSettings(session);
        }
    }

    public static void runExport() {
        // Any Throwable from the export is printed and ends the VM with status -1.
        try {
            instance.exportViews();
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(-1);
        }
    }


    public FrontendExportApplication() {
        getOptionDescriptors().add(new Descriptor2(SESSION_OPTION, "[session id]",
                "An alternate session from which the view settings should be taken. The session id can be found " +
                "in the application settings next to the session name. By default, the view settings are taken from " +
                "the session that is embedded inside the snapshot file."));
    }

    @Override
    protected void parseCommandArguments(LinkedList<String> remainingArgs) {
        // The first remaining argument is the snapshot file name; removeFirst throws
        // NoSuchElementException if none remains.
        String name = remainingArgs.removeFirst();
        snapshotFile = checkSnapshotFile(name);
    }

    private void loadSnapshot() {
        String sessionId = getOptions().getProperty(SESSION_OPTION, null);
        // An unknown session id exits with status 1 before any snapshot is loaded.
        if (sessionId != null) {
            session = ApplicationContext.getInstance().findSessionById(sessionId);
            if (session == null) {
                System.err.println("The session with session id " + sessionId + " could not be found.");
                System.exit(1);
            }
        }

        System.out.println("Loading " + snapshotFile);
        FrontendApplication.getInstance().start2(snapshotFile);
    }

    private void exportViews() {
        final SectionPanel sections = FrontendApplication.getInstance().getMainWindow().getMainPanel();

        final boolean ignoreFailures = isIgnoreErrors();
        Iterator<ExportRequest> it = getExports().iterator();
        // One-element array so the anonymous Runnables, which can only capture effectively final
        // locals, can report failure back to this loop.
        boolean[] success = new boolean[1];
        while (it.hasNext()) {
            final ExportRequest request = it.next();
            String name = request.getName();
            System.out.println("Exporting view " + name + " to " + request.getOutputFile());

            final AbstractGraphExporter section = sections.findSectionByName(name);
            // A missing view name ends the run even when failures are ignored.
            if (section == null) {
                System.err.println("The view name \"" + name + "\" is not available.");
                System.exit(-1);
            }

            final ExportTarget target = request.createExporter();
            // A null exporter, like invalid options below, skips this export when failures are
            // ignored and otherwise exits with -1.
            if (target == null) {
                if (ignoreFailures) continue;
                System.exit(-1);
            }

            if (!validateOptions(section.getOptions(), request.getOptions())) {
                if (ignoreFailures) continue;
                System.exit(-1);
            }

            // Reset for each request, since an earlier ignored failure may have left it false.
            success[0] = true;

            // prepare the view for the export format
            try {
                // invokeAndWait runs the format preparation on the Swing event thread and blocks
                // until it finishes; an exception from the wait or the task counts as a failure.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        if (!section.loadFormat(request.getOptions(), target.getFormat())) {
                            System.err.println("Export failed.");
                            success[0] = false;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                success[0] = false;
            }
            flushEventQueue();

            if (!success[0]) {
                if (ignoreFailures) continue;
                System.exit(-1);
            }

            // write the output to the file system
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        if (section.writeFile(target) == null) {
                            System.err.println("Export failed.");
                            success[0] = false;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                success[0] = false;
            }

            // With failures ignored, a failed write just moves on to the next request.
            if (!success[0] && !ignoreFailures) {
                System.exit(-1);
            }
        }
        // Reached only after every request either succeeded or was skipped under ignored failures.
        System.out.println();
        System.out.println("Export completed successfully.");
        quit();
    }

    @Override
    protected void printCommandHelp() {
        System.out.println("Usage: jpexport \"snapshot file\" [global options]");
    }

    @Override
    protected String getCommandName() {
        return "view";
    }

    @Override
    protected FrontendView getOptionsRegistry() {
        return new SessionWindow(true);
    }

    /**
     * Relies on the registry being the SessionWindow that getOptionsRegistry creates; the cast
     * fails for any other FrontendView.
     */
    @Override
    protected void printCommandOptions(FrontendView registry) {
        ((SessionWindow) registry).refreshMainPanel();
    }
}
