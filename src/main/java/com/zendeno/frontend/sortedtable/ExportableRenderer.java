package com.zendeno.frontend.sortedtable;

import java.util.List;

/** Interface for table cell renderers which support the export functionality. */
public interface ExportableRenderer {

    /**
     * Populates the list with elements required to represent the header column,
     * rendered using this component.
     */
    public void appendHeader(List<String> values, String headerString);

    /**
     * Populates the list with elements required to represent the value,
     * rendered using this component.
     */
    public void appendValue(List<String> values, Object value);

}
