/*
 * Temporarily replaces the graph's selected-edges provider so the router sees a selection derived
 * from the current routing mode, then puts the previous provider and mode back. prepareFilter
 * records the mode and the existing provider and, for modes 0 and 4, installs a filter in its
 * place. installProvider runs prepareFilter and then copies whatever selected-edges provider is
 * now registered into a fresh edge map. restoreProvider must come after those calls, because it
 * relies on the savedMode, originalProvider and newProvider they set.
 */
package com.welneria.layout.router.organic;

import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.layout.router.Orient;
import com.welneria.obf.layout.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.EdgeMap;
import com.welneria.obf.graph.util.DataFilter;

class DataProviderSwitch {
  private GraphModel graph;
  private RoutingState mode;
  private byte savedMode;
  private CostFunction originalProvider;
  private EdgeMap newProvider;

  public DataProviderSwitch(GraphModel graph, RoutingState mode) {
    super();
    this.graph = graph;
    this.mode = mode;
  }

  EdgeMap getNewProvider() {
    return newProvider;
  }

  /**
   * Mode 2 needs the edge selection and mode 4 the node selection; no other mode is checked.
   */
  public void checkProvidersRegistered() {
    if (mode.getMode() == 2) {
      if (graph.getDataProvider(Orient.SELECTED_EDGES_DP) == null) {
        throw new IllegalStateException
            ("No DataProvider " + Orient.SELECTED_EDGES_DP +
             " registered with graph!");
      }
    } else if (mode.getMode() == 4) {
      if (graph.getDataProvider(Orient.SELECTED_NODES_DP) == null) {
        throw new IllegalStateException
            ("No DataProvider " + Orient.SELECTED_NODES_DP +
             " registered with graph!");
      }
    }
  }

  public void installProvider() {
    prepareFilter();

    // This is read after prepareFilter, so for saved modes 0 and 4 it is the filter just
    // installed, and the copy fixes that filter's answer for each edge.
    final CostFunction selectedEdgesDP =
        graph.getDataProvider(Orient.SELECTED_EDGES_DP);
    // Copy edges to new map if selectedEdgesDP is not null
    if (selectedEdgesDP != null) {
      newProvider = graph.createEdgeMap();
      EdgeCursor edges = graph.getEdgeCursor();
      while (edges.isValid()) {
        Edge e = edges.edge();
        newProvider.put(e, selectedEdgesDP.get(e));
        edges.next();
      }

      graph.setDataProvider(Orient.SELECTED_EDGES_DP, newProvider);
    }
  }

  public void prepareFilter() {
    DataFilter filter = null;
    savedMode = mode.getMode();
    // The router runs in mode 2 from here on; the saved mode is what restoreProvider puts back.
    mode.setMode((byte) 2);
    originalProvider = graph.getDataProvider(Orient.SELECTED_EDGES_DP);
    final CostFunction selectedNodesDP =
        graph.getDataProvider(Orient.SELECTED_NODES_DP);
    if (savedMode == 0) {
      filter = new DataFilter() {
        public boolean get(Object obj) {
          return true;
        }
      };
    } else if (savedMode == 4) {
      // In mode 4 an edge counts as selected when either end node is selected, and every edge
      // counts when no node provider exists.
      filter = new DataFilter() {
        public boolean get(Object obj) {
          Edge e = (Edge)obj;
          if (selectedNodesDP == null) {
            return true;
          }
          return selectedNodesDP.get(e.getSource()) ||
              selectedNodesDP.get(e.getTarget());
        }
      };
    }

    if (filter != null) { // if filter != null, we overwrite the dp
      mode.setMode((byte) 2);
      graph.setDataProvider(Orient.SELECTED_EDGES_DP, filter);
    }
  }

  public void restoreProvider() {
    // The original is put back, or removed when there was none, whenever the saved mode was not 2
    // or a copied map was installed. That saved mode is also restored.
    if (savedMode != 2 || newProvider != null) {
      // if we overwrote the original provider
      if (originalProvider != null) {
        graph.setDataProvider(Orient.SELECTED_EDGES_DP, originalProvider);
      } else {
        graph.removeDataProvider(Orient.SELECTED_EDGES_DP);
      }
      mode.setMode(savedMode);
    }
    if (newProvider != null) {
      graph.removeEdgeMap(newProvider);
    }
  }
}
