/*
 * Defines the three columns of the JVM table, each constant carrying a ColumnDefinition with
 * title, width, value type and sort flag; toString() yields that title.
 */
package com.zendeno.frontend.jvm;

import com.app.ui.table.ColumnDefinition;
import com.app.ui.table.ColumnProvider;
import com.zendeno.frontend.settings2.jvm.JvmMode;

public enum JvmColumn implements ColumnProvider {
    NAME(new ColumnDefinition().setName("Name").setPreferredWidth(110).setValueType(String.class).setSortable(true)),
    /**
     * The editor context makes String cells in this column use JvmHomeEditor, as registered by
     * JvmListPanel.
     */
    JVM_HOME(new ColumnDefinition().setName("JVM Home Directory").setPreferredWidth(230).setValueType(String.class)
            .setEditorContext(JvmHomeEditor.context).setSortable(true)),
    JVM_MODE(new ColumnDefinition().setName("JVM Mode").setPreferredWidth(110).setValueType(JvmMode.class).setSortable(true));

    private ColumnDefinition definition;

    private JvmColumn(ColumnDefinition definition) {
        this.definition = definition;
    }

    public ColumnDefinition getColumnDefinition() {
        return definition;
    }

    @Override
    public String toString() {
        return definition.getName();
    }

}
