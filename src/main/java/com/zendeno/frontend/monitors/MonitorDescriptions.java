package com.zendeno.frontend.monitors;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.SectionPanel;

import java.util.WeakHashMap;

/**
 * Display names for monitors and threads; the monitor names are cached statically, shared by all panels.
 */
public abstract class MonitorDescriptions
{
    /**
     * Weak keys let entries go once the key is no longer referenced elsewhere. The cache is not
     * synchronized, so it is meant for one thread.
     */
    private static WeakHashMap<MonitorEntry, String> monitorNames;

    static
    {
        monitorNames = new WeakHashMap<MonitorEntry, String>(  );
    }

    public static String describeMonitor( SectionPanel sectionPanel, MonitorEntry entry )
    {
        StringBuilder builder = new StringBuilder(  );
        builder.append( "Class: " ).append( getMonitorClassName( sectionPanel, entry ) ).append( "\n" );
        builder.append( "Monitor Id: " ).append( entry.getMonitorId(  ) );

        return builder.toString(  );
    }

    public static String getMonitorClassName( SectionPanel panel, MonitorEntry entry )
    {
        // The cache key is the entry alone, so the first panel's class lookup is reused for every
        // later panel.
        String className = monitorNames.get( entry );
        if( className == null )
        {
            if( entry.isRawMonitor(  ) )
            {
                className = "[raw monitor]";
            }
            else
            {
                ClassInfo info = panel.findClass( entry.getClassId(  ) );
                if( info == null )
                {
                    className = "<unrecorded object>";
                }
                else
                {
                    className = info.getDisplayClassName(  );
                }
            }
            // A "<unrecorded object>" result is cached too, so a class recorded later is not
            // looked up again for this entry.
            monitorNames.put( entry, className );
        }
        return className;
    }

    public static String getThreadLabel( SectionPanel sectionPanel, Long id )
    {
        // Thread id 0 gives an empty label.
        if( id.longValue(  ) == 0 )
        {
            return "";
        }
        // Not cached: the same thread id names another thread in another session or snapshot.
        ThreadSnapshot info = sectionPanel.getThreadInfos(  ).get( id );
        if( info == null )
        {
            return "<unknown>";
        }
        StringBuffer buffer = new StringBuffer(  );
        buffer.append( info.getThreadName(  ) );
        buffer.append( " [" ).append( info.getGroupName(  ) ).append( "]" );
        return buffer.toString(  );
    }
}
