/*
 * Holds the statistics table for one MonitorDataType grouping. MonitorUsageStatisticsView makes
 * one instance per grouping. The type's toString becomes the name-column title of its
 * MonitorUsageTableModel and, lower-cased and passed through TextUtil.toFileName, the base of its
 * export file name.
 */
package com.zendeno.frontend.monitors;

import com.zendeno.core.comm.message.MonitorDataType;
import com.zendeno.frontend.views.common.table.AbstractStatisticsTable;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.views.calculate.CalculateAction;
import com.ui.platform.TextUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public class MonitorUsageStatistics extends AbstractStatisticsTable<MonitorUsageTableModel>
{
    private String                          typeName;
    private MonitorDataType                type;

    public MonitorUsageStatistics( MonitorUsageStatisticsView view, CalculateAction calculateAction, MonitorDataType type )
    {
        super( view, calculateAction );
        // createTableModel reads typeName, so both fields are set before initialize runs.
        this.typeName = type.toString(  );
        this.type = type;
        initialize(  );
    }

    public MonitorDataType getType(  )
    {
        return type;
    }

    @Override
    protected MonitorUsageTableModel createTableModel()
    {
        return new MonitorUsageTableModel( this, this.typeName );
    }

    @Override
    public String getStatisticsName(  )
    {
        // All three groupings report the view's single statistics name. They differ only in column
        // title and file name.
        return MonitorUsageStatisticsView.STATISTICS_NAME;
    }

    @Override
    protected String getBaseFileName(  )
    {
        String lowerCase = typeName.toLowerCase(  );
        return TextUtil.toFileName( lowerCase );
    }

    @Override
    protected void addHeaderInfo( List<Descriptor2> infos )
    {
        super.addHeaderInfo( infos );
    }

    @Override
    protected synchronized boolean exportTo( PrintWriter writer, File exportFile )
    {
        return super.exportTo( writer, exportFile );
    }

}
