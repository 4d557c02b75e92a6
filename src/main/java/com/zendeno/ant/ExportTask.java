package com.zendeno.ant;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * The <i>jpexport</i> ANT task is used for configuring and
 * invoking ZendeNo's <i>jpexport</i> tool.
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr>
 *   <td>Attribute</td>
 *   <td>Description</td>
 *   <td>Required</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">snapshotFile</td>
 *   <td>The snapshot file from which data is exported</td>
 *   <td align="center" valign="top">Yes.</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">sessionId</td>
 *   <td>The session from which data is exported. It is passed to jpexport as the <tt>sessionId</tt> option.</td>
 *   <td align="center" valign="top">No</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">ignoreErrors</td>
 *   <td>Specifies whether or not command-line errors should be ignored. Default is false.</td>
 *   <td align="center" valign="top">No</td>
 * </tr>
 *
 * </table>
 * The following elements can be used as part of the jpexport element:
 * <table border="1" cellpadding="3" cellspacing="0">
 *
 * <tr>
 *   <td>Element</td>
 *   <td>Description</td>
 *   <td>Required</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">view</td>
 *   <td>List of view type (hotspot method, hotspot events etc.) that are part of the
 *       export. You can have multiple views in an export.</td>
 *   <td align="center" valign="top">Yes</td>
 * </tr>
 *
 * </table>
 */
public class ExportTask extends AbstractExportTask {
    /**
     * The session id that limits the scope of the export to data from one session of the application
     * that is being profiled.
     */
    private String sessionId = null;
    /**
     * The snapshot file from which data is exported
     */
    protected File snapshotFile;

    /**
     * Constructor.
     */
    public ExportTask() {
        super();
    }

    /**
     * Sets the snapshot file from which data is exported
     *
     * @param snapshotFile the snapshot file
     */
    public void setSnapshotFile(File snapshotFile) {
        this.snapshotFile = snapshotFile;
    }

    /**
     * Sets the session id that is used to limit the scope of the export to a given profiled application
     * instance.
     *
     * @param sessionId the session id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Called from within the ANT configuration mechanism when ANT parses the
     * configuration XML and encounters a {@code<view>} element nested
     * within the {@code<jpexport>} element.
     *
     * @param view the configured view.
     */
    public void addConfiguredView(View view) {
        view.check();
        // Checked on arrival, so misconfigured views fail while the build file is parsed.
        getExportParts().add(view);
    }

    /**
     * Executes this task.
     *
     * @throws BuildException in case of task specific errors.
     */
    @Override
    public void execute() throws BuildException {
        // Checked here rather than in a setter because Ant may never call the setter;
        // addSnapshotFiles relies on snapshotFile being non-null.
        if (snapshotFile == null) {
            throw new BuildException("property \"snapshotFile\" must be set for task " + getTaskName());
        }
        // Catches a wrong path before the external process starts, with a clearer message than the
        // tool's own.
        if (!snapshotFile.exists()) {
            throw new BuildException("snapshot file " + snapshotFile + " does not exist");
        }
        super.execute();
    }

    /**
     * Just adds the snapshot file to the command line.
     *
     * @param commandLine A command line array constructed so far.
     */
    @Override
    protected void addSnapshotFiles(List<String> commandLine) {
        // Only one snapshot is passed, as a positional argument directly after the executable.
        commandLine.add(snapshotFile.getPath());
    }

    /**
     * Add global command line options to the given list of command line options under construction. This method
     * is a hook method for subclasses that have additional global command line options.
     *
     * @param commandLine the command line in a list of strings (under construction).
     */
    @Override
    protected void addGlobalOptions(List<String> commandLine) {
        super.addGlobalOptions(commandLine);
        // Null means the attribute was never set, so no option is passed at all; an empty string
        // would still be passed as "-sessionId=".
        if (sessionId != null) {
            commandLine.add(getOption("sessionId", sessionId));
        }
    }

    /**
     * Returns the Unix executable name.
     *
     * @return the Unix executable name.
     */
    @Override
    protected String getUnixExecutable() {
        return "jpexport";
    }

    /**
     * Returns the Windows executable name.
     *
     * @return the Windows executable name.
     */
    @Override
    protected String getWindowsExecutable() {
        return "jpexport.exe";
    }

    /**
     * A view part that can be exported.
     */
    public static class View extends ExportPart {
        /**
         * Constructor
         */
        public View() {
            super();
        }

        /**
         * Returns the name of the element type for error reporting.
         *
         * @return the element name view.
         */
        @Override
        protected String getElementName() {
            return "view";
        }
    }
}
