/*
 * Pairs an export file with an ExportFormat. Each format is a file-name filter built from its
 * extensions and a description. It also carries a string option map and names its file extension
 * and its FormatClass. HTML, CSV and XML are supplied as ready-made subclasses, and CSV and XML
 * share one FormatClass.
 */
package com.zendeno.frontend.ui;

import com.zendeno.frontend.config.FormatClass;
import com.ui.widgets.FileNameFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A target file together with its export format.
 */
public class ExportTarget
{
    private File file;
    private ExportFormat format;

    public ExportTarget(File file, ExportFormat format)
    {
        this.file = file;
        this.format = format;
    }

    public File getFile()
    {
        return file;
    }

    public ExportFormat getFormat()
    {
        return format;
    }

    @Override
    public String toString()
    {
        // Both the file and the format must be non-null, since their methods are called here.
        return "file: " + file.getPath() + ", " + "format: " + format.toString();
    }

    /**
     * An export format.
     */
    public static abstract class ExportFormat extends FileNameFilter
    {
        /**
         * Each format instance has its own map, and getOptions returns it directly, so callers
         * change the options in place.
         */
        private Map<String,String> options = new HashMap<String, String>();

        protected ExportFormat(String[] extensions, String description)
        {
            super(extensions, description);
        }

        protected ExportFormat(String extension, String description)
        {
            super(new String[] {extension}, description);
        }

        /**
         * Return the "main" file extension for this format, which is the first declared extension.
         */
        public String getPrimaryExtension()
        {
            return getExtensions()[0];
        }

        /**
         * Returns the options for this format.
         */
        public Map<String, String> getOptions()
        {
            return options;
        }

        /**
         * A missing option, or one stored with a null value, yields defaultValue.
         */
        public String getOption(String optionName, String defaultValue)
        {
            String value = options.get(optionName);
            return value != null ? value : defaultValue;
        }

        /**
         * The display name is the bare extension, for example "csv", not the filter description.
         */
        public String getDisplayName()
        {
            return getFileExtension();
        }

        public abstract String getFileExtension();

        protected abstract FormatClass getFormatClass();
    }

    /**
     * Preconfigured HTML format.
     */
    public static class HtmlFormat extends ExportFormat
    {
        private static final String FILE_EXTENSION = "html";
        /**
         * Passed to the filter as its description; it is not what getDisplayName returns.
         */
        private static final String DISPLAY_NAME = "Hypertext markup files";

        public HtmlFormat()
        {
            super(FILE_EXTENSION, DISPLAY_NAME);
        }

        @Override
        protected FormatClass getFormatClass()
        {
            return FormatClass.FORMAT_CLASS_HTML;
        }

        @Override
        public String getFileExtension()
        {
            return FILE_EXTENSION;
        }

        /**
         * A short upper-case name, which ExportTarget.toString uses for the format.
         */
        @Override
        public String toString()
        {
            return "HTML";
        }
    }

    /**
     * Preconfigured CSV format.
     */
    public static class CsvFormat extends ExportFormat
    {
        private static final String FILE_EXTENSION = "csv";
        private static final String DISPLAY_NAME = "Comma separated values";

        public CsvFormat()
        {
            super(FILE_EXTENSION, DISPLAY_NAME);
        }

        @Override
        protected FormatClass getFormatClass()
        {
            // CSV and XML return the same FormatClass, so the FormatClass alone does not tell them
            // apart.
            return FormatClass.FORMAT_CLASS_CVS_OR_XML;
        }

        @Override
        public String getFileExtension()
        {
            return FILE_EXTENSION;
        }

        @Override
        public String toString()
        {
            return "CSV";
        }
    }

    /**
     * Export format XML
     */
    public static class XmlFormat extends ExportFormat
    {
        /**
         * Passed to the filter as its single extension; getFileExtension returns the same literal.
         */
        private static final String FORMAT_NAME = "xml";
        private static final String DESCRIPTION = "XML files";

        public XmlFormat()
        {
            super(FORMAT_NAME, DESCRIPTION);
        }

        @Override
        protected FormatClass getFormatClass()
        {
            return FormatClass.FORMAT_CLASS_CVS_OR_XML;
        }

        @Override
        public String getFileExtension()
        {
            return "xml";
        }

        @Override
        public String toString()
        {
            return "XML";
        }
    }
}
