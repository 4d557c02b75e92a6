/*
 * Extends the locking history popup with a link-style label that jumps to the matching row of the
 * monitor history table, and with hyperlink handling that selects another event in the graph by
 * id. initComponents creates the label and layoutComponents adds it, so initComponents has to run
 * first. The show action hides the popup, then asks the UsageHistoryView to select the popup's
 * event. Only on success is the hover cleared and the history view shown; otherwise a warning
 * explains that the entry is not available there.
 */
package com.zendeno.frontend.lockgraph;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.monitors.usage.UsageHistoryView;
import com.ui.widgets.ActionLabel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

public class HistoryLinkPopup extends LockingHistoryPopup
{
    private ActionLabel label;
    
    private Action showInHistoryAction;
    
    public HistoryLinkPopup(LockingHistoryGraph content)
    {
        super(content);
    }

    @Override
    protected void initComponents()
    {
        super.initComponents();

        showInHistoryAction = new AbstractAction("Show in monitor history")
        {
            @SuppressWarnings("synthetic-access")
            @Override
            public void actionPerformed(ActionEvent e)
            {
                hidePopup();
                
                MonitorGraphView graph = getGraph();
                // The cast requires the graph's owner view to be a LockingHistoryGraphView; any
                // other owner throws ClassCastException.
                LockingHistoryGraphView lockingView = (LockingHistoryGraphView) graph.getOwnerView();
                UsageHistoryView historyView = lockingView.getController().getBlockingPanel();
                
                // selectEntry returns false when the event has no row in the history table, which
                // leads to the warning below.
                if (historyView.selectEntry(getSelectedEvent()))
                {
                    graph.clearHover();
                    lockingView.getModel().getNavigator().showView(historyView);
                }
                else
                {
                    FrontendApplication.showMessage(graph, "The selected entry is not available " +
                            "in the monitor history view.\n\n" +
                            "Events are added to the monitor history view after they complete.",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        };
        
        label = new ActionLabel(showInHistoryAction);
        
        // The label takes the popup's background color so it blends with the popup body.
        label.setBackground(getBackgroundColor());
    }
    
    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();
        
        // "newline" puts the label on its own row below the content laid out by the base class.
        getContentPane().add(label, "newline");
    }

    @Override
    protected String getExtraConstraints()
    {
        return "[]";
    }
    
    @Override
    protected void onHyperlink(HyperlinkEvent ev)
    {
        HyperlinkEvent.EventType type = ev.getEventType();
        // Only ACTIVATED events act; entering or leaving a link does nothing.
        if (type == HyperlinkEvent.EventType.ACTIVATED)
        {
            String descr = ev.getDescription();
            // The link description must be a decimal id such as "42"; any other text makes
            // parseLong throw NumberFormatException.
            long id = Long.parseLong(descr);
            onLinkActivated(id);
        }
    }
    
    protected void onLinkActivated(long id)
    {
        // The popup is hidden and the onHide hook runs before the graph selection changes.
        hidePopup();
        onHide();
        
        LockingHistoryGraph content = (LockingHistoryGraph) getGraph();
        content.selectId(id);
    }
    
    /**
     * Called from onLinkActivated; empty here, so it has no effect unless overridden.
     */
    protected void onHide()
    {
        // hook for subclasses
    }
}
