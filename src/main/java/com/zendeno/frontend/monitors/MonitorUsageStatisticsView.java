/*
 * Shows monitor usage statistics in three tabs, one table per grouping, on a copy of the session
 * model with monitor contentions turned on. The calculate action or an export's loadFormat picks a
 * grouping. requestStatistics then clears that table, selects its tab, makes it currentModel and
 * stores the request id from the session controller. dataAvailable accepts only the
 * ClassInfoListReply whose id matches pendingRequestId and fills the matching table. The record
 * notice card replaces the tables while no monitor events were recorded and the session is not a
 * snapshot, and StatisticsTypeOptions exports whatever table currentModel holds.
 */
package com.zendeno.frontend.monitors;

import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.MonitorDataType;
import com.zendeno.core.comm.message.ConfigRequest;
import com.zendeno.core.comm.messages.ClassInfoListReply;
import com.zendeno.frontend.views.MonitorView;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.monitoractions.MonitorsToggleAction;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.views.calculate.CalculateHost;
import com.zendeno.frontend.views.calculate.CalculateAction;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.views.card.RecordNoticePanel;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

public class MonitorUsageStatisticsView extends AbstractGraphExporter<SessionWindow> implements DataAvailableListener, AbstractGraphExporter.Delegate, CalculateHost
{
    public final static String             STATISTICS_NAME = "MonitorUsageStatistics";
    private final static String            RECORD_NOTICE_KEY = "recordNotice";
    private final static String            PREFERENCE_KEY = "zendeno.views.monitors.statistics";
    private final static String            MONITOR_TAB_TITLE = "monitor usage by monitor";
    private final static String            THREAD_TAB_TITLE = "monitor usage by thread";
    private final static String            CLASS_TAB_TITLE = "monitor usage by class";

    private MonitorUsageOptionsDialog     optionsDialog;
    private MonitorUsageStatistics        byMonitorsModel;
    private MonitorUsageStatistics        byThreadsModel;
    private MonitorUsageStatistics        byClassesModel;
    private javax.swing.JComponent        byMonitorsPanel;
    private javax.swing.JComponent        byThreadsPanel;
    private javax.swing.JComponent        byClassesPanel;
    private javax.swing.JTabbedPane       tabs;
    private CalculateAction               calculateAction;
    /**
     * -1 means no request is outstanding. It is set by requestStatistics, reset by onHidden, and
     * checked by isNewCalculation and dataAvailable.
     */
    private int                           pendingRequestId = -1;
    /**
     * The table the latest request targets. It starts as byMonitorsModel and is used by
     * dataAvailable and both export paths.
     */
    private MonitorUsageStatistics        currentModel;

    private StatisticsTypeOptions          optionsModel;
    private RecordNoticePanel<SessionWindow>            recordButton;

    private static TreeModelHolder<SessionWindow> createStatisticsModel( MonitorView frame )
    {
        // Monitor statistics need monitor contention data.
        SessionFrame sessionFrame = (SessionFrame)frame.getProvider(  ).copy(  );
        sessionFrame.setMonitorContentions( true );
        return sessionFrame;
    }

    public MonitorUsageStatisticsView( MonitorView frame )
    {
        super( frame, createStatisticsModel( frame ) );
        initialize( "Monitor Usage Statistics" );
    }

    public AbstractGraphExporter<SessionWindow> getExporter(  )
    {
        return optionsModel;
    }

    public CalculateAction getCalculateAction(  )
    {
        return calculateAction;
    }

    // CalculateHost: the calculate action opens the options dialog and sends the request.

    public String getTypeName(  )
    {
        return "monitor usage statistics";
    }

    public boolean isNewCalculation(  )
    {
        // True only when nothing is pending and the current table is unset or empty. For example,
        // after a reply fills rows this gives false, and after onHidden with an empty table it
        // gives true.
        return pendingRequestId == -1 && (currentModel == null || currentModel.getRowCount(  ) == 0);
    }

    public boolean calculate(  )
    {
        // Returns true even when the dialog is cancelled and no request is sent.
        return showOptionsDialog(  );
    }

    /** The HTML export shows the table of the statistics that were calculated last. */
    @Override
    protected boolean writeBody( PrintWriter writer, File targetDir )
    {
        return currentModel.exportTo( writer, targetDir );
    }

    private void showPanel( String card )
    {
        // The string "enabled" maps to ENABLED_CARD. Any other string is used as the card name as
        // it stands, such as RECORD_NOTICE_KEY registered in layoutComponents.
        setCurrentCard( "enabled".equals( card ) ? ENABLED_CARD : card );
    }

    private void selectTab( String title )
    {
        // indexOfTab gives -1 for an unknown title, and then the selected tab stays as it was.
        int index = tabs.indexOfTab( title );
        if( index >= 0 )
        {
            tabs.setSelectedIndex( index );
        }
    }

    private static javax.swing.JComponent createTablePanel( MonitorUsageStatistics table, String title )
    {
        javax.swing.JPanel panel = new javax.swing.JPanel( new java.awt.BorderLayout(  ) );
        panel.setBorder( javax.swing.BorderFactory.createTitledBorder( title ) );
        panel.add( table, java.awt.BorderLayout.CENTER );
        return panel;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // Only a "record" change to true switches back to the tables. A change to false and all
        // other properties go to the superclass. The cast expects a Boolean new value.
        if( evt.getPropertyName(  ).equals( "record" ) && ((Boolean)evt.getNewValue(  )).booleanValue(  ) )
        {
            showPanel( "enabled" );
        }
        else
        {
            super.propertyChange( evt );
        }
    }

    public boolean showOptionsDialog(  )
    {
        ensureOptionsDialog(  );
        optionsDialog.setDialogVisible( true );
        // The request is sent only when the dialog was not cancelled, using its selection at that
        // moment.
        if( !optionsDialog.isCancelled(  ) )
        {
            requestStatistics( optionsDialog.getSelection(  ) );
        }
        return true;
    }

    private void ensureOptionsDialog(  )
    {
        if( optionsDialog == null )
        {
            // Created lazily, once, and shared by calculate and loadFormat, so a selection made by
            // either shows up in the other.
            optionsDialog = new MonitorUsageOptionsDialog( getModel(  ) );
        }
    }

    /**
     * Synchronized with requestStatistics, so pendingRequestId and currentModel are never read
     * between the two updates there.
     */
    public synchronized void dataAvailable( DataAvailableEvent event )
    {
        // Replies to any other request are skipped, including ones superseded by a newer
        // requestStatistics call. After onHidden the id is -1.
        if( event.getData(  ).getRequestId(  ) != pendingRequestId )
        {
            return;
        }
        ClassInfoListReply reply = (ClassInfoListReply)event.getData(  );
        // The target table is the one chosen when the request was sent, whatever the dialog's
        // selection is now.
        if( currentModel == byMonitorsModel )
        {
            // The reply's class-info list becomes the table's rows for every grouping.
            byMonitorsModel.setRows( reply.getClassInfos(  ) );
        }
        else if( currentModel == byClassesModel )
        {
            byClassesModel.setRows( reply.getClassInfos(  ) );
        }
        else
        {
            // Reached when currentModel is byThreadsModel.
            byThreadsModel.setRows( reply.getClassInfos(  ) );
        }
    }

    @Override
    public String getViewId(  )
    {
        return PREFERENCE_KEY;
    }

    @Override
    public void onHidden(  )
    {
        super.onHidden(  );
        // Dropping the id makes later replies to the old request be ignored and lets
        // isNewCalculation report true again.
        pendingRequestId = -1;
    }

    @Override
    public void refresh(  )
    {
        super.refresh(  );

        // Without recorded monitor events there is no data to show, so the record notice
        // replaces the tables.
        if( !getFrontendContext(  ).getRecordAction(  ).wasRecorded(  ) && !getModel(  ).getSessionController(  ).isSnapshot(  ) )
        {
            showPanel( RECORD_NOTICE_KEY );
        }
    }

    public MonitorView getFrontendContext(  )
    {
        // The cast requires this view to sit inside a MonitorView, since the record action and
        // options context come from it.
        return (MonitorView) getParentTabs(  );
    }

    @Override
    protected void configureMenu( MenuBuilder builder )
    {
        super.configureMenu( builder );

        builder.createItemLast( getFrontendContext(  ).getRecordAction(  ), MenuBuilder.PRIORITY_LOW );
        builder.createItemLast( calculateAction, MenuBuilder.PRIORITY_LOW );
        builder.addSeparatorLast( MenuBuilder.PRIORITY_LOW );
    }

    @Override
    protected void configureToolBar( ToolBarBuilder builder )
    {
        super.configureToolBar( builder );
        builder.createButtonLast( getFrontendContext(  ).getRecordAction(  ), ToolBarBuilder.LOW );
        builder.createButtonLast( calculateAction, ToolBarBuilder.LOW );
    }

    @Override
    protected void beforeBuild(  )
    {
        super.beforeBuild(  );
        // The action exists before buildComponents, which passes it to each of the three tables.
        calculateAction = new CalculateAction( this );
    }

    @Override
    protected void buildComponents(  )
    {
        super.buildComponents(  );

        byMonitorsModel = new MonitorUsageStatistics( this, getCalculateAction(  ), MonitorDataType.MONITORS );
        byThreadsModel = new MonitorUsageStatistics( this, getCalculateAction(  ), MonitorDataType.THREADS );
        byClassesModel = new MonitorUsageStatistics( this, getCalculateAction(  ), MonitorDataType.MONITOR_CLASSES );

        byMonitorsPanel = createTablePanel( byMonitorsModel, "Monitor Usage Statistics Grouped by Monitors" );
        byThreadsPanel = createTablePanel( byThreadsModel, "Monitor Usage Statistics Grouped by Threads" );        
        byClassesPanel = createTablePanel( byClassesModel, "Monitor Usage Statistics Grouped by Classes of Monitors" );
        tabs = new javax.swing.JTabbedPane(  );

        // Monitors is the default grouping, matching the first tab and loadFormat's default when
        // no type is given.
        currentModel = byMonitorsModel;
        // This exporter is what getExporter returns.
        optionsModel = new StatisticsTypeOptions( getFrontendContext(  ) );

        MonitorsToggleAction action = getFrontendContext(  ).getRecordAction(  );
        recordButton = new RecordNoticePanel<SessionWindow>( this, action, "Press", "to record monitor events" );
    }

    @Override
    protected void layoutComponents(  )
    {
        super.layoutComponents(  );
        tabs.addTab( MONITOR_TAB_TITLE, byMonitorsPanel );
        tabs.addTab( THREAD_TAB_TITLE, byThreadsPanel );
        tabs.addTab( CLASS_TAB_TITLE, byClassesPanel );
        getContentPanel(  ).add( tabs, java.awt.BorderLayout.CENTER );

        // Registers the notice under the key that refresh and showPanel switch to.
        addCard( recordButton, RECORD_NOTICE_KEY );
    }

    @Override
    protected void afterBuild(  )
    {
        super.afterBuild(  );
        // Every ClassInfoListReply from the session reaches dataAvailable, which filters by
        // request id.
        getModel(  ).getSessionController(  ).addListener( ClassInfoListReply.class, this );
        // Record-action property changes arrive in propertyChange, which brings back the tables
        // once recording starts.
        getFrontendContext(  ).getRecordAction(  ).addPropertyChangeListener( this );
    }

    private synchronized void requestStatistics( MonitorDataType dataType )
    {
        // Any type other than MONITORS or THREADS goes to the classes table.
        if( dataType == MonitorDataType.MONITORS )
        {
            // clearRows followed by refresh empties the visible table before the reply arrives, so
            // old rows never show under the new request.
            byMonitorsModel.clearRows(  );
            byMonitorsModel.refresh(  );
            selectTab( MONITOR_TAB_TITLE );
            currentModel = byMonitorsModel;
        }
        else if( dataType == MonitorDataType.THREADS )
        {
            byThreadsModel.clearRows(  );
            byThreadsModel.refresh(  );
            selectTab( THREAD_TAB_TITLE );
            currentModel = byThreadsModel;
        }
        else
        {
            byClassesModel.clearRows(  );
            byClassesModel.refresh(  );
            selectTab( CLASS_TAB_TITLE );
            currentModel = byClassesModel;
        }

        ConfigRequest request = new ConfigRequest( dataType );
        // The id is stored only after currentModel points at the target table, and under the same
        // lock dataAvailable takes.
        pendingRequestId = getModel(  ).getSessionController(  ).requestMonitorUsageStats( request );
    }

    /**
     * Export options for this view. They add a "type" key to the current table's header options,
     * and loadFormat turns that key into a grouping, requests fresh statistics and applies the
     * remaining properties to the chosen table.
     */
    private class StatisticsTypeOptions extends AbstractGraphExporter<SessionWindow>
    {
        private static final String        TYPE_KEY = "type";

        public StatisticsTypeOptions( ComparisonSettings<SessionWindow> context )
        {
            super( context );
            initialize(  );
        }
        
        @Override
        protected String getExportName(  )
        {
            return STATISTICS_NAME;
        }

        @Override
        protected void addFormatOption( List<Descriptor2> infos )
        {
            // The current table's header options come first, and the type option is appended after
            // them.
            currentModel.addHeaderInfo( infos );

            Descriptor2 info = new Descriptor2(
                TYPE_KEY, "monitors|threads|classes", "Selects the entity for which the monitor statistics should be calculated. The default value is \"monitors\"." );
            infos.add( info );
        }

        @Override
        protected boolean writeBody( PrintWriter writer, File exportFile )
        {
            return currentModel.exportTo( writer, exportFile );
        }

        @Override
        public boolean loadFormat( Properties properties, ExportTarget.ExportFormat format )
        {
            MonitorDataType type;
            String typeName = properties.getProperty( TYPE_KEY, null );
            // A missing type or "monitors" selects MONITORS. "threads" and "classes" select the
            // other groupings, ignoring case, so "Threads" gives THREADS. Anything else prints an
            // error and returns false without sending a request.
            if( typeName == null || typeName.equalsIgnoreCase( "monitors" ) )
            {
                type = MonitorDataType.MONITORS;
            }
            else if( typeName.equalsIgnoreCase( "threads" ) )
            {
                type = MonitorDataType.THREADS;
            }
            else if( typeName.equalsIgnoreCase( "classes" ) )
            {
                type = MonitorDataType.MONITOR_CLASSES;
            }
            else
            {
                System.err.println( "Could not find statistics type with name \"" + typeName + "\"." );
                return false;
            }

            // The dialog must exist and hold the type, so that it shows the exported grouping.
            ensureOptionsDialog(  );
            // Setting the dialog selection before the request keeps a later calculate on the same
            // grouping.
            optionsDialog.setSelection(  type );
            requestStatistics( type );

            // Flushes the request queued by requestStatistics before applyProperties configures
            // the chosen table.
            getModel(  ).getSessionController(  ).flushPendingRequests(  );

            return currentModel.applyProperties( properties, format );
        }

        @Override
        public File writeFile( ExportTarget target )
        {
            // The file comes from whichever table the last request targeted.
            return currentModel.getExportFile( target );
        }
    }
}
