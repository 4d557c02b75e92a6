/*
 * Shows current lock usage as a graph. refreshData defers its work through
 * FrontendApplication.runLater; that work swaps in the objects of the incoming message and
 * rebuilds the graph while holding lock. Once layout is done, onLayoutDone looks for a cycle with
 * findCycle and paints both endpoints of each of its edges salmon. The loaded flag is set when
 * such a cycle is painted and is never cleared in this class.
 */
package com.zendeno.frontend.lockgraph;

import com.welneria.obf.A.A.A;
import com.welneria.obf.A.A.H;
import com.welneria.obf.A.A.Z;
import com.zendeno.core.comm.messages.ObjectListMessage;
import com.zendeno.frontend.FrontendApplication;

public class CurrentLockingGraph extends MonitorGraphView
{
    /**
     * Set only in onLayoutDone, just before a found cycle is painted; a skipped two-edge result
     * leaves it false.
     */
    private boolean loaded = false;
    
    public CurrentLockingGraph(MonitorViewPanel view)
    {
        super(view);
        
        MonitorToolbar toolbar = new MonitorToolbar(this);
        setToolbar(toolbar);
    }

    /**
     * The message is final so the deferred runnable can read it after this method returns.
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public void refreshData(final ObjectListMessage message)
    {
        FrontendApplication.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Replacing data and rebuilding under the same lock keeps any other code
                // synchronized on lock from seeing new data with an old graph.
                synchronized (lock)
                {
                    data = message.getObjects();
                    rebuildGraph();
                }
            }
        });
    }
    
    @Override
    protected String getGraphName()
    {
        return "Current locking graph";
    }
    
    public boolean isLoaded()
    {
        return loaded;
    }
    
    @Override
    protected void onLayoutDone()
    {
        // highlight the nodes of a lock cycle
        A cycle = com.welneria.obf.A.F.I.findCycle(graph, false);
        if (cycle.size() > 0)
        {
            // Example: a two-edge result whose first and last edge share both source and target is
            // ignored, so no node is colored and loaded stays false.
            if (cycle.size() == 2 &&
                    cycle.firstEdge().source() == cycle.lastEdge().source() &&
                    cycle.firstEdge().target() == cycle.lastEdge().target())
            {
                return;
            }
            
            loaded = true;
            
            Z c = cycle.edges();
            while (c.ok())
            {
                H e = c.edge();
                // Both endpoints are painted, so a node on two edges of the cycle is simply
                // colored twice.
                graph.getNodeRealizer(e.source()).setBackgroundColor(colorSalmon);
                graph.getNodeRealizer(e.target()).setBackgroundColor(colorSalmon);
                c.next();
            }
        }
    }
}
