/*
 * Supplies the monitor-specific pieces of a start/stop recording action: the controller call that
 * switches monitor recording, the bookmark type for each direction, the start and stop icons, and
 * the display name and key strings. AbstractTreeAction calls these hooks, and this class only
 * answers them.
 */
package com.zendeno.frontend.monitoractions;

import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.recording.AbstractTreeAction;
import com.zendeno.frontend.views.MonitorView;
import com.ui.widgets.BaseFrame;

import javax.swing.Icon;

public class MonitorsToggleAction extends AbstractTreeAction
{
     /**
      * Each icon is loaded once, when the class loads, and shared by every instance.
      */
     private static final Icon startSmallIcon = FrontendApplication
          .loadIcon("monitors_start_16.png");
     private static final Icon startLargeIcon = FrontendApplication
          .loadIcon("monitors_start_24.png");
     private static final Icon stopSmallIcon = FrontendApplication
          .loadIcon("monitors_stop_16.png");
     private static final Icon stopLargeIcon = FrontendApplication
          .loadIcon("monitors_stop_24.png");

     private MonitorView context;

     public MonitorsToggleAction(MonitorView context)
     {
          super(context.getModel());
          this.context = context;
     }

     /**
      * The owner frame is ignored; true turns monitor recording on and false turns it off.
      */
     protected void applyRecording(boolean start, BaseFrame owner)
     {
          context.getModel().getSessionController().setRecordMonitors(start);
     }

     /**
      * Maps the same start flag that applyRecording receives onto the matching start or stop
      * bookmark.
      */
     protected BookmarkType createCommand(boolean start)
     {
          return start ? BookmarkType.RECORD_MONITORS_START :
               BookmarkType.RECORD_MONITORS_STOP;
     }

     protected Icon getSmallIcon()
     {
          return startSmallIcon;
     }

     protected Icon getLargeIcon()
     {
          return startLargeIcon;
     }

     protected Icon getStopSmallIcon()
     {
          return stopSmallIcon;
     }

     protected Icon getStopLargeIcon()
     {
          return stopLargeIcon;
     }

     protected String getTargetName()
     {
          return "monitor events";
     }

     protected String getTargetKey()
     {
          return "monitors";
     }
}
