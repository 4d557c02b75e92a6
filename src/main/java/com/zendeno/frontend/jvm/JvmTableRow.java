/*
 * Adapts one JavaVmConfig to a row of the JVM table, reading and writing each JvmColumn directly
 * on the config. Name and home edits are checked in validate(); a home edit is verified through
 * the panel, which already updates the config. The row of the JVM whose name equals the panel's
 * default name uses a bold style.
 */
package com.zendeno.frontend.jvm;

import com.app.ui.table.AbstractTreeTablePanel;
import com.app.ui.table.EnumExpandableRow;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.validation.ValidationResult;
import com.zendeno.frontend.settings2.jvm.JvmMode;
import com.zendeno.frontend.config.JavaVmConfig;

import java.awt.Font;

public class JvmTableRow extends EnumExpandableRow<JvmColumn> {

    /**
     * Both styles are shared by all rows; the plain one has no settings of its own.
     */
    private static final CellStyle plainStyle = new CellStyle();
    private static final CellStyle boldStyle = new CellStyle();
    static {
        boldStyle.setFontStyle(Font.BOLD);
    }

    private JvmListPanel panel;
    private JavaVmConfig jvm;

    public JvmTableRow(JavaVmConfig jvm, JvmListPanel panel) {
        this.jvm = jvm;
        this.panel = panel;
    }

    public JavaVmConfig getJvm() {
        return jvm;
    }

    @Override
    protected CellStyle getCellStyleFor(JvmColumn column) {
        // The check is by name, so after renaming the default JVM its row is drawn plain until a
        // default is set again.
        if (panel.getDefaultName().equals(jvm.getName())) {
            return boldStyle;
        }
        return plainStyle;
    }

    @Override
    protected Class<JvmColumn> getEnumType() {
        return JvmColumn.class;
    }

    @Override
    protected ValidationResult validate(Object sender, Object newValue, JvmColumn column, AbstractTreeTablePanel owner) {
        switch (column) {
        case NAME:
            String name = (String) newValue;
            // Names made only of whitespace are rejected as well.
            if (name.trim().length() == 0) {
                return new ValidationResult(0, false, 1,
                        "Please enter a name for the JVM.");
            }
            break;
        case JVM_HOME:
            String jvmHome = ((String) newValue).trim();
            if (jvmHome.length() == 0) {
                return new ValidationResult(0, false, 1,
                        "Please enter a directory for the JVM.");
            }
            // tryJvmHome() sets the new home on the config, possibly as its parent directory, and
            // restores the old one on failure, giving a result without a message.
            if (!panel.tryJvmHome(jvmHome, jvm)) {
                return new ValidationResult(0, false, 0);
            }
            break;
        default:
            break;
        }
        return ValidationResult.OK;
    }

    @Override
    protected Object getRawValue(JvmColumn column) {
        switch (column) {
        case NAME:
            // Shows the plain name, which setRawValue writes back.
            return jvm.getName();
        case JVM_HOME:
            return jvm.getJavaHome();
        case JVM_MODE:
            return jvm.getMode();
        default:
            // Unreachable with the three columns handled above.
            throw new RuntimeException(column.toString());
        }
    }

    @Override
    protected void setRawValue(Object value, JvmColumn column) {
        switch (column) {
        case NAME:
            jvm.setName((String) value);
            break;
        case JVM_HOME:
            jvm.setJavaHome((String) value);
            break;
        case JVM_MODE:
            jvm.setMode((JvmMode) value);
            break;
        default:
            throw new RuntimeException(column.toString());
        }
    }
}
