package com.zendeno.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.FileSet;

/**
 * The <i>jpcompare</i> ANT task is used for configuring and
 * invoking ZendeNo's <i>jpcompare</i>
 * tool. All attributes to the jpcompare element are boolean. All attribute defaults to false.
 * <table border="1" cellpadding="3" cellspacing="0">
 *
 * <tr>
 *   <td>Attribute</td>
 *   <td>Description</td>
 *   <td>Required</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">sortByTime</td>
 *   <td>Sort the exported data by time in a separate table per snapshot. If this option is off,
 *       then the data from different snapshots will be merged into a single table.</td>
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
 *
 * The following elements can be used as part of the jpcompare element:
 * <table border="1" cellpadding="3" cellspacing="0">
 *
 * <tr>
 *   <td>Element</td>
 *   <td>Description</td>
 *   <td>Required</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">comparison</td>
 *   <td>List of comparison type (hotspot method, hotspot events etc.) that are part of the export. You can have multiple
 *       comparisons in an export.</td>
 *   <td align="center" valign="top">Yes</td>
 * </tr>
 *
 * <tr>
 *   <td valign="top">fileset</td>
 *   <td>The nested {@code<fileset>} element is used to specify the snapshot files that will be used for the comparison. Multiple
 *       {@code <fileset>} elements can be nested.</td>
 *   <td align="center" valign="top">At least one {@code<fileset>} element is required for the {@code<jpcompare>} task
 *   to work properly.</td>
 * </tr>
 * </table>
 */
public class CompareTask extends AbstractExportTask {
    /**
     * If true, then the comparison data will be split by snapshot.
     */
    private boolean sortByTime = false;

    /**
     * A list of filesets containing snapshot files.
     */
    protected List<FileSet> fileSets = new ArrayList<FileSet>();

    /**
     * A list of snapshot files that will be passed to the jpcompare program. These are collected from the nested
     * fileset elements.
     */
    protected List<File> snapshotFiles = new ArrayList<File>();

    /**
     * Constructor.
     */
    public CompareTask() {
        super();
    }

    /**
     * Adds a fileset file specification to the list of files used for the comparison. This method is
     * called by ANT at configuration time.
     *
     * @param fileSet the fileset with the snapshot file definition.
     */
    public void addFileset(FileSet fileSet) {
        fileSets.add(fileSet);
    }

    /**
     * Set the <i>sortByTime</i> option. If true, then the comparison data will be split by snapshot.
     *
     * @param sortByTime if the comparison data should be split by snapshot.
     */
    public void setSortByTime(boolean sortByTime) {
        this.sortByTime = sortByTime;
    }

    /**
     * Called by ANT at configuration time for the {@code <comparison>} nested element.
     *
     * @param comparison then comparison specification from the {@code<comparison>} element.
     */
    public void addConfiguredComparison(Comparison comparison) {
        comparison.check();
        // Validated at configuration time, so a bad comparison element fails before any snapshot
        // scanning.
        getExportParts().add(comparison);
    }

    /**
     * Executes this task.
     *
     * @throws BuildException in case of task specific errors.
     */
    @Override
    public void execute() throws BuildException {
        // resolve the fileset files
        for (FileSet fileSet : fileSets) {
            // Filesets are resolved only at execute time, so patterns see files produced earlier
            // in the build.
            DirectoryScanner scanner = fileSet.getDirectoryScanner(getProject());
            for (String includeFile : scanner.getIncludedFiles()) {
                File file = new File(fileSet.getDir(getProject()), includeFile);
                // The scanner reports only files that exist; this check guards against files
                // removed between scanning and use.
                if (!file.exists()) {
                    throw new BuildException("snapshot file " + file + " does not exist");
                }
                // The list is never cleared, so if the same task instance runs a second time, the
                // files are collected twice.
                snapshotFiles.add(file);
            }
        }
        // Checked before super.execute(), so the tool is never started with an empty list file.
        if (snapshotFiles.isEmpty()) {
            throw new BuildException("You have to add snapshot files to the task " + getTaskName());
        }
        super.execute();
    }

    /**
     * Writes the fileset files to a temporary file and adds that file to the command line
     * with the <i>-listFile</i> option.
     *
     * @param commandLine A command line array constructed so far.
     */
    @Override
    protected void addSnapshotFiles(List<String> commandLine) {
        try {
            // The paths go into a list file instead of the command line, so a large number of
            // snapshots cannot exceed command-line length limits.
            File tempFile = File.createTempFile("zendeno_compare", null);
            // The file lives until the JVM exits; the external tool runs synchronously before that
            // happens.
            tempFile.deleteOnExit();
            PrintWriter pw = new PrintWriter(new FileOutputStream(tempFile));
            for (File snapshotFile : snapshotFiles) {
                // One path per line; a path that contains a line break would be split into two
                // entries.
                pw.println(snapshotFile.getPath());
            }
            pw.close();
            // The option is built by hand, so the path is passed exactly as given, without
            // quoting.
            commandLine.add("-listFile=" + tempFile.getPath());
        } catch (IOException e) {
            throw new BuildException("Could not write temporary file: " + e.getMessage());
        }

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
        // The key is lowercase "sortbytime" although the Ant attribute is sortByTime; this
        // spelling is what the tool receives.
        commandLine.add(getOption("sortbytime", sortByTime));
    }

    /**
     * Returns the Unix executable name.
     *
     * @return the Unix executable name.
     */
    @Override
    protected String getUnixExecutable() {
        return "jpcompare";
    }

    /**
     * Returns the Windows executable name.
     *
     * @return the Windows executable name.
     */
    @Override
    protected String getWindowsExecutable() {
        return "jpcompare.exe";
    }

    /**
     * A comparison part that can be exported.
     */
    public static class Comparison extends ExportPart {
        /**
         * Constructor.
         */
        public Comparison() {
            super();
        }

        /**
         * Returns the name of the element type for error reporting.
         *
         * @return the element name <i>comparison</i>.
         */
        @Override
        protected String getElementName() {
            return "comparison";
        }
    }
}
