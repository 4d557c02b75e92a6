/*
 * Shows a single transparent row: a title, a styled label with the blocking and waiting thresholds
 * in microseconds, and a [Change] link that forwards its event to the session window's toolbar
 * view action. Two sources fill the label. refresh reads the session's history config, and each
 * ProfilerDumpResponse from the session controller updates it on the Swing event thread. Both go
 * through updateLabel, so whichever runs last decides what is shown.
 */
package com.zendeno.frontend.monitors;

import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.messages.ProfilerDumpResponse;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.MonitorHistoryConfig;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.ui.widgets.ActionLabel;
import com.ui.widgets.LafUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Shows the blocking and waiting recording thresholds with a link that runs the window's View
 * Settings action.
 */
public class RecordingThresholdsPanel extends JPanel implements DataAvailableListener
{
    private JLabel                     titleLabel;
    private StyledLabel                valuesLabel;
    private ActionLabel                changeButton;
    private SessionWindow                           frontend;

    public RecordingThresholdsPanel( final SessionWindow frontend )
    {
        this.frontend = frontend;

        setOpaque( false );

        // Registration comes before valuesLabel is assigned. dataAvailable defers its label update
        // with invokeLater.
        frontend.getSessionController(  ).addListener( ProfilerDumpResponse.class, this );

        titleLabel = new JLabel( "Recording thresholds: " );
        titleLabel.setOpaque( false );
        valuesLabel = new StyledLabel(  );
        changeButton = new ActionLabel( "[Change]", new AbstractAction(  )
        {
            public void actionPerformed( ActionEvent e )
            {
                frontend.getToolbarViewAction(  ).actionPerformed( e );
            }
        } );

        // No insets and three columns, holding the title, values and link in the order they are
        // added.
        setLayout( new MigLayout( "insets 0", "[][][]" ) );

        add( titleLabel );
        add( valuesLabel );
        add( changeButton );
    }

    public void dataAvailable( final DataAvailableEvent event )
    {
        // Events may arrive off the Swing event thread, so the label update is queued onto it.
        SwingUtilities.invokeLater( new Runnable(  )
        {
            public void run(  )
            {
                ProfilerDumpResponse response = (ProfilerDumpResponse)event.getData(  );
                // The response's first and last index carry the blocking and waiting thresholds
                // the agent records with.
                updateLabel( response.getFirstIndex(  ), response.getLastIndex(  ) );
            }
        } );
    }

    public void refresh(  )
    {
        ProfilingSession settings = frontend.getSession(  );
        // Without a session the label keeps its current text.
        if( settings != null )
        {
            MonitorHistoryConfig config = settings.getHistoryConfig(  );
            updateLabel( config.getBlockingThreshold(  ), config.getWaitingThreshold(  ) );
        }
    }

    private void updateLabel( int lowerThreshold, int upperThreshold )
    {
        // Braces with ":b" are StyledLabelBuilder markup for bold, so each formatted number and
        // its µs unit are bold. The result looks like "{N µs:b} blocking / {M µs:b} waiting ".
        StringBuilder buffer = new StringBuilder(  );
        buffer.append( "{" );
        buffer.append( FrontendApplication.formatNumber( lowerThreshold ) );
        buffer.append( " \u00B5s:b} blocking" );
        buffer.append( " / " );
        buffer.append( "{" );
        buffer.append( FrontendApplication.formatNumber( upperThreshold ) );
        buffer.append( " \u00B5s:b} waiting " );

        StyledLabelBuilder.setStyledText( valuesLabel, buffer.toString(  ) );
    }

    @Override
    public int getBaseline( int width, int height )
    {
        // Reports the title label's baseline so enclosing layouts can align this panel with
        // neighbouring text.
        return LafUtils.getBaseline( titleLabel, width, height );
    }

}
