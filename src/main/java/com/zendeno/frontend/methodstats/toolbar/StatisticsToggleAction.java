/*
 * Start/stop action for method statistics recording built on AbstractTreeAction. The base class
 * decides when to start or stop; this subclass supplies the METHOD_STATS_START or
 * METHOD_STATS_STOP bookmark type for each state, the start and stop icons in 16 and 24 pixel
 * sizes, and the target name and key. When the recording state is applied, it is forwarded to the
 * method statistics view through setRecording.
 */
package com.zendeno.frontend.methodstats.toolbar;

import com.ui.widgets.BaseFrame;
import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.recording.AbstractTreeAction;
import com.zendeno.frontend.methodstats.MethodStatisticsView;

import javax.swing.Icon;

public class StatisticsToggleAction extends AbstractTreeAction
{
   private static final Icon START_ICON_SMALL = FrontendApplication.loadIcon("method_statistics_start_16.png");
   private static final Icon START_ICON_LARGE = FrontendApplication.loadIcon("method_statistics_start_24.png");
   private static final Icon STOP_ICON_SMALL = FrontendApplication.loadIcon("method_statistics_stop_16.png");
   private static final Icon STOP_ICON_LARGE = FrontendApplication.loadIcon("method_statistics_stop_24.png");
   private MethodStatisticsView view;

   public StatisticsToggleAction(MethodStatisticsView view)
   {
      // The base action is built on the view's session window, taken from the view passed in.
      super(view.getModel());
      this.view = view;
   }

   @Override
   protected void applyRecording(boolean recording, BaseFrame window)
   {
      view.setRecording(recording);
   }

   @Override
   protected BookmarkType createCommand(boolean recording)
   {
      // true selects the start type and false the stop type.
      return recording ? BookmarkType.METHOD_STATS_START : BookmarkType.METHOD_STATS_STOP;
   }

   @Override
   protected Icon getSmallIcon()
   {
      return START_ICON_SMALL;
   }

   @Override
   protected Icon getLargeIcon()
   {
      return START_ICON_LARGE;
   }

   @Override
   protected Icon getStopSmallIcon()
   {
      return STOP_ICON_SMALL;
   }

   @Override
   protected Icon getStopLargeIcon()
   {
      return STOP_ICON_LARGE;
   }

   @Override
   protected String getTargetName()
   {
      return "method statistics";
   }

   @Override
   protected String getTargetKey()
   {
      return "statistics";
   }
}
