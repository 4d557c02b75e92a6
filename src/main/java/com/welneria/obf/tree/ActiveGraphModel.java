/*
 * Undo manager that also tracks which graph is active. Model events of types 6, 7 and 8 become
 * edits recorded with addEdit, and types 6 and 7 also make the event's graph active. During undo
 * or redo, setActiveGraph only gathers graphs into pendingGraph. undo() and redo() then publish
 * the result once as an "activeGraph" property change. The inner edits carry out their changes
 * through the AreaIndex host.
 */
package com.welneria.obf.tree;

import com.welneria.graph.view.UndoManager2;
import com.welneria.model.Edge;
import com.welneria.model.Extent;
import com.welneria.obf.graph.model.Graph;
import com.welneria.obf.graph.model.ModelEdit;
import com.welneria.model.Node2;
import com.welneria.model.NodeList;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ActiveGraphModel extends UndoManager2 implements ViewListener
{
  private AreaIndex host;
  private Graph activeGraph;
  /**
   * Collects the graphs set during a single undo or redo. It is cleared at the start and end of
   * each one.
   */
  private Graph pendingGraph = null;
  private PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

  public ActiveGraphModel( AreaIndex host )
  {
    this.host = host;
  }

  /**
   * Any event type other than 6, 7 or 8 records no edit.
   */
  public void modelChanged( ModelEvent e )
  {
    switch ( e.getType() )
    {
    case 6:
    {
      Node2 n = ( Node2 )e.getData();
      Graph g = e.getNode();
      // The SwitchEdit constructor captures the node's current attachment state and graph from the
      // host right away.
      addEdit( new SwitchEdit( n ) );
      setActiveGraph( g );
      break;
    }
    case 7:
    {
      Edge ed = ( Edge )e.getData();
      Graph g = e.getNode();
      // The host decides whether the edge counts as connected; if it does, EdgeEdit records its
      // source and target at construction.
      addEdit( new EdgeEdit( g, ed, host.hasEndpoints( ed ) ) );
      setActiveGraph( g );
      break;
    }
    case 8:
    {
      NodeList l = ( NodeList )e.getData();
      // An empty list records no edit and leaves its owner un-invalidated.
      if ( l.isEmpty() )
        break;
      l.getOwner().invalidate();
      Node2 n = ( Node2 )e.getRawNode();
      addEdit( new ReplaceEdit( n, l ) );
      break;
    }
    default:
      break;
    }
  }

  public void addPropertyChangeListener( PropertyChangeListener l )
  {
    changeSupport.addPropertyChangeListener( l );
  }

  public void removePropertyChangeListener( PropertyChangeListener l )
  {
    changeSupport.removePropertyChangeListener( l );
  }

  public Graph getActiveGraph()
  {
    return activeGraph;
  }

  public void setActiveGraph( Graph g )
  {
    // While undoing, graphs are only accumulated, merged through the host when more than one
    // arrives, and no event is fired for them here. Otherwise a new graph fires "activeGraph".
    if ( isUndoing() )
    {
      if ( pendingGraph == null )
        pendingGraph = g;
      else
        pendingGraph = host.mergeGraphs( pendingGraph, g );
    }
    else if ( activeGraph == g )
      return;
    else
    {
      Graph old = activeGraph;
      activeGraph = g;
      changeSupport.firePropertyChange( "activeGraph", old, g );
    }
  }

  public void handleEvent( Extent e )
  {
    // extents of kind 12 and 13 leave the active graph unchanged
    byte t = e.getKind();
    if ( !( t == 13 || t == 12 ) )
      setActiveGraph( e.getGraph() );
    // The active graph is updated, and its property change fired, before the base class handles
    // the extent.
    super.handleEvent( e );
  }

  public void redo()
  {
    // Clearing first means only graphs set during this redo get published. Passing null as the old
    // value makes PropertyChangeSupport always fire, even when the graph is the same as before.
    pendingGraph = null;
    super.redo();
    if ( pendingGraph != null )
    {
      activeGraph = pendingGraph;
      changeSupport
          .firePropertyChange( "activeGraph", null, activeGraph );
      pendingGraph = null;
    }
  }

  public void undo()
  {
    pendingGraph = null;
    super.undo();
    if ( pendingGraph != null )
    {
      activeGraph = pendingGraph;
      changeSupport
          .firePropertyChange( "activeGraph", null, activeGraph );
      pendingGraph = null;
    }
  }

  abstract class BaseEdit implements ModelEdit
  {
    public void touch()
    {
    }
  }
  
  /**
   * Each call swaps the node between its current state and the state recorded last time, so undo
   * simply calls redo. For example, a node attached to graph A at record time and later detached
   * is reattached to A; the next call records ATTACHED with A and detaches it.
   */
  class SwitchEdit extends BaseEdit
  {
    static final byte STATE_DETACHED = 0;
    static final byte STATE_ATTACHED = 1;
    static final byte STATE_ROOT = 2;
    byte state;
    Node2 node;
    Graph g;

    public SwitchEdit( Node2 n )
    {
      node = n;
      captureState();
      if ( state == STATE_ATTACHED )
        g = host.findGraphOf( n );
      else
        g = null;
    }

    void captureState()
    {
      if ( host.isRootNode( node ) )
        state = STATE_ROOT;
      else if ( host.isAttached( node ) )
        state = STATE_ATTACHED;
      else
        state = STATE_DETACHED;
    }

    public void redo()
    {
      // These must be read before captureState overwrites them.
      byte old = state;
      Graph oldGraph = g;
      captureState();
      if ( state == STATE_ATTACHED )
        g = host.findGraphOf( node );
      if ( old == STATE_ATTACHED )
        host.attach( node, oldGraph );
      else if ( old == STATE_DETACHED )
        host.detach( node );
      else if ( old == STATE_ROOT )
        host.restoreRoot( node );
    }

    public void undo()
    {
      redo();
    }
  }

  /**
   * Treats added as whether the node was added. The parent graph is looked up from the host right
   * before each detach, so the matching attach restores the node into the same graph.
   */
  class NodeEdit extends BaseEdit
  {
    boolean added;
    Graph g;
    Node2 node;
    Graph pg;

    public NodeEdit( Graph g, Node2 child, boolean parent )
    {
      this.g = g;
      node = child;
      added = parent;
      if ( added )
        pg = host.findGraphOf( node );
    }

    public void redo()
    {
      if ( added )
        host.attach( node, pg );
      else
      {
        pg = host.findGraphOf( node );
        host.detach( node );
      }
    }

    public void undo()
    {
      if ( added )
      {
        pg = host.findGraphOf( node );
        host.detach( node );
      }
      else
        host.attach( node, pg );
    }
  }

  /**
   * The endpoints are read right before each disconnect, so the following reconnect restores the
   * same source and target.
   */
  class EdgeEdit extends BaseEdit
  {
    boolean connected;
    Graph g;
    Edge e;
    Graph eg;
    Node2 s, t;

    public EdgeEdit( Graph g, Edge e, boolean connected )
    {
      this.g = g;
      this.e = e;
      this.connected = connected;
      if ( connected )
      {
        s = host.getSource( e );
        t = host.getTarget( e );
      }
    }

    public void redo()
    {
      if ( connected )
        host.reconnect( e, s, t );
      else
      {
        s = host.getSource( e );
        t = host.getTarget( e );
        host.disconnect( e );
      }
    }

    public void undo()
    {
      if ( connected )
      {
        s = host.getSource( e );
        t = host.getTarget( e );
        host.disconnect( e );
      }
      else
        host.reconnect( e, s, t );
    }
  }

  class GraphAddEdit extends BaseEdit
  {
    Graph g, pg;
    NodeList l;

    public GraphAddEdit( Graph g, Graph pg, NodeList l )
    {
      this.g = g;
      this.pg = pg;
      this.l = l;
    }

    public void redo()
    {
      host.insertNodes( l, host.getGraphIndex( g ) );
    }

    public void undo()
    {
      host.removeNodes( g, l );
    }
  }

  class GraphRemoveEdit extends BaseEdit
  {
    Graph g, pg;
    NodeList l;

    /**
     * The argument order (pg, g, l) differs from GraphAddEdit's (g, pg, l).
     */
    public GraphRemoveEdit( Graph pg, Graph g, NodeList l )
    {
      this.pg = pg;
      this.g = g;
      this.l = l;
    }

    public void redo()
    {
      host.removeNodes( g, l );
    }

    public void undo()
    {
      host.insertNodes( l, host.getGraphIndex( g ) );
    }
  }

  class ReplaceEdit extends BaseEdit
  {
    Node2 node;
    NodeList list;

    ReplaceEdit( Node2 n, NodeList l )
    {
      this.node = n;
      this.list = l;
    }

    public void redo()
    {
      // Read before the replacement and stored as node for the next call, so each call swaps the
      // stored node with the owner's current one.
      Node2 n = host.nodeOf( list.getOwner() );
      host.replaceNodes( list, node );
      node = n;
    }

    public void undo()
    {
      redo();
    }
  }
}
