package com.zendeno.frontend.monitors;

import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.MonitorDataType;
import com.zendeno.core.comm.message.MonitorUsageRequest;
import com.zendeno.core.comm.messages.ClassInfoListReply;
import com.zendeno.frontend.views.MonitorView;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.Frontend;
import com.zendeno.frontend.monitoractions.MonitorsToggleAction;
import com.zendeno.frontend.views.common.table.TablePanel;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.base.view.BaseView;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.base.view.RecordNoticePanel;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

/**
 * Shows monitor usage grouped by monitor, thread or monitor class in three tabs, and sends a
 * request for the chosen grouping.
 */
public class MonitorUsageStatisticsView extends BaseView<Frontend> implements DataAvailableListener, AbstractGraphExporter.ExportListener<Frontend>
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
    private TablePanel                    byMonitorsPanel;
    private TablePanel                    byThreadsPanel;
    private TablePanel                    byClassesPanel;
    /**
     * Id of the last request sent; -1 means none is pending, so replies are ignored.
     */
    private int                           pendingRequestId = -1;
    private MonitorUsageStatistics        currentModel;

    private StatisticsTypeOptions          optionsModel;
    private RecordNoticePanel<Frontend>            recordButton;

    private static TreeModelHolder<Frontend> createStatisticsModel( MonitorView frame )
    {
        // Activates the window holding the frame before it is passed to the base view.
        SessionFrame sessionFrame = (SessionFrame)frame.getHolder().getWindow(  );
        sessionFrame.setActive( true );
        return sessionFrame;
    }

    public MonitorUsageStatisticsView( MonitorView frame )
    {
        super( frame, createStatisticsModel( frame ) );
        setTitle( "Monitor Usage Statistics" );
    }

    public AbstractGraphExporter<Frontend> getOptions(  )
    {
        return optionsModel;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // Only a switch to recording on shows the enabled panel; every other change, including
        // recording off, goes to the base class.
        if( evt.getPropertyName(  ).equals( "record" ) && ((Boolean)evt.getNewValue(  )).booleanValue(  ) )
        {
            showPanel( "enabled" );
        }
        else
        {
            super.propertyChange( evt );
        }
    }

    @Override
    public boolean showOptionsDialog(  )
    {
        ensureOptionsDialog(  );
        optionsDialog.setDialogVisible( true );
        // A cancelled dialog sends no request and leaves the tables as they were.
        if( !optionsDialog.isCancelled(  ) )
        {
            requestStatistics( optionsDialog.getSelection(  ) );
        }
        // Always reports true, whether or not the dialog was cancelled.
        return true;
    }

    private void ensureOptionsDialog(  )
    {
        if( optionsDialog == null )
        {
            optionsDialog = new MonitorUsageOptionsDialog( getFrontend(  ) );
        }
    }

    /**
     * Replies are matched to the last request through the event size; any other reply, or any
     * reply after deactivation, is dropped.
     */
    public synchronized void dataAvailable( DataAvailableEvent event )
    {
        if( event.getSize(  ) != pendingRequestId )
        {
            return;
        }
        ClassInfoListReply reply = (ClassInfoListReply)event.getData(  );
        // The target table follows the dialog's current selection, not the type of the request, so
        // a selection changed before the reply arrives puts the rows in another table.
        if( optionsDialog.getSelection(  ) == MonitorDataType.MONITORS )
        {
            byMonitorsModel.setRows( reply.getClassInfos(  ) );
        }
        else if( optionsDialog.getSelection(  ) == MonitorDataType.MONITOR_CLASSES )
        {
            byClassesModel.setRows( reply.getClassInfos(  ) );
        }
        else
        {
            byThreadsModel.setRows( reply.getClassInfos(  ) );
        }
    }

    @Override
    public String getStatisticsKey(  )
    {
        return PREFERENCE_KEY;
    }

    @Override
    public void onDeactivated(  )
    {
        super.deactivate(  );
        // Clearing the id makes late replies to an earlier request be ignored.
        pendingRequestId = -1;
    }

    @Override
    public void onActivated(  )
    {
        super.onActivated(  );

        // Without recording there is no data to show, so the record notice replaces the tables.
        if( getFrontend(  ).getCommunication(  ).isRecording(  ) == false )
        {
            showPanel( RECORD_NOTICE_KEY );
        }
    }

    @Override
    public MonitorView getFrontendContext(  )
    {
        return (MonitorView) super.getFrontendContext(  );
    }

    @Override
    protected void configureMenu( MenuBuilder builder )
    {
        super.configureMenu( builder );

        builder.createItemLast( getFrontendContext(  ).getToggleAction(  ), MenuBuilder.PRIORITY_LOW );
        builder.addSeparatorLast( MenuBuilder.PRIORITY_LOW );
    }

    @Override
    protected void configureToolbar( ToolBarBuilder builder )
    {
        super.configureToolbar( builder );
        builder.createButtonLast( getFrontendContext(  ).getToggleAction(  ), ToolBarBuilder.LOW );
    }

    @Override
    protected void createComponents(  )
    {
        super.createComponents(  );

        byMonitorsModel = new MonitorUsageStatistics( this, getCalculateAction(  ), MonitorDataType.MONITORS );
        byThreadsModel = new MonitorUsageStatistics( this, getCalculateAction(  ), MonitorDataType.THREADS );
        byClassesModel = new MonitorUsageStatistics( this, getCalculateAction(  ), MonitorDataType.MONITOR_CLASSES );

        byMonitorsPanel = new TablePanel( this, byMonitorsModel, "Monitor Usage Statistics Grouped by Monitors" );
        byThreadsPanel = new TablePanel( this, byThreadsModel, "Monitor Usage Statistics Grouped by Threads" );        
        byClassesPanel = new TablePanel( this, byClassesModel, "Monitor Usage Statistics Grouped by Classes of Monitors" );

        // Until a request is made, export and header info use the monitor table.
        currentModel = byMonitorsModel;
        optionsModel = new StatisticsTypeOptions( getFrontendContext(  ) );

        MonitorsToggleAction action = getFrontendContext(  ).getToggleAction(  );
        recordButton = new RecordNoticePanel<Frontend>( this, action, "Press", "to record monitor events" );
    }

    @Override
    protected void addTabs(  )
    {
        super.addTabs(  );
        addTab( byMonitorsPanel, MONITOR_TAB_TITLE );
        addTab( byThreadsPanel, THREAD_TAB_TITLE );
        addTab( byClassesPanel, CLASS_TAB_TITLE );

        addNotice( recordButton, RECORD_NOTICE_KEY );
    }

    @Override
    protected void registerListeners(  )
    {
        super.registerListeners(  );
        getFrontend(  ).getCommunication(  ).addListener( ClassInfoListReply.class, this );
        getFrontendContext(  ).getToggleAction(  ).addPropertyChangeListener( this );
    }

    /**
     * Clears and refreshes the target table before sending, so old rows are not shown while the
     * reply is pending. The id is stored after sending, so this is synchronized with
     * dataAvailable.
     */
    private synchronized void requestStatistics( MonitorDataType dataType )
    {
        if( dataType == MonitorDataType.MONITORS )
        {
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

        MonitorUsageRequest request = new MonitorUsageRequest( dataType );
        pendingRequestId = getFrontend(  ).getCommunication(  ).sendRequest( request );
    }

    /**
     * Export options for batch export; the "type" property picks the grouping, and everything else
     * is handed to the current table.
     */
    private class StatisticsTypeOptions extends AbstractGraphExporter<Frontend>
    {
        private static final String        TYPE_KEY = "type";

        public StatisticsTypeOptions( ComparisonSettings<Frontend> context )
        {
            super( context );
            initialize(  );
        }
        
        @Override
        public String getStatisticsName(  )
        {
            return STATISTICS_NAME;
        }

        @Override
        protected void addHeaderInfo( List<Descriptor2> infos )
        {
            // The current table's header entries come first, then the "type" entry.
            currentModel.addHeaderInfo( infos );

            Descriptor2 info = new Descriptor2(
                TYPE_KEY, "monitors|threads|classes", "Selects the entity for which the monitor statistics should be calculated. The default value is \"monitors\"." );
            infos.add( info );
        }

        @Override
        protected boolean exportTo( PrintWriter writer, File exportFile )
        {
            return currentModel.exportTo( writer, exportFile );
        }

        @Override
        public boolean applyProperties( Properties properties, ExportTarget.ExportFormat format )
        {
            MonitorDataType type;
            String typeName = properties.getProperty( TYPE_KEY, null );
            // A missing property means "monitors"; names are matched ignoring case.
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
                // An unknown type name fails the export before any request is sent.
                return false;
            }

            // The dialog must exist and hold the type, because dataAvailable reads its selection
            // to route the reply.
            ensureOptionsDialog(  );
            optionsDialog.setSelection(  type );
            requestStatistics( type );

            ((Frontend)getFrontend(  )).getCommunication(  ).flush(  );

            // requestStatistics has already made currentModel the chosen table, so the properties
            // go to that table.
            return currentModel.applyProperties( properties, format );
        }

        @Override
        public File getExportFile( ExportTarget target )
        {
            return currentModel.getExportFile( target );
        }
    }
}
