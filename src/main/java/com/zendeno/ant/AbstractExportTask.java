package com.zendeno.ant;

import com.zendeno.agent.AgentLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;

/**
 * Ant task common for the {@code <jpexport>}
 * and the {@code <jpcompare>} task.
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr>
 *   <td>Attribute</td>
 *   <td>Description</td>
 *   <td>Required</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">ignoreErrors</td>
 *   <td>Specifies whether or not command-line errors should be ignored. Default is false.</td>
 *   <td align="center" valign="top">No</td>
 * </tr>
 * </table>
 * Parts of the generic export subelement structure:
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr>
 *   <td>Attribute</td>
 *   <td>Description</td>
 *   <td>Required</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">name</td>
 *   <td>The name of the view or comparison type.</td>
 *   <td align="center" valign="top">Yes</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">file</td>
 *   <td>The location of the exported file.</td>
 *   <td align="center" valign="top">Yes</td>
 * </tr>
 * </table>
 *
 * Parts of the generic export option structure:
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr>
 *   <td>Attribute</td>
 *   <td>Description</td>
 *   <td>Required</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">name</td>
 *   <td>The name of the display option.</td>
 *   <td align="center" valign="top">Yes</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">value</td>
 *   <td>The value of the display option.</td>
 *   <td align="center" valign="top">Yes</td>
 * </tr>
 * </table>
 */
public abstract class AbstractExportTask extends Task {
    private File exportExecutable;
    private File baseDir;
    private boolean ignoreErrors = false;
    private List<ExportPart> exportParts = new java.util.ArrayList<ExportPart>();

    /**
     * Constructor.
     */
    public AbstractExportTask() {
        super();
    }

    /**
     * Initializes this task.
     *
     * @throws BuildException in case of task specific errors.
     */
    @Override
    public void init() throws BuildException {
        super.init();
        // Resolved here rather than in the constructor, so that a missing executable fails the
        // build when Ant initializes the task, before any attributes or nested elements are
        // processed.
        baseDir = AgentLocator.getAgentDirectory();

        // if we are run in the IDE, the agent.jar will not be available
        // we can use the dist/bin directory as long as we are run from build.xml
        if (!AgentLocator.isInJar()) {
            // Two levels up from the agent directory, then dist/bin; this only works when the
            // class directory sits two levels below the project root that build.xml runs from.
            baseDir = new File(baseDir.getParentFile().getParentFile(), "dist/bin");
        }

        if (AgentLocator.isWindows()) {
            exportExecutable = new File(baseDir, getWindowsExecutable());
        } else {
            exportExecutable = new File(baseDir, getUnixExecutable());
        }
        // Both subclasses rely on this check, so execute() never has to handle a missing
        // executable.
        if (!exportExecutable.exists()) {
            throw new BuildException("The executable " + exportExecutable + " does not exist");
        }
    }

    /**
     * Returns the Unix executable name.
     *
     * @return the Unix executable name.
     */
    protected abstract String getUnixExecutable();

    /**
     * Returns the Windows executable name.
     *
     * @return the Windows executable name.
     */
    protected abstract String getWindowsExecutable();
    /**
     * Add all snapshot files to the command line that is built up in the list argument. This is a hook method
     * that allows subclasses to configure their own input specification.
     *
     * @param commandLine the command line in a list of strings (under construction).
     */
    protected abstract void addSnapshotFiles(List<String> commandLine);

    /**
     * Specifies whether or not command-line errors should be ignored.
     * Default is false.
     *
     * @param ignoreErrors <code>true</code> to force errors to be ignored.
     */
    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    /**
     * Executes this task.
     *
     * @throws BuildException in case of task specific errors.
     */
    @Override
    public void execute() throws BuildException {
        super.execute();
        // Order matters: createCommandLine calls subclass hooks, so subclasses validate their own
        // input in execute() before calling up to here.
        Execute.runCommand(this, createCommandLine());
    }

    /**
     * Resulting order: [/bin/sh] executable, snapshot input, global options, then for each part
     * its name, its options and its output file, e.g. "/bin/sh jpexport snap.jps
     * -ignoreErrors=false CallTree -expandnodes=true out.html".
     */
    private String[] createCommandLine() throws BuildException {
        List<String> commandLine = new ArrayList<String>();
        if (!AgentLocator.isWindows()) {
            // On Unix the launcher is run through /bin/sh, so it only has to be a shell script and
            // needs no execute permission.
            commandLine.add("/bin/sh");
        }
        commandLine.add(exportExecutable.getPath());
        addSnapshotFiles(commandLine);
        addGlobalOptions(commandLine);
        for (ExportPart exportPart : exportParts) {
            addToCommandLine(exportPart, commandLine);
        }
        return commandLine.toArray(new String[commandLine.size()]);
    }

    /**
     * Add global command line options to the given list of command line options under construction. This method
     * is a hook method for subclasses that have additional global command line options.
     *
     * @param commandLine the command line in a list of strings (under construction).
     */
    protected void addGlobalOptions(List<String> commandLine) {
        // Always emitted, even when false, so the tool receives an explicit value.
        commandLine.add(getOption("ignoreErrors", ignoreErrors));
    }

    /**
     * Create a command line option in the format <i>-optionName=true|false</i>.
     *
     * @param optionName The option name without a - sign.
     * @param value      The option value as a boolean.
     *
     * @return the full option string.
     */
    protected String getOption(String optionName, boolean value) {
        return getOption(optionName, getBooleanArgument(value));
    }

    /**
     * Create a command line option in the format <i>-optionName=value</i>.
     * Automatically prepends a - sign if the given optionName does not start with a minus sign already.
     *
     * @param optionName  The option name.
     * @param optionValue The option value as a string.
     *
     * @return the full option string.
     */
    protected String getOption(String optionName, String optionValue) {
        // A name that already starts with "-" is not doubled: "x" and "-x" both give "-x=v".
        return (optionName.startsWith("-") ? "" : "-") + optionName + "=" + optionValue;
    }

    /**
     * Returns the export parts. This is a synonym for the views.
     *
     * @return the export parts.
     */
    protected List<ExportPart> getExportParts() {
        // Subclasses add their checked parts to this live list; the order of addition is the order
        // on the command line.
        return exportParts;
    }

    /**
     * Name and file come from check(), so neither is null when this runs.
     */
    private void addToCommandLine(ExportPart exportPart, List<String> commandLine) {
        commandLine.add(exportPart.name);
        for (Option option : exportPart.options) {
            commandLine.add(getOption(option.name, option.value));
        }
        commandLine.add(exportPart.file.getPath());
    }

    private String getBooleanArgument(boolean value) {
        return value ? "true" : "false";
    }

    /**
     * Display options for the views and filters.
     */
    public static class Option {
        /**
         * The name of the display option.
         */
        private String name;

        /**
         * The value of the display option.
         */
        private String value;

        /**
         * Sets the name of the display option.
         *
         * @param name the name of the display option.
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Sets the value of the display option.
         *
         * @param value the value of the display option.
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Trims the name in place, so the trimmed name is the one written to the command line; an
         * empty value is accepted, only a null value is rejected.
         */
        private void check() throws BuildException {
            if (name == null) {
                throw new BuildException("The property 'name' of all option elements must be set.");
            }
            name = name.trim();
            if (name.length() == 0) {
                throw new BuildException("The property 'name' of all option elements must not be empty.");
            }
            if (value == null) {
                throw new BuildException("The property 'value' of all option elements must be set.");
            }
        }
    }

    /**
     * A part that can be exported, such as a view of a snapshot (for the {@link ExportTask}) or a comparison
     * (for the {@link CompareTask}).
     */
    public static abstract class ExportPart {
        private String name;
        private File file;
        private List<Option> options = new ArrayList<Option>();

        /**
         * Adds the given option to this export part. This setter is called from Ant at configuration time.
         *
         * @param option the configured option.
         */
        public void addConfiguredOption(Option option) {
            // Checked here because Ant calls addConfigured* only after the nested element is fully
            // configured; an invalid option stops the build at parse time.
            option.check();
            options.add(option);
        }

        /**
         * Sets the name of the export part. This setter is called from Ant at configuration time.
         *
         * @param name the name of the export part.
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Sets the file into which the export part will be exported. This setter is called from Ant at configuration time.
         *
         * @param file the export file location.
         */
        public void setFile(File file) {
            this.file = file;
        }

        /**
         * Check the export part for configuration errors.
         *
         * @throws BuildException if the export part was not correctly configured.
         */
        protected void check() throws BuildException {
            if (name == null) {
                throw new BuildException("The property 'name' of all " + getElementName() + " elements must be set.");
            }
            // Names that are blank after trimming are rejected, and the stored name stays trimmed.
            name = name.trim();
            if (name.length() == 0) {
                throw new BuildException("The property 'name' of all " + getElementName() + " elements must not be empty.");
            }
            if (file == null) {
                throw new BuildException("The property 'file' of all " + getElementName() + " elements must be set.");
            }
        }

        /**
         * For error reporting, returns the name of the element type. The element type is used in error messages to
         * distinguish the different type of elements that can be configured as part of the ANT task.
         *
         * @return this export part's element type.
         */
        protected abstract String getElementName();
    }
}
