/*
 * Table model for monitor usage rows, each a MonitorUsageStatsEntry, with five columns: a name
 * column titled by the caller, then block count, block duration, wait count and wait duration.
 * Count columns share one right-aligned styled renderer, and duration columns share a
 * DurationCellRenderer. RowComparator sorts by getSortColumn, which defaults to the name column,
 * and flips the sign when sorting descends. Search matches only the entry name, and filterRows
 * keeps every row.
 */
package com.zendeno.frontend.monitors;

import com.A.A.B.quicksearch.TextMatcher;
import com.zendeno.core.heapdump.MonitorUsageStatsEntry;
import com.zendeno.frontend.views.monitors.usage.DurationCellRenderer;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.ui.widgets.Renderers;

import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class MonitorUsageTableModel extends SortableTableModel
{
    /**
     * Must agree with the index constants 0 to 4 and with the arms of every column switch below,
     * which throw for any other index.
     */
    private static final int           COLUMN_COUNT = 5;
    private static final int           DEFAULT_WIDTH = 70;

    private static final int           COLUMN_NAME = 0;
    private static final int BLOCK_COUNT_COLUMN = 1;
    private static final int BLOCK_DURATION_COLUMN = 2;
    private static final int WAIT_COUNT_COLUMN = 3;
    private static final int WAIT_DURATION_COLUMN = 4;

    private static final int           NAME_WIDTH = 180 ;
    private static final int           BLOCK_COUNT_WIDTH = 70 ;
    private static final int           WAIT_DURATION_WIDTH = 80 ;
    private static final int           WAIT_COUNT_WIDTH = 70 ;
    private static final int           BLOCK_DURATION_WIDTH = 80 ;
    
    
    private Renderers.StyledRenderer nameRenderer;
    private Renderers.StyledRenderer countRenderer;
    private DurationCellRenderer           durationRenderer;

    private String                     columnTitle;

    public MonitorUsageTableModel( MonitorUsageStatistics statisticsModel, String columnTitle )
    {
        super( statisticsModel );

        if( columnTitle == null )
        {
            // A null title falls back to "Description" for the name column.
            columnTitle = "Description";
        }
        this.columnTitle = columnTitle;

        countRenderer = new Renderers.StyledRenderer( SwingConstants.RIGHT, false, true );
        durationRenderer = new DurationCellRenderer(  );
        nameRenderer = new Renderers.StyledRenderer( SwingConstants.LEFT, false, true );
    }

    public Object getValueAt( final int rowIndex, int column )
    {
        // A row index past the end gives null instead of reaching getRowItem.
        if( rowIndex >= getRowCount(  ) )
        {
            return null;
        }

        // nameRenderer is shared by all rows, so its search text is reset on every call:
        // getActionName for selectedRow and null for any other row.
        if( rowIndex == selectedRow )
        {
            nameRenderer.setSearchText( getActionName(  ) );
        }
        else
        {
            nameRenderer.setSearchText( null );
        }

        MonitorUsageStatsEntry entry = getRowItem( rowIndex );
        switch( column )
        {
        case COLUMN_NAME:
            // The accessors here must match those in RowComparator: block duration reads
            // getTotalWaitTime, wait count reads getCollections, and wait duration reads
            // getDuration. Primitive results are boxed.
            return entry.getName(  );
        case BLOCK_COUNT_COLUMN:
            return entry.getCount(  );
        case BLOCK_DURATION_COLUMN:
            return entry.getTotalWaitTime(  );
        case WAIT_COUNT_COLUMN:
            return entry.getCollections(  );
        case WAIT_DURATION_COLUMN:
            return entry.getDuration(  );
        default:
            throw new IllegalArgumentException( "column " + column );
        }
    }

    @Override
    protected boolean matches( final Object item, final String value )
    {
        MonitorUsageStatsEntry element = (MonitorUsageStatsEntry)item;
        // Only the entry name is searched. Counts and durations never match.
        return TextMatcher.matches( element.getName(  ), value, false );
    }

    public int getColumnCount(  )
    {
        return COLUMN_COUNT;
    }

    @Override
    public String getColumnName( int columnIndex )
    {
        switch( columnIndex )
        {
        case COLUMN_NAME:
            return columnTitle;
        case BLOCK_COUNT_COLUMN:
            return "Block count";
        case BLOCK_DURATION_COLUMN:
            return "Block duration";
        case WAIT_COUNT_COLUMN:
            return "Wait count";
        case WAIT_DURATION_COLUMN:
            return "Wait duration";            
        default:
            throw new IllegalArgumentException( "column " + columnIndex );
        }
    }

    @Override
    public TableCellRenderer createRenderer( int columnIndex )
    {
        switch( columnIndex )
        {
        case COLUMN_NAME:
            return nameRenderer;
        case BLOCK_COUNT_COLUMN:
        case WAIT_COUNT_COLUMN:
            return countRenderer;
        case BLOCK_DURATION_COLUMN:
        case WAIT_DURATION_COLUMN:
            return durationRenderer;
        default:
            throw new IllegalArgumentException( "column " + columnIndex );
        }
    }
    
    @Override
    protected int getColumnWidth( int column )
    {
        switch( column )
        {
        case COLUMN_NAME:
            return NAME_WIDTH;
        case BLOCK_COUNT_COLUMN:
            return BLOCK_COUNT_WIDTH;
        case BLOCK_DURATION_COLUMN:
            return BLOCK_DURATION_WIDTH;
        case WAIT_COUNT_COLUMN:
            return WAIT_COUNT_WIDTH;
        case WAIT_DURATION_COLUMN:
            return WAIT_DURATION_WIDTH;
        default:
            throw new IllegalArgumentException( "column " + column );            
        }
    }
    
    @Override
    protected int getMinWidth( int column )
    {
        switch( column )
        {
        case COLUMN_NAME:
        // Every column, the name column included, gets the same minimum width of 70.
        default:
            return DEFAULT_WIDTH;
        }
    }
    
    @Override
    protected int getMaxWidth( int column )
    {
        switch( column )
        {
        case BLOCK_COUNT_COLUMN:
        case BLOCK_DURATION_COLUMN:
        case WAIT_COUNT_COLUMN:
        case WAIT_DURATION_COLUMN:
            // The numeric columns are capped at 1000. The name column gets -1, and the superclass
            // decides what that means.
            return 1000;
        case COLUMN_NAME:
        default:
            return -1;
        }
    }

    public MonitorUsageStatsEntry getRowItem( int rowIndex )
    {
        return (MonitorUsageStatsEntry)getRow( rowIndex );
    }

    /**
     * Linear scan with equals. It returns the first matching index, or -1 when no row is equal.
     */
    public int findRow( MonitorUsageStatsEntry entry )
    {
        int count = getRowCount(  );
        for( int i = 0; i < count; i++ )
        {
            MonitorUsageStatsEntry row = getRowItem( i );
            if( row.equals( entry ) )
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected Comparator<Object> createComparator(  )
    {
        return new RowComparator(  );
    }

    @Override
    protected ArrayList<?> filterRows( ArrayList<?> rows )
    {
        // Returns a new list holding every row, so nothing is filtered out and the caller's list
        // is not the one returned.
        return new ArrayList<Object>( rows );
    }

    @Override
    protected int getDefaultSortColumn(  )
    {
        return COLUMN_NAME;
    }

    private class RowComparator implements Comparator<Object>
    {
        public int compare( Object o1, Object o2 )
        {
            MonitorUsageStatsEntry element1 = (MonitorUsageStatsEntry)o1;
            MonitorUsageStatsEntry element2 = (MonitorUsageStatsEntry)o2;

            int result = 0;
            switch( getSortColumn(  ) )
            {
            case COLUMN_NAME:
                // Case-sensitive String.compareTo, so a null name would throw
                // NullPointerException.
                result = element1.getName(  ).compareTo( element2.getName(  ) );
                break;
            case BLOCK_COUNT_COLUMN:
                result = compareInts( element1.getCount(  ), element2.getCount(  ) );
                break;
            case BLOCK_DURATION_COLUMN:
                result = compareLongs(  element1.getTotalWaitTime(  ), element2.getTotalWaitTime(  ) );
                break;
            case WAIT_COUNT_COLUMN:
                result = compareInts( element1.getCollections(  ), element2.getCollections(  ) );
                break;
            case WAIT_DURATION_COLUMN:
                result = compareLongs( element1.getDuration(  ), element2.getDuration(  ) );                
                break;                
            }
            // An unknown sort column leaves the result at 0. For example, block counts 3 and 5
            // give -1 ascending and 1 descending.
            return result * ( isSortDescending(  ) ? -1 : 1 );
        }

        @Override
        public boolean equals( Object o )
        {
            // Identity equality: two comparators are equal only when they are the same instance.
            return o == this;
        }

        private int compareLongs( long a, long b )
        {
            // Explicit comparisons instead of subtraction, which could overflow for values far
            // apart and give the wrong sign.
            if( a < b )
            {
                return -1;
            }
            else if( a > b )
            {
                return 1;
            }
            return 0;
        }

        private int compareInts( int a, int b )
        {
            if( a < b )
            {
                return -1;
            }
            else if( a > b )
            {
                return 1;
            }
            return 0;
        }
    }
}
