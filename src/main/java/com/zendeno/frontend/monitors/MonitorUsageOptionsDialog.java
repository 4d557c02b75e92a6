/*
 * Builds a form that offers one radio button per MonitorDataType value, so the user picks how
 * monitor usage statistics are grouped. createComponents creates the radio group. createContent
 * then reads that group to stack the monitors, threads and monitor-classes buttons in a single
 * column, so it relies on createComponents having run first. getSelection and setSelection read
 * and set the same group, and getOptionsKey gives the base class PREFERENCE_KEY for this form.
 */
package com.zendeno.frontend.monitors;

import com.zendeno.core.comm.message.MonitorDataType;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.table.TitledFormPanel;
import com.ui.platform.TextUtil;
import com.ui.widgets.EnumRadioGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MonitorUsageOptionsDialog extends TitledFormPanel
{
    private static final String            PREFERENCE_KEY = "zendeno.views.monitors.statistics.options";
    /**
     * Returned as the preferred height. The base class decides what -1 means.
     */
    private static final int               UNSET_INDEX = -1;
    private static final int               DIALOG_WIDTH = 350;

    private EnumRadioGroup<MonitorDataType>      optionGroup;

    public MonitorUsageOptionsDialog( SessionWindow frontend )
    {
        super( frontend, "Monitor Usage Statistics Options" );
    }

    public MonitorDataType getSelection(  )
    {
        return optionGroup.getSelectedValue(  );
    }

    public void setSelection( MonitorDataType type )
    {
        optionGroup.select(  type );
    }

    @Override
    protected int getPreferredHeight(  )
    {
        return UNSET_INDEX;
    }

    @Override
    protected int getPreferredWidth(  )
    {
        return DIALOG_WIDTH;
    }

    @Override
    protected void createComponents(  )
    {
        super.createComponents(  );

        // The group is built from every MonitorDataType constant, but only the three constants
        // placed in createContent are ever laid out.
        optionGroup = new EnumRadioGroup<MonitorDataType>( MonitorDataType.values(  ) );
        for( JRadioButton button : optionGroup.getButtons(  ) )
        {
            prefixButtonText( button );
        }
    }

    private void prefixButtonText( JRadioButton button )
    {
        String prePend = "Group by";        
        // Trims the button's existing text, title-cases it with TextUtil and puts "Group by " in
        // front, so each option reads as a grouping choice.
        button.setText( prePend + " " + TextUtil.toTitleCase( button.getText(  ).trim(  ) ) );
    }

    @Override
    protected JComponent createContent(  )
    {
        JPanel panel = new JPanel( new GridBagLayout(  ) );
        GridBagConstraints c = new GridBagConstraints(  );
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1;

        // Each button goes in column 0. gridy is raised after each one, so they stack top to
        // bottom, anchored north-west. A new enum constant would not appear unless its button is
        // added here.
        panel.add( optionGroup.getButton( MonitorDataType.MONITORS ), c );
        c.gridy++;
        panel.add( optionGroup.getButton( MonitorDataType.THREADS ), c );
        c.gridy++;
        panel.add( optionGroup.getButton( MonitorDataType.MONITOR_CLASSES ), c );

        return panel;
    }

    @Override
    protected String getTitle(  )
    {
        return "Select the desired monitor usage statistics:";
    }

    @Override
    protected String getOptionsKey(  )
    {
        return PREFERENCE_KEY;
    }
}
