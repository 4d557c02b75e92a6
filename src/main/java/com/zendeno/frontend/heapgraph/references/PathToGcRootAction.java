/*
 * Layout action that takes its name, tooltip and icons from PathToRootActionConfigurer, so it
 * matches every other action configured there.
 */
package com.zendeno.frontend.heapgraph.references;

import com.zendeno.frontend.graph.layout.actions.AbstractLayoutAction;
import com.zendeno.frontend.heapgraph.actions.PathToRootActionConfigurer;

public class PathToGcRootAction extends AbstractLayoutAction {

    public PathToGcRootAction() {
        PathToRootActionConfigurer.configure(this);
    }
}
