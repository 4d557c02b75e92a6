/*
 * Draws each list entry as a profiling session's name with its type's icon. A null entry reads
 * "session deleted" and has no icon, because DefaultListCellRenderer clears the icon for values
 * that are not icons.
 */
package com.zendeno.frontend.sessionpanels;

import com.zendeno.frontend.settings2.ProfilingSession;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class SessionCellRenderer extends DefaultListCellRenderer {
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        // Opaque only when selected, so unselected rows let the list's own background show
        // through.
        setOpaque(isSelected);
        ProfilingSession session = (ProfilingSession) value;
        super.getListCellRendererComponent(list, session == null ? "session deleted" : session.getName(),
                index, isSelected, cellHasFocus);
        if (session != null) {
            setIcon(session.getType().getIcon());
        }
        return this;
    }
    
}
