/*
 * Exports a dockable view to an HTML, CSV or XML file that the user picks in a save dialog.
 * export() first copies stored per-format options into the three shared format objects and asks
 * chooseOutputFile() for a file and a format. It then writes the options back and saves the
 * settings. Next, writeFile() branches on the format to writeHtml, writeCsv or writeXml, and these
 * call hooks that subclasses override: writeBody, fillHeaderRow and hasMoreRows, and writeXmlBody.
 * The format objects and lastDirectory are static, so all exporter instances share the format
 * options and the last used directory. exportButton is created in beforeBuild, and the option list
 * and the dialog's accessory panel are created in buildComponents.
 */
package com.zendeno.frontend.ui;

import com.app.ui.html.HtmlRenderable;
import com.app.ui.html.HtmlWriter;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.Labeled;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.ExportConfig;
import com.zendeno.frontend.config.FormatClass;
import com.zendeno.frontend.config.NamedOptionsConfig;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.views.actions.ExportViewAction;
import com.zendeno.frontend.FrontendView;
import com.ui.platform.Platform;
import com.ui.platform.TextUtil;
import com.ui.widgets.FileChooser;
import com.ui.widgets.MessageDialogs;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 A base class for views that can export themselves to html, csv or xml.
 */
public abstract class AbstractGraphExporter<W extends FrontendView> extends DockableView<W>
{
    /**
     * These format instances are static and shared, so their option maps, including the openFile
     * entry, are common to all exporters.
     */
    public static final ExportTarget.HtmlFormat htmlFormat = new ExportTarget.HtmlFormat();
    public static final ExportTarget.CsvFormat csvFormat = new ExportTarget.CsvFormat();
    public static final ExportTarget.XmlFormat xmlFormat = new ExportTarget.XmlFormat();

    /**
     * loadFormatSettings, saveFormatSettings and addFormatOption walk the formats in this order,
     * so addFormatOption lists extensions in this order too.
     */
    public static final ExportTarget.ExportFormat[] formats = new ExportTarget.ExportFormat[]{htmlFormat, csvFormat, xmlFormat};

    /**
     * These suffixes follow a caller-given prefix in loadDimensions and addSizeOptions, so the
     * prefix "graph" gives the key "graphwidth".
     */
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";

    public static final String AGGREGATION_KEY = "aggregation";
    public static final String LIVENESS_KEY = "liveness";
    public static final String THREADGROUP_KEY = "threadgroup";
    public static final String THREAD_KEY = "thread";
    public static final String THREADSTATUS_KEY = "threadstatus";
    public static final String VIEWFILTERS_KEY = "viewfilters";

    
    /**
     * The value range joins the keys of all GroupingMode values with '|', while the classes
     * variant below uses only GroupingMode.getDefaults().
     */
    public static final Descriptor2 aggregationMethodsOption = new Descriptor2(AGGREGATION_KEY, joinWithPipes(GroupingMode.values()),
        "Selects the aggregation level for the export. The default value is methods.");
    public static final Descriptor2 aggregationClassesOption = new Descriptor2(AGGREGATION_KEY, joinWithPipes(GroupingMode.getDefaults()),
        "Selects the aggregation level for the export. The default value is classes.");
    public static final Descriptor2 livenessOption = new Descriptor2(LIVENESS_KEY, joinWithPipes(ObjectScope.values()),
        "Selects the liveness mode for the export, i.e. whether to display live objects, garbage collected objects or both. The default value is live objects.");
    public static final Descriptor2 threadGroupOption = new Descriptor2(THREADGROUP_KEY, "[name of thread group]",
        "Selects the thread group for the export. If you specify thread as well, the thread will only be searched in this thread group, otherwise the entire thread group will be shown.");
    public static final Descriptor2 threadOption = new Descriptor2(THREAD_KEY, "[name of thread]",
        "Selects the thread for the export. By default, the call tree is merged for all threads.");
    public static final Descriptor2 threadStatusOption = new Descriptor2(THREADSTATUS_KEY, joinWithPipes(ThreadStatus2.values()),
        "Selects the thread status for the export. The default value is the runnable state.");
    public static final Descriptor2 viewFiltersOption = new Descriptor2(VIEWFILTERS_KEY, "[comma-separated list]",
        "Sets view filters for the export. If you set view filters, only the specified packages and their sub-packages will be displayed by the exported view.");

    /**
     * These are the string forms of booleans kept in format option maps, and toPropertyValue maps
     * a boolean to one of them.
     */
    protected static final String TRUE_VALUE = "true";
    protected static final String FALSE_VALUE = "false";

    /**
     * This key in each format's option map records whether the written file is opened afterwards;
     * when the key is absent, readers treat it as true.
     */
    private static final String OPEN_FILE_KEY = "openFile";

    /**
     * This is static, so every exporter opens the chooser where the last export was written. It is
     * null until the first dialog, which falls back to the configured export directory.
     */
    private static File lastDirectory;

    private JCheckBox openFileCheckBox;
    private JPanel optionsPanel;
    private ExportViewAction exportButton;
    private List<Descriptor2> options;
    private ExportTarget.ExportFormat defaultFormat;
    /**
     * This is true only while writeFile runs, and its finally block resets it on every path.
     */
    private boolean exporting;

    public static String joinWithPipes(Labeled[] values)
    {
        return joinWithSeparator(values, '|');
    }
    
    public static String joinWithCommas(Labeled[] values)
    {
        return joinWithSeparator(values, ',');
    }

    /**
     * Keys are joined with no leading or trailing separator. For example, keys a, b, c with '|'
     * give "a|b|c", and an empty array gives "".
     */
    private static String joinWithSeparator(Labeled[] values, char separator)
    {
        StringBuffer buffer = new StringBuffer();
        for (Labeled value : values)
        {
            if (buffer.length() > 0)
                buffer.append(separator);
            buffer.append(value.getKey());
        }

        return buffer.toString();
    }

    /**
     * Writes an image into the export directory, under a name made unique from base, and its img tag.
     */
    public static void writeImage(PrintWriter writer, BufferedImage image, String base, File dir)
    {
        // The unique name is derived from base within dir, and the same name is used for both the
        // image file and the tag.
        String name = HtmlWriter.uniqueImageName(base, dir);
        HtmlWriter.writeImage(image, name, dir);
        // The tag carries the image's pixel width and height.
        HtmlWriter.writeImgTag(writer, name, image.getWidth(), image.getHeight(), false);
    }

    public AbstractGraphExporter(ComparisonSettings<W> viewConfig)
    {
        super(viewConfig);
    }

    public AbstractGraphExporter(ComparisonSettings<W> viewConfig, TreeModelHolder<W> modelHolder)
    {
        super(viewConfig, modelHolder);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // to be overridden by subclasses
    //////////////////////////////////////////////////////////////////////////////////////////

    /** The export formats, in the order in which an output file's extension is matched. */
    public static final ExportTarget.ExportFormat[] FORMATS = formats;

    /** Other names of the shared option descriptors (comparison exports). */
    public static final Descriptor2 LIVENESS_DESCRIPTOR = livenessOption;
    /**
     * This is the classes variant, so its value range lists only GroupingMode.getDefaults().
     */
    public static final Descriptor2 AGGREGATION_DESCRIPTOR = aggregationClassesOption;
    public static final Descriptor2 EXPORT_DESCRIPTOR = new Descriptor2("expandbacktraces", "true|false",
        "Expand backtraces in HTML or XML format. The default value is \"false\".");

    /** Values of an option as "a|b|c" (the keys of the values). */
    public static String valueOptions(Labeled[] values)
    {
        return joinWithPipes(values);
    }

    /** A view that exports through another view (e.g. a tab of a section). */
    public interface Delegate
    {
        AbstractGraphExporter<?> getExporter();
    }

    public interface ExportSource<W extends FrontendView>
    {
        AbstractGraphExporter<W> getExport();
    }

    /**
     * Both getters return the single action created in beforeBuild.
     */
    public ExportViewAction getExportButton()
    {
        return exportButton;
    }

    public ExportViewAction getExportAction()
    {
        return exportButton;
    }

    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        // This needs exportButton, which beforeBuild sets.
        exportButton.setEnabled(b);
    }

    /**
     * The view that is shown lends its export to the window's export button.
     */
    @Override
    public void refresh()
    {
        super.refresh();
        // After the base refresh, this view's export action is passed to setUpdatesAction.
        setUpdatesAction(exportButton);
    }

    /**
     Can be used to read settings from the provided Properties object.
     The default implementation does nothing.
     @return true
     */
    public boolean loadFormat(Properties settings, ExportTarget.ExportFormat format)
    {
        // Subclasses may read format-specific settings here. The default accepts them unchanged.
        return true;
    }

    /**
     * Only for HTML, this reads prefix+"width" and prefix+"height", and a missing key parses as
     * "0". A value of 0 or less keeps the default of 800 by 600, so width 1024 with no height
     * gives 1024x600. A non-numeric value prints a message and returns false before any resize.
     * Other formats return true and the size is left alone.
     */
    protected boolean loadDimensions(Properties settings, ExportTarget.ExportFormat format, String prefix)
    {
        if (format == htmlFormat)
        {
            int width;
            try
            {
                width = Integer.parseInt(settings.getProperty(prefix + WIDTH_KEY, "0"));
            }
            catch (NumberFormatException e)
            {
                System.err.println("Invalid value for width");
                return false;
            }

            int height;
            try
            {
                height = Integer.parseInt(settings.getProperty(prefix + HEIGHT_KEY, "0"));
            }
            catch (NumberFormatException e)
            {
                System.err.println("Invalid value for height");
                return false;
            }

            Dimension size = new Dimension(800, 600);
            if (width > 0)
                size.width = width;
            if (height > 0)
                size.height = height;

            // invalidate and validate after setSize lay the view out at its new size.
            setSize(size);
            invalidate();
            validate();
        }

        return true;
    }

    public boolean isExporting()
    {
        return exporting;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // concrete class method
    //////////////////////////////////////////////////////////////////////////////////////////

    public void export()
    {
        // This pulls the persisted per-format options into the shared format objects, so the
        // dialog's checkbox shows the saved openFile state.
        loadFormatSettings();

        ExportTarget exportTarget = chooseOutputFile();
        if (exportTarget == null)
            return;

        // Settings are saved only after the dialog is approved, and they include the openFile
        // value that chooseOutputFile stored.
        saveFormatSettings();

        // repaint all visible components before locking
        JComponent contentPane = (JComponent)getCurrentFrame().getContentPane();
        // paintImmediately draws the pane now instead of queuing a repaint request.
        contentPane.paintImmediately(0, 0, contentPane.getWidth(), contentPane.getHeight());

        showWaitCursor();

        File file = writeFile(exportTarget);
        // The cursor is restored whatever the outcome. A null file means either an error was
        // already shown or a writer returned false.
        hideWaitCursor();
        if (file == null)
            return;

        // When the format has no openFile value, it defaults to true, so the file is opened.
        if (exportTarget.getFormat().getOption(OPEN_FILE_KEY, TRUE_VALUE).equals(TRUE_VALUE))
        {
            try
            {
                // A failure to open the file in the browser is shown in an error dialog and does
                // not propagate.
                Platform.openBrowser(file.toString(), null);
            }
            catch (Platform.BrowserOpenException e)
            {
                FrontendApplication.showMessage(null, e.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void loadFormatSettings()
    {
        for (ExportTarget.ExportFormat format : formats)
        {
            NamedOptionsConfig formatConfig = ApplicationContext.getInstance().getSettings().getOrCreateExportFormat(format.getDisplayName());
            // putAll adds or overwrites entries, so format options missing from the stored config
            // are kept.
            format.getOptions().putAll(formatConfig.getOptions());
        }
    }

    private void saveFormatSettings()
    {
        for (ExportTarget.ExportFormat format : formats)
        {
            NamedOptionsConfig formatConfig = ApplicationContext.getInstance().getSettings().getOrCreateExportFormat(format.getDisplayName());
            // This copies options changed during the dialog back into the config. saveSettings
            // then persists everything once, after the loop.
            formatConfig.getOptions().putAll(format.getOptions());
        }
        ApplicationContext.getInstance().saveSettings();
    }

    /**
     Writes this view to the file of the given target in the target's format.
     @return The file written to, or null if the format is not supported, writing was aborted or the file could not be written
     */
    public File writeFile(ExportTarget target)
    {
        // The flag is set before onExport, so the hook already sees isExporting() as true.
        exporting = true;
        onExport(target.getFormat());

        try
        {
            File file = target.getFile();
            // The file's directory is remembered for the next dialog and also passed to the HTML
            // writers, which place images there.
            lastDirectory = file.getParentFile();

            FileOutputStream out = null;

            try
            {
                out = new FileOutputStream(file);
                // Text is encoded as ISO-8859-1, which matches the encoding that writeXml declares
                // in the prolog.
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "ISO-8859-1"));
                ExportTarget.ExportFormat format = target.getFormat();
                // The chosen format is checked against this view's supportsFormat before branching
                // on its class.
                if (!supportsFormat(format))
                {
                    FrontendApplication.showMessage(getCurrentFrame(), "The format '" + format.getDisplayName() + "' is not supported by this view.", JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                else if (format instanceof ExportTarget.HtmlFormat)
                {
                    // If a writer returns false, the export stops: the stream is closed and null
                    // is returned.
                    if (!writeHtml(writer))
                    {
                        closeStream(out);
                        return null;
                    }
                }
                else if (format instanceof ExportTarget.CsvFormat)
                {
                    if (!writeCsv(writer))
                    {
                        closeStream(out);
                        return null;
                    }
                }
                else if (format instanceof ExportTarget.XmlFormat)
                {
                    if (!writeXml(writer))
                    {
                        closeStream(out);
                        return null;
                    }
                }

                // Flushing pushes buffered characters through the encoder before the underlying
                // stream is closed directly. Without it, that buffered output would be lost.
                writer.flush();
                out.close();
                return file;
            }
            catch (IOException e)
            {
                // An IOException from opening or writing shows an error naming the file, closes
                // the stream if it was opened, and returns null.
                FrontendApplication.showMessage(getCurrentFrame(), "Error while writing " + file.toString(), JOptionPane.ERROR_MESSAGE);
                try
                {
                    if (out != null)
                        out.close();
                }
                catch (IOException ignored)
                {
                }
                return null;
            }
        }
        finally
        {
            // This runs on every path, including the early returns inside the try block.
            exporting = false;
        }
    }

    /**
     * Called before a view is written to a file in the given format.
     */
    protected void onExport(ExportTarget.ExportFormat format)
    {
    }

    /**
     * A close failure is ignored because the export is already being abandoned.
     */
    private void closeStream(FileOutputStream out)
    {
        try
        {
            out.close();
        }
        catch (IOException ignored)
        {
        }
    }

    @Override
    protected void buildComponents()
    {
        super.buildComponents();

        // Each exporter's option list starts with the format option, and subclasses can append
        // more descriptors, for instance through addSizeOptions.
        options = new LinkedList<Descriptor2>();
        addFormatOption(options);

        openFileCheckBox = new JCheckBox("Open exported file");
        optionsPanel = FileChooser.createAccessoryPanel();
    }

    /**
     * The value range lists the file extensions of the supported formats, joined with '|', in the
     * order of the formats array.
     */
    protected void addFormatOption(List<Descriptor2> options)
    {
        StringBuffer valueRange = new StringBuffer();
        for (ExportTarget.ExportFormat format : formats)
        {
            if (supportsFormat(format))
            {
                if (valueRange.length() > 0)
                    valueRange.append('|');
                valueRange.append(format.getFileExtension());
            }
        }

        options.add(new Descriptor2("format", valueRange.toString(),
            "Determines the output format of the exported file. If not present, the export format will be determined from the extension of the output file."));
    }

    /**
     * This adds two descriptors whose keys match those loadDimensions reads, and
     * basicTemplateSuffix is appended to both descriptions.
     */
    protected void addSizeOptions(List<Descriptor2> options, String viewName, String sizePrefix, String basicTemplateSuffix)
    {
        options.add(new Descriptor2(sizePrefix + WIDTH_KEY, "[number of pixels]",
            "Minimum width of the " + viewName + " in pixels. The default value is 800." + basicTemplateSuffix));

        options.add(new Descriptor2(sizePrefix + HEIGHT_KEY, "[number of pixels]",
            "Minimum height of the " + viewName + " in pixels. The default value is 600." + basicTemplateSuffix));
    }

    /**
     * The default supports only HTML. An override also decides which filters the save dialog
     * offers and what the format option lists.
     */
    protected boolean supportsFormat(ExportTarget.ExportFormat format)
    {
        return (format instanceof ExportTarget.HtmlFormat);
    }

    /**
     * This writes the header, then the body, then the footer. If writeBody returns false, the
     * footer is skipped. Both header and body receive lastDirectory, the output file's directory.
     */
    private boolean writeHtml(PrintWriter writer)
    {
        writeHtmlHeader(writer, lastDirectory);
        if (!writeBody(writer, lastDirectory))
            return false;
        writeHtmlFooter(writer);
        return true;
    }

    /**
     * The header row comes from fillHeaderRow. hasMoreRows is then called for rows 0, 1, 2 and so
     * on, each with a fresh list, until it returns false; the list from that last call is not
     * written. With the default hooks, the file holds one empty line.
     */
    private boolean writeCsv(PrintWriter writer)
    {
        List<String> cols = new LinkedList<String>();
        fillHeaderRow(cols);
        writeCsvLine(cols, writer);

        for (int i = 0; ; i++)
        {
            cols = new LinkedList<String>();
            if (!hasMoreRows(i, cols))
                break;

            writeCsvLine(cols, writer);
        }

        return true;
    }

    /**
     * This always returns true, because writeXmlBody cannot signal an abort.
     */
    private boolean writeXml(PrintWriter writer)
    {
        writer.print("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");

        writeXmlBody(writer);

        return true;
    }

    /**
     * The default writes nothing, so the file would hold only the prolog.
     */
    protected void writeXmlBody(PrintWriter writer)
    {

    }

    /**
     * Subclasses add the column titles here; the default leaves the header row empty.
     */
    protected void fillHeaderRow(List<String> header)
    {

    }

    /**
     * Subclasses fill columns for the given row index and return true, or return false once row is
     * past the last row.
     */
    protected boolean hasMoreRows(int row, List<String> columns)
    {
        return false;
    }

    /**
     * Fields that isNumeric accepts are written bare, with GROUPING_SEPARATOR removed when
     * stripsSeparators() is true. Other fields are wrapped in double quotes. Fields are separated
     * by CSV_SEPARATOR, and each line ends with '\n'.
     */
    private void writeCsvLine(List<String> columns, PrintWriter writer)
    {
        for (Iterator<String> i = columns.iterator(); i.hasNext();)
        {
            String field = i.next();
            boolean isNumber = isNumeric(field);
            if (!isNumber)
            {
                writer.print('"');
            }
            else
            {
                if (stripsSeparators())
                    field = removeSeparators(field);
            }
            writer.print(field);
            if (!isNumber)
                writer.print('"');
            if (i.hasNext())
                writer.print(FrontendApplication.CSV_SEPARATOR);
        }

        writer.print('\n');
    }

    /**
     * A subclass returns false here to keep grouping separators in numeric fields.
     */
    protected boolean stripsSeparators()
    {
        return true;
    }

    /**
     * A field without GROUPING_SEPARATOR is returned as is. Otherwise every character except that
     * separator is copied.
     */
    private String removeSeparators(String field)
    {
        if (field.indexOf(FrontendApplication.GROUPING_SEPARATOR) > -1)
        {
            StringBuffer buffer = new StringBuffer();
            for (char c : field.toCharArray())
                if (c != FrontendApplication.GROUPING_SEPARATOR)
                    buffer.append(c);
            return buffer.toString();
        }
        else
        {
            return field;
        }
    }

    /**
     * A field counts as numeric when every character is a digit, '-', '.' or ','. So "1,234.5" and
     * "-" qualify, and so does an empty field, which is then written unquoted.
     */
    private boolean isNumeric(String field)
    {
        for (char c : field.toCharArray())
            if (!Character.isDigit(c) && c != '-' && c != '.' && c != ',')
                return false;

        return true;
    }

    @Override
    protected void beforeBuild()
    {
        super.beforeBuild();
        // This is the only place exportButton is assigned. setEnabled, refresh and both getters
        // rely on it.
        exportButton = new ExportViewAction(this);
    }

    /**
     * The default returns null, and subclasses may supply a title.
     */
    public String getExportTitle()
    {
        return null;
    }

    public List<Descriptor2> getOptions()
    {
        return options;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Internal methods
    //////////////////////////////////////////////////////////////////////////////////////////

    private ExportTarget chooseOutputFile()
    {
        // This shows a save dialog whose filters are the supported formats. It returns the chosen
        // file paired with the selected filter's format, or null if the user cancels or declines
        // to overwrite. On approval it also stores the export directory preset, the format class
        // and the openFile checkbox state.
        ProfilerSettings globalSettings = ApplicationContext.getInstance().getSettings();
        final FormatClass formatClass = globalSettings.getLastExportFormatClass();
        ExportConfig directoryPresets = globalSettings.getDirectoryPresets();
        if (lastDirectory == null)
            lastDirectory = new File(directoryPresets.getExport());
        final FileChooser chooser = new FileChooser(lastDirectory);
        chooser.setAcceptAllFileFilterUsed(false);
        // When the user switches filters, a file name with that format's extension is suggested
        // and the options panel is rebuilt. invokeLater runs this after the current event has been
        // handled.
        chooser.addPropertyChangeListener(FileChooser.FILE_FILTER_CHANGED_PROPERTY, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                final File suggested = suggestFile(chooser);
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        chooser.setSelectedFile(suggested);
                        updateOptionsPanel(optionsPanel, (ExportTarget.ExportFormat)chooser.getFileFilter());
                        chooser.revalidate();
                        optionsPanel.revalidate();
                        optionsPanel.repaint();
                    }
                });
            }
        });
        // The first suggestion uses whatever filter the chooser has selected at this point.
        chooser.setSelectedFile(suggestFile(chooser));

        // Filters are added in the order CSV, XML, HTML. A default format is taken from the
        // remembered format class only if this view kept none from an earlier export. With the
        // CSV-or-XML class and both formats supported, CSV is chosen because it is checked first.
        if (supportsFormat(csvFormat))
        {
            chooser.addChoosableFileFilter(csvFormat);
            if (defaultFormat == null && formatClass == FormatClass.FORMAT_CLASS_CVS_OR_XML)
                defaultFormat = csvFormat;
        }
        if (supportsFormat(xmlFormat))
        {
            chooser.addChoosableFileFilter(xmlFormat);
            if (defaultFormat == null && formatClass == FormatClass.FORMAT_CLASS_CVS_OR_XML)
                defaultFormat = xmlFormat;
        }
        if (supportsFormat(htmlFormat))
        {
            chooser.addChoosableFileFilter(htmlFormat);
            if (defaultFormat == null && formatClass == FormatClass.FORMAT_CLASS_HTML)
                defaultFormat = htmlFormat;
        }
        // Without a default, the chooser keeps the filter it selected on its own.
        if (defaultFormat != null)
            chooser.setFileFilter(defaultFormat);

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle("Choose output file and format");
        // With a null default this returns at once, leaving the panel as it was last built.
        updateOptionsPanel(optionsPanel, defaultFormat);
        chooser.setAccessoryPanel(optionsPanel);
        int choice = chooser.showSaveDialog(this);

        chooser.setAccessoryPanel(null);
        if (choice == JFileChooser.APPROVE_OPTION)
        {
            File selectedFile = chooser.getSelectedFile();
            // An existing file is overwritten only when askOption2 returns 0; any other answer
            // returns null.
            if (!selectedFile.exists() ||
                FrontendApplication.askOption2(getCurrentFrame(), "File already exists. Do you want to overwrite\n" + selectedFile + "?", MessageDialogs.OPTIONS, 3) == 0)
            {
                // The format comes from the selected filter, not from the extension the user
                // typed. It is kept as this view's default for its next dialog.
                defaultFormat = (ExportTarget.ExportFormat)chooser.getFileFilter();
                ExportTarget exportTarget = new ExportTarget(selectedFile, defaultFormat);
                directoryPresets.setExport(lastDirectory.getPath());
                globalSettings.setLastExportFormatClass(defaultFormat.getFormatClass());
                ApplicationContext.getInstance().saveSettings();
                // This records the checkbox state in the format's options, and export() persists
                // it through saveFormatSettings.
                storeOpenFileSetting(defaultFormat);
                return exportTarget;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * A null format leaves the panel untouched. Otherwise the panel is cleared and holds only the
     * checkbox, which is selected from the format's openFile option (true when absent). Subclasses
     * can override this to add more controls.
     */
    protected void updateOptionsPanel(JPanel optionsPanel, ExportTarget.ExportFormat format)
    {
        if (format  == null)
            return;

        optionsPanel.removeAll();

        optionsPanel.add(openFileCheckBox);
        openFileCheckBox.setSelected(format.getOption(OPEN_FILE_KEY, TRUE_VALUE).equals(TRUE_VALUE));
    }

    protected JCheckBox getOpenFileCheckBox()
    {
        return openFileCheckBox;
    }

    protected void storeOpenFileSetting(ExportTarget.ExportFormat format)
    {
        // The value is stored as "true" or "false" under the openFile key.
        format.getOptions().put(OPEN_FILE_KEY, toPropertyValue(openFileCheckBox.isSelected()));
    }

    protected String toPropertyValue(boolean b)
    {
        return b ? TRUE_VALUE : FALSE_VALUE;
    }

    /**
     * The base name is getExportName with spaces turned into underscores and "_-_" collapsed to
     * "_". Then _2, _3 and so on are appended until no such file exists in the chooser's current
     * directory. For example, "Call Tree - Hot" becomes "Call_Tree_Hot.e", or "Call_Tree_Hot_2.e"
     * if that name is taken, where e is the primary extension. With no filter, the name ends in a
     * bare ".".
     */
    private File suggestFile(JFileChooser fileChooser)
    {
        File currentDir = fileChooser.getCurrentDirectory();
        ExportTarget.ExportFormat format = (ExportTarget.ExportFormat)fileChooser.getFileFilter();
        String extension = format == null ? "" : format.getPrimaryExtension();

        String basis = getExportName().replace(' ', '_');
        basis = TextUtil.replaceAll(basis, "_-_", "_");

        File result;

        int i = 1;
        do
        {
            result = new File(currentDir, basis + (i == 1 ? "" : "_" + i) + "." + extension);
            i++;
        }
        while (result.exists());

        return result;
    }

    /** The name of this view in exports (file names, HTML titles); see getExportName(). */
    public String getExportViewName()
    {
        return getExportName();
    }

    protected String getExportName()
    {
        // The default uses the component's name.
        return getName();
    }

    /**
     * The title appears in both the title element and an h2 heading. The model writes its state
     * rows into the table, and a blank spacer row separates them from the info rows when there are
     * any.
     */
    private void writeHtmlHeader(PrintWriter writer, File targetDir)
    {
        String title = getExportName();

        writer.print("<html>\n");
        writer.print("<head>\n");
        writer.print("<title>");
        writer.print(title);
        writer.print("</title>\n");
        writer.print("<style>body, td, th, p, ul, ol, div {font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 10pt;}</style>");
        writer.print("</head>\n");
        writer.print("<body>\n");

        writer.print("<h2>");
        writer.print(title);
        writer.print("</h2>\n");

        writer.print("<table border=\"0\">\n");
        getModel().writeState(writer);

        ArrayList<ToolItem> items = new ArrayList<ToolItem>();
        addInfoRows(items);
        if (items.size() > 0)
            writer.print("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>\n");

        for (ToolItem item : items)
            writeInfoRow(writer, item, targetDir);
        writer.print("</table>\n");
        writer.print("\n<hr size=\"1\"/><br />\n");
    }

    /**
     * Subclasses write the view's content here. Returning false aborts the export and skips the
     * footer.
     */
    protected abstract boolean writeBody(PrintWriter writer, File targetDir);

    /**
     * Subclasses add rows for the header table; the default adds none.
     */
    protected void addInfoRows(List<ToolItem> infoRows)
    {
    }

    /**
     * Items with a null label are skipped. An icon that implements HtmlRenderable writes its own
     * markup, given targetDir, ahead of the description.
     */
    public static void writeInfoRow(PrintWriter writer, ToolItem item, File targetDir)
    {
        if (item.getLabel() != null)
        {
            writer.print("<td><b>");
            writer.print(item.getLabel());
            writer.print(":&nbsp;</b></td> ");

            writer.print("<td>");
            Icon icon = item.getIcon();
            if (icon instanceof HtmlRenderable)
                ((HtmlRenderable)icon).writeHtml(writer, targetDir);
            writer.print(item.getDescription());
            writer.print("</td></tr>\n");
        }
    }

    private void writeHtmlFooter(PrintWriter writer)
    {
        // This closes the body and html elements that writeHtmlHeader opened.
        writer.print("</body>\n");
        writer.print("</html>\n");
    }
}
