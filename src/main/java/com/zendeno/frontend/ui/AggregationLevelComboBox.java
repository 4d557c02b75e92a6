/*
 * Combo box for picking a GroupingMode. It lists either every mode or only the defaults, and
 * LabelListCellRenderer shows each mode by its label. A mode can also be selected by its key; an
 * unknown key is reported on standard error.
 */
package com.zendeno.frontend.ui;

import com.zendeno.core.comm.message.GroupingMode;

import javax.swing.JComboBox;

public class AggregationLevelComboBox extends JComboBox
{
    public AggregationLevelComboBox(boolean includeMethodLevel)
    {
        super(includeMethodLevel ? GroupingMode.values() : GroupingMode.getDefaults());
        setRenderer(new LabelListCellRenderer());
        setSelectedItem(includeMethodLevel ? GroupingMode.METHOD : GroupingMode.CLASS);
    }

    public GroupingMode getSelectedLevel()
    {
        return (GroupingMode) getSelectedItem();
    }

    /**
     * Returns false and leaves the current selection unchanged when fromKey finds no mode for the
     * name.
     */
    public boolean selectLevel(String levelName)
    {
        GroupingMode level = GroupingMode.fromKey(levelName);
        if(level == null) {
            System.err.println("Cound not find aggregation level with name \"" + levelName + "\"");
            return false;
        }
        setSelectedItem(level);
        return true;
    }
}
