package com.welneria.graph.view;

import com.welneria.obf.A.A.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

/**
   Manages views of a single model graph and keeps their elements synchronized
   with the model.
   <p>
   Changes to the model are propagated to all views. Changes to a view whose
   <code>synchronized</code> flag is set are propagated to the model and from
   there to all other views. A view's {@link ViewFilter filter} decides which
   elements are copied into or removed from that view.
   <p>
   The correspondence between model and view elements is kept in node and edge
   maps that are stored inside each view, in both directions.
   <p>
   The manager of a model is obtained via {@link #forView forView}, which is
   the only way to instantiate a view manager.
*/
public class ModelViewManager {
   /**
      Data key indexing the ModelViewManager inside the model.
   */
   private static final Object managerKey =
         "y.view.ModelViewManager.MANAGER_KEY";
   /**
      Data key indexing the model graph inside a view.
   */
   private static final Object modelKey =
         "y.view.ModelViewManager.MODEL_KEY";
   /**
      Data key indexing the edge map in model-to-view direction
      inside a view.
   */
   private static final Object model2ViewEdges =
         "y.view.ModelViewManager.MODEL_2_VIEW_EDGES";
   /**
      Data key indexing the node map in model-to-view direction
      inside a view.
   */
   private static final Object model2ViewNodes =
         "y.view.ModelViewManager.MODEL_2_VIEW_NODES";
   /**
      Data key indexing the edge map in view-to-model direction
      inside a view.
   */
   private static final Object view2ModelEdges =
         "y.view.ModelViewManager.VIEW_2_MODEL_EDGES";
   /**
      Data key indexing the node map in view-to-model direction
      inside a view.
   */
   private static final Object view2ModelNodes =
         "y.view.ModelViewManager.VIEW_2_MODEL_NODES";

   /* The model graph. */
   private final com.welneria.obf.A.A.D model;
   private final ModelViewManager.RecordingFactory modelLookup;
   /* Listener to model changes. */
   private final ModelListener modelListener = new ModelListener(
         new CallbackRunner() {
            public void run(Callback callback) {
               applyToViews(callback);
            }
         }
   );
   /* Listener to view changes. */
   private final ModelListener viewListener = new ModelListener(
         new CallbackRunner() {
            public void run(Callback callback) {
               applyToModel(callback);
            }
         }
   );

   /* List of all views. */
   private final List views;
   /* State of each view, keyed by the view graph. */
   private final Map states;

   /* The default lookup. */
   private ModelViewManager.RecordingFactory defaultLookup;

   /**
      Creates a new model view manager on the specified model graph.
      @param model The model graph.
   */
   private ModelViewManager(com.welneria.obf.A.A.D model) {
      this.model = model;
      this.model.ã(this.modelListener);

      this.modelLookup = new ModelViewManager.RecordingFactory(model.Ù());
      this.views = new ArrayList<>(2);
      this.states = new HashMap<>();

      // The default lookup is built with a null delegate, so it starts out with the default
      // factory.
      this.defaultLookup = new ModelViewManager.RecordingFactory(null);
   }

   /**
      Returns the model graph of this view manager.
      @return The model graph of this view manager.
   */
   public com.welneria.obf.A.A.D getModel() {
      return this.model;
   }

   /**
      Instantiates a new view, populates it with a copy of the model and
      attaches it to this view manager.
      @param factory The factory to use for creating new nodes and edges in the
         view, or <code>null</code> for the default lookup.
      @param filter The filter to use for the view.
      @param enabled Determines whether or not changes to the view are
         propagated to the model.
      @return The new view graph.
   */
   public com.welneria.obf.A.A.D createView(com.welneria.obf.A.D.l._E factory,
         ViewFilter filter, boolean enabled) {
      return this.createViewInternal(null, factory, filter, enabled, true);
   }

   /**
      Attaches an existing graph as new view to this view manager.
      @param view The graph to be used as new view.
      @param filter The filter to use for the view.
      @param enabled Determines whether or not changes to the view are
         propagated to the model.
   */
   public void attachView(com.welneria.obf.A.A.D view, ViewFilter filter, boolean enabled) {
      if (null == view) {
         throw new IllegalArgumentException("null");
      }

      // A view that already carries a model entry belongs to some manager and must not get a
      // second set of maps.
      if (null != view.Ê(ModelViewManager.modelKey)) {
         throw new IllegalArgumentException("view already associated to a model");
      }

      // An attached view keeps its current factory, wrapped for recording. It is not filled from
      // the model, so it starts without any correspondences.
      this.createViewInternal(view, view.Ù(), filter, enabled, false);
   }

   private com.welneria.obf.A.A.D createViewInternal(com.welneria.obf.A.A.D view, com.welneria.obf.A.D.l._E factory,
         ViewFilter filter, boolean enabled, boolean init) {
      // The default lookup instance is shared by every view created without an own factory.
      ModelViewManager.RecordingFactory f = (factory != null) ?
            new ModelViewManager.RecordingFactory(factory) : this.defaultLookup;

      // Create the view, if necessary.
      if (null == view) {
         view = f.A();
      }

      // Hand the delegate factory to the view.
      view.Ø(f.getDelegate());

      // Register the model and the correspondence maps with the view.
      view.ß(ModelViewManager.modelKey, com.welneria.obf.A.D.H.B(this.model));
      // Weak keys keep these maps from holding on to elements that were removed and are no longer
      // referenced elsewhere. An entry may still point to an element that has left its graph.
      view.ß(ModelViewManager.model2ViewEdges,
            com.welneria.obf.A.D.Z.H(new WeakHashMap<>()));
      view.ß(ModelViewManager.model2ViewNodes,
            com.welneria.obf.A.D.Z.K(new WeakHashMap<>()));
      view.ß(ModelViewManager.view2ModelEdges,
            com.welneria.obf.A.D.Z.H(new WeakHashMap<>()));
      view.ß(ModelViewManager.view2ModelNodes,
            com.welneria.obf.A.D.Z.K(new WeakHashMap<>()));

      // Possibly, initialize the view by copying the model.
      if (init) {
         // Copying runs before the view listener is attached, so the initial fill is not reported
         // back to the model.
         new ModelViewManager.GraphCopier(f, filter).M(this.model, view);
      }

      // Listen to the view, if its changes are to be propagated.
      if (enabled) {
         view.ã(this.viewListener);
      }
      // The view is registered only after its maps are in place. The listener and the lookup
      // functions rely on those maps.
      this.views.add(view);

      // Store the state of the view.
      this.states.put(view, new ModelViewManager.ViewState(f, filter, enabled));

      return view;
   }

   /**
      Removes the specified view from this view manager.
      @param view The view to remove.
   */
   public void removeView(com.welneria.obf.A.A.D view) {
      if (null == view) {
         return;
      }

      // Is this a view of the model?
      this.checkView(view);

      this.unbindView(view);

      // After unbinding, the view's maps are gone. From here on checkView rejects the view, and
      // the listener ignores its events.
      this.states.remove(view);
      this.views.remove(view);
   }

   /**
      Returns an iterator that iterates over all views of this view manager.
      The iterator does not support removal.
      @return An iterator over all views.
      @see #removeView
      @see #attachView
   */
   public Iterator viewIterator() {
      return new Iterator() {
         // This reads the live view list, so adding or removing views while iterating affects this
         // iterator.
         private final Iterator iterator = ModelViewManager.this.views.iterator();

         public boolean hasNext() {
            return this.iterator.hasNext();
         }

         public Object next() {
            return this.iterator.next();
         }

         public void remove() {
            throw new UnsupportedOperationException();
         }
      };
   }

   /**
      Returns an iterator over the counterparts of a model edge in all views
      of this view manager.
      @param edge The model edge.
      @return An iterator over the corresponding view edges.
      @see #iterateNodeViews
   */
   public Iterator iterateEdgeViews(final com.welneria.obf.A.A.H edge) {
      return new MappingIterator() {
         Object mapView(com.welneria.obf.A.A.D view) {
            return ModelViewManager.this.translateEdge(ModelViewManager.this.model, edge, view);
         }
      };
   }

   /**
      Returns an iterator over the counterparts of a model node in all views
      of this view manager.
      @param node The model node.
      @return An iterator over the corresponding view nodes.
      @see #iterateEdgeViews
   */
   public Iterator iterateNodeViews(final com.welneria.obf.A.A.Y node) {
      return new MappingIterator() {
         Object mapView(com.welneria.obf.A.A.D view) {
            return ModelViewManager.this.translateNode(ModelViewManager.this.model, node, view);
         }
      };
   }

   /**
      Returns the current default factory of this view manager.
      @see #setDefaultLookup
   */
   public com.welneria.obf.A.D.l._E getDefaultLookup() {
      return this.defaultLookup.getDelegate();
   }

   /**
      Sets the default lookup for this view manager.
      @param lookup The factory to use.
      @see #getDefaultLookup
   */
   public void setDefaultLookup(com.welneria.obf.A.D.l._E lookup) {
      // Views created earlier keep the RecordingFactory stored in their ViewState. Replacing the
      // default therefore affects only views created or looked up afterwards.
      this.defaultLookup = new ModelViewManager.RecordingFactory(lookup);
   }


   /**
      Determines the view edge that represents the specified model edge in the 
      specified view, if the view is managed by this view manager.
      
      @param edge The model edge to convert into a view edge.
      @param view The view managed by this view manager.
      @return The view edge corresponding to the specified model edge, or null.
   */
   public com.welneria.obf.A.A.H viewEdgeOf(com.welneria.obf.A.A.H edge, com.welneria.obf.A.A.D view) {
      this.checkView(view);
      return this.translateEdge(this.model, edge, view);
   }

   /**
      Determines the model edge that represents the specified view edge in the 
      model, if the view edge belongs to a view managed by this view manager.
      
      @param edge The view edge to convert into a model edge.
      @return The model edge corresponding to the specified view edge, or null.
      @throws IllegalArgumentException if the specified edge does not belong
         to a view managed by this view manager.
   */
   public com.welneria.obf.A.A.H modelEdgeOf(com.welneria.obf.A.A.H edge) {
      com.welneria.obf.A.A.D view = edge.ª();
      if (null != view) {
         // The element's own graph must be a managed view. Elements of the model or of foreign
         // graphs are rejected.
         this.checkView(view);
         return this.translateEdge(view, edge, this.model);
      } else {
         throw new IllegalArgumentException("view does not belong to a graph");
      }
   }

   /**
      Determines the view node that represents the specified model node in the 
      specified view, if the view is managed by this view manager.

      @param node The model node to convert into a view node.
      @param view The view managed by this view manager.
      @return The view node corresponding to the specified model node, or null.
   */
   public com.welneria.obf.A.A.Y viewNodeOf(com.welneria.obf.A.A.Y node, com.welneria.obf.A.A.D view) {
      this.checkView(view);
      return this.translateNode(this.model, node, view);
   }

   /**
      Determines the model node that represents the specified view node in the 
      model, if the view node belongs to a view managed by this view manager.

      @param node The view node to convert into a model node.
      @return The model node corresponding to the specified view node, or null.
      @throws IllegalArgumentException if the specified node does not belong
         to a view managed by this view manager.
   */
   public com.welneria.obf.A.A.Y modelNodeOf(com.welneria.obf.A.A.Y node) {
      com.welneria.obf.A.A.D view = node.U();
      if (null != view) {
         this.checkView(view);
         return this.translateNode(view, node, this.model);
      } else {
         throw new IllegalArgumentException("view does not belong to a graph");
      }
   }

   /**
      Obtains a node from the model graph of this view manager, optionally
      suspending the model -> view synchronization meanwhile.
      @param enabled Flag determining whether or not the synchronization with
         the views stays enabled.
      @return The node obtained from the model.
   */
   public com.welneria.obf.A.A.Y getNodes(boolean enabled) {
      if (enabled) {
         return this.model.Ô();
      }
      // The previous flag is restored in finally. A call made while listening is already off
      // therefore leaves it off.
      boolean oldEnabled = this.modelListener.isListening();
      try {
         this.modelListener.setListening(false);
         return this.model.Ô();
      } finally {
         this.modelListener.setListening(oldEnabled);
      }
   }

   /**
      Creates an edge in the model graph of this view manager, optionally 
      suspending the synchronization into the views.
      @param source The source node of the edge to be created.
      @param target The target node of the edge to be created.
      @param enabled Flag indicating the state of model -> view synchronization:
         <code>true</code> activates the synchronization, <code>false</code>
         deactivates the synchronization.
      @return The newly created model edge.
   */
   public com.welneria.obf.A.A.H createEdge(com.welneria.obf.A.A.Y source, com.welneria.obf.A.A.Y target, boolean enabled) {
      // Do the parameters make sense?
      if (null == source || null == target) {
         throw new IllegalArgumentException("null");
      }

      com.welneria.obf.A.A.H newEdge;

      // Create that model edge.
      if (enabled) {
         newEdge = this.model.ò(source, target);
      } else {
         boolean oldEnabled = this.modelListener.isListening();
         try {
            this.modelListener.setListening(false);
            newEdge = this.model.ò(source, target);
         } finally {
            this.modelListener.setListening(oldEnabled);
         }
      }

      return newEdge;
   }

   /**
      Obtains a node from the specified view. If the requested synchronization
      differs from the view's state, the view -> model listener is attached or
      suspended meanwhile.
      @param view The view managed by this view manager.
      @param enabled Flag determining whether or not the view -> model
         synchronization should be enabled.
      @return The node obtained from the view.
   */
   public com.welneria.obf.A.A.Y getViewNodes(com.welneria.obf.A.A.D view, boolean enabled) {
      if (null == view) {
         throw new IllegalArgumentException("null");
      }

      this.checkView(view);

      com.welneria.obf.A.A.Y r;
      ModelViewManager.ViewState state = (ModelViewManager.ViewState)this.states.get(view);
      // The temporary attach or detach is undone in finally, so the stored enabled state of the
      // view stays accurate after the call.
      if (state.enabled != enabled) {
         boolean oldEnabled = this.modelListener.isListening();
         if (enabled) {
            try {
               view.ã(this.viewListener);
               this.viewListener.setListening(true);
               r = view.Ô();
            } finally {
               this.viewListener.setListening(oldEnabled);
               view.é(this.viewListener);
            }
         } else {
            try {
               this.viewListener.setListening(false);
               r = view.Ô();
            } finally {
               this.viewListener.setListening(oldEnabled);
            }
         }
         return r;
      }

      return view.Ô();
   }

   /**
      Creates a new edge in the view that contains the specified source node,
      temporarily attaching or detaching the view -> model listener if the
      requested synchronization differs from the view's state.
      @param source The source node of the edge in the view.
      @param target The target node of the edge in the view.
      @param enabled Whether or not the created edge is to be synchronized to
         the model and all views.
      @return The newly created view edge.
   */
   public com.welneria.obf.A.A.H createViewEdge(com.welneria.obf.A.A.Y source, com.welneria.obf.A.A.Y target, boolean enabled) {
      // Do the parameters make sense?
      if (null == source || null == target) {
         throw new IllegalArgumentException("null");
      }

      com.welneria.obf.A.A.D view = source.U();
      if (null == view) {
         throw new IllegalArgumentException("source node does not belong to a graph");
      }

      this.checkView(view);

      com.welneria.obf.A.A.H newEdge;

      // Create the new edge.
      ModelViewManager.ViewState state = (ModelViewManager.ViewState)this.states.get(view);
      // If the requested mode matches the view's state, the listener is already set up correctly
      // and the edge is created directly.
      if (state.enabled != enabled) {
         if (enabled) {
            try {
               view.ã(this.viewListener);
               newEdge = view.ò(source, target);
            } finally {
               view.é(this.viewListener);
            }
         } else {
            try {
               view.é(this.viewListener);
               newEdge = view.ò(source, target);
            } finally {
               view.ã(this.viewListener);
            }
         }
      } else {
         newEdge = view.ò(source, target);
      }

      return newEdge;
   }

   /**
      Removes the specified model edge, optionally suspending the model -> view
      synchronization meanwhile.
      @param edge The edge to be deleted from the model.
      @param enabled Flag indicating the state of model -> view synchronization:
         <code>true</code> activates the synchronization, <code>false</code>
         deactivates the synchronization.
   */
   public void removeEdge(com.welneria.obf.A.A.H edge, boolean enabled) {
      if (enabled) {
         this.model.Ĕ(edge);
      } else {
         boolean oldEnabled = this.modelListener.isListening();
         try {
            this.modelListener.setListening(false);
            this.model.Ĕ(edge);
         } finally {
            this.modelListener.setListening(oldEnabled);
         }
      }
   }

   /**
      Removes the specified model node, optionally suspending the model -> view
      synchronization meanwhile.
      @param node The node to be deleted from the model.
      @param enabled Flag indicating the state of model -> view synchronization:
         <code>true</code> activates the synchronization, <code>false</code>
         deactivates the synchronization.
   */
   public void removeNode(com.welneria.obf.A.A.Y node, boolean enabled) {
      if (enabled) {
         this.model.à(node);
      } else {
         boolean oldEnabled = this.modelListener.isListening();
         try {
            this.modelListener.setListening(false);
            this.model.à(node);
         } finally {
            this.modelListener.setListening(oldEnabled);
         }
      }
   }

   /**
      Removes the specified edge inside a view, temporarily attaching or
      detaching the view -> model listener if the requested synchronization
      differs from the view's state.
      @param edge The edge to be deleted.
      @param enabled Whether or not the model should be notified if the edge
         gets removed.
   */
   public void removeViewEdge(com.welneria.obf.A.A.H edge, boolean enabled) {
      com.welneria.obf.A.A.D view = edge.ª();
      if (null == view) {
         throw new IllegalArgumentException("edge does not belong to a graph");
      }

      this.checkView(view);

      ModelViewManager.ViewState state = (ModelViewManager.ViewState)this.states.get(view);
      // The listener is added or removed only for this single removal. The ViewState flag is never
      // changed here.
      if (state.enabled != enabled) {
         if (enabled) {
            try {
               view.ã(this.viewListener);
               view.Ĕ(edge);
            } finally {
               view.é(this.viewListener);
            }
         } else {
            try {
               view.é(this.viewListener);
               view.Ĕ(edge);
            } finally {
               view.ã(this.viewListener);
            }
         }
      } else {
         view.Ĕ(edge);
      }
   }

   /**
      Removes the specified node inside a view, temporarily attaching or
      detaching the view -> model listener if the requested synchronization
      differs from the view's state.
      @param node The node to be deleted.
      @param enabled Whether or not the model should be notified if the node
         gets removed.
   */
   public void removeViewNode(com.welneria.obf.A.A.Y node, boolean enabled) {
      com.welneria.obf.A.A.D view = node.U();
      if (null == view) {
         throw new IllegalArgumentException("node does not belong to a graph");
      }

      this.checkView(view);

      ModelViewManager.ViewState state = (ModelViewManager.ViewState)this.states.get(view);
      if (state.enabled != enabled) {
         if (enabled) {
            try {
               view.ã(this.viewListener);
               view.à(node);
            } finally {
               view.é(this.viewListener);
            }
         } else {
            try {
               view.é(this.viewListener);
               view.à(node);
            } finally {
               view.ã(this.viewListener);
            }
         }
      } else {
         view.à(node);
      }
   }

   /**
      Maps the specified model node to the specified view node.
      The view node has to belong to a view managed by this view manager.
      @param model The model node to be mapped.
      @param view The view node to associate the model node with.
      @see #mapEdge
   */
   public void mapNode(com.welneria.obf.A.A.Y model, com.welneria.obf.A.A.Y view) {
      // Is the model node actually contained inside the model?
      if (model.U() != this.model) {
         throw new IllegalArgumentException("model node not in model graph");
      }
      
      // Is the view node actually contained inside a view of the model?
      com.welneria.obf.A.A.D viewGraph = view.U();
      if (null == viewGraph) {
         throw new IllegalArgumentException("view node does not belong to a graph");
      }
      
      this.checkView(viewGraph);

      ((com.welneria.obf.A.A.I)viewGraph.Ê(
            ModelViewManager.model2ViewNodes)).F(model, view);
      ((com.welneria.obf.A.A.I)viewGraph.Ê(
            ModelViewManager.view2ModelNodes)).F(view, model);
   }

   /**
      Maps the specified model edge to the specified view edge.
      The view edge has to belong to a view managed by this view manager.
      @param model The model edge to be mapped.
      @param view The view edge to associate the model edge with.
      @see #mapNode
   */
   public void mapEdge(com.welneria.obf.A.A.H model, com.welneria.obf.A.A.H view) {
      // Is the model edge actually contained inside the model?
      if (model.ª() != this.model) {
         throw new IllegalArgumentException("model edge not in model graph");
      }
      
      // Is the view edge actually contained inside a view of the model?
      com.welneria.obf.A.A.D viewGraph = view.ª();
      if (null == viewGraph) {
         throw new IllegalArgumentException("view edge does not belong to a graph");
      }
      
      this.checkView(viewGraph);

      ((com.welneria.obf.A.A.J)viewGraph.Ê(
            ModelViewManager.model2ViewEdges)).F(model, view);
      ((com.welneria.obf.A.A.J)viewGraph.Ê(
            ModelViewManager.view2ModelEdges)).F(view, model);
   }

   /**
      Triggers model -> views synchronization.
      All views are rebuilt from the model: elements without a model
      counterpart are removed, missing model elements are copied (as filtered).
   */
   public void syncAll() {
      this.applyToViews(new ViewRebuilder(this.model));
   }

   /**
      Triggers model -> view synchronization for the specified view.
      The view is rebuilt from the model: elements without a model counterpart
      are removed, missing model elements are copied (as filtered).
      @param view The view to synchronize with the model.
   */
   public void syncView(com.welneria.obf.A.A.D view) {
      if (null == view) {
         throw new IllegalArgumentException("null");
      }
      this.checkView(view);
      
      // The rebuild changes only this view, and its edits must not reach the model. Listening is
      // switched back on afterwards without checking its earlier state.
      this.viewListener.setListening(false);
      ViewRebuilder rebuilder = new ViewRebuilder(this.model);
      if (rebuilder.accepts(view)) {
         rebuilder.apply(view);
      }
      this.viewListener.setListening(true);
   }

   /**
      Triggers view -> model synchronization for the specified view.
      The model is rebuilt from the view, and the change is propagated to all
      other views.

      @param view The view to synchronize the model with.
   */
   public void refreshView(com.welneria.obf.A.A.D view) {
      if (null == view) {
         throw new IllegalArgumentException("null");
      }
      this.checkView(view);

      // The view's rebuilder derives a model-based rebuilder, which then brings every other view
      // in line with the updated model.
      this.applyToModel(new ViewRebuilder(view));
   }

   /**
      Determines if changes to the specified view are propagated to the model.
      @param view The view to determine the <code>synchronized</code> property
         for.
      @see #setSynchronized
   */
   public boolean isSynchronized(com.welneria.obf.A.A.D view) {
      if (null == view) {
         throw new IllegalArgumentException("null");
      }
      this.checkView(view);
      return ((ModelViewManager.ViewState)this.states.get(view)).enabled;
   }

   /**
      Sets whether changes to the specified view are propagated to the model,
      by attaching or detaching the view listener.
      @param view The view to set the <code>synchronized</code> property for.
      @param enabled The new state of the <code>synchronized</code> property.
      @see #isSynchronized
      @see #refreshView
      @see #syncView
   */
   public void setSynchronized(com.welneria.obf.A.A.D view, boolean enabled) {
      if (null == view) {
         throw new IllegalArgumentException("null");
      }

      this.checkView(view);

      ModelViewManager.ViewState state = (ModelViewManager.ViewState)this.states.get(view);

      // Do some work only, if there is an actual change.
      if (state.enabled != enabled) {
         if (enabled) {
            // Enable, attach the listener.
            view.ã(this.viewListener);
         } else {
            // Disable, detach the listener.
            view.é(this.viewListener);
         }
         // Set the new state.
         state.enabled = enabled;
      }
   }

   /**
      Returns the view's filter.
      @param view The view to determine the filter for.
      @return The view's filter.
      @see #setFilter
   */
   public ViewFilter getFilter(com.welneria.obf.A.A.D view) {
      if (null == view) {
         throw new IllegalArgumentException("null");
      }
      this.checkView(view);
      return ((ModelViewManager.ViewState)this.states.get(view)).filter;
   }

   /**
      Sets the filter of the specified view.
      @param view The view to set the filter for.
      @param filter The new filter.
      @see #getFilter
   */
   public void setFilter(com.welneria.obf.A.A.D view, ViewFilter filter) {
      if (null == view) {
         throw new IllegalArgumentException("null");
      }
      this.checkView(view);
      ((ModelViewManager.ViewState)this.states.get(view)).filter = filter;
   }

   /**
      Disassociates this view manager from the model and from all views.
   */
   public void dispose() {
      // Disassociate from model.
      this.model.é(this.modelListener);
      // Once the entry is removed, the next forView call on this graph creates a fresh manager.
      this.model.î(ModelViewManager.managerKey);

      // Disassociate from all views.
      Iterator it = this.views.iterator();
      while (it.hasNext()) {
         // Views are unbound before the lists are cleared, so each view loses both its listener
         // and its map entries.
         this.unbindView((com.welneria.obf.A.A.D)it.next());
      }

      this.states.clear();
      this.views.clear();
   }

   /**
      Disassociates the specified view from this view manager.
      @param view The view to disassociate from this view manager.
   */
   private void unbindView(com.welneria.obf.A.A.D view) {
      // Detaching is done even for views that were never synchronized, so a view is left without
      // this listener in either case.
      view.é(this.viewListener);

      view.î(ModelViewManager.modelKey);
      view.î(ModelViewManager.model2ViewEdges);
      view.î(ModelViewManager.model2ViewNodes);
      view.î(ModelViewManager.view2ModelEdges);
      view.î(ModelViewManager.view2ModelNodes);
   }

   /**
      Applies the specified view callback to the model and then the derived
      model change to all views except the callback's view.
      @param callback The callback object to be processed.
   */
   private void applyToModel(Callback callback) {
      // Model listening is switched off while the model follows the view, so the model's own
      // change events do not start a second, uncontrolled propagation. The derived change is
      // instead pushed to the views explicitly below.
      this.modelListener.setListening(false);
      this.model.ď();
      // The wrapper keeps the originating view, so BaseCallback.accepts skips that view when the
      // model change is passed on. That view already holds the change.
      Callback modelCallback = new ModelViewManager.DelegatingCallback(
            ((ModelViewManager.BaseCallback)callback).view, callback.derive(this.model));
      // Listening is turned back on unconditionally here, whatever its state was before this call.
      this.model.ä();
      this.modelListener.setListening(true);

      // Propagate the model changes from the view to all other views.
      this.applyToViews(modelCallback);
   }

   /**
      Applies the specified callback to all views that accept it.
      @param callback The callback to apply.
   */
   private void applyToViews(Callback callback) {
      // View listening is off while views are modified, so edits made here are not sent back to
      // the model as new view changes.
      this.viewListener.setListening(false);
      Iterator it = this.views.iterator();
      while (it.hasNext()) {
         com.welneria.obf.A.A.D viewToModify = (com.welneria.obf.A.A.D)it.next();
         // Callbacks built from a graph's own event never accept that graph, so the graph a change
         // came from is not changed twice.
         if (callback.accepts(viewToModify)) {
            viewToModify.ď();
            callback.apply(viewToModify);
            viewToModify.ä();
         }
      }
      this.viewListener.setListening(true);
   }

   /**
      Returns the factory to use for the specified graph: the model's own
      lookup for the model, the view's lookup if it has one, or the
      {@link #defaultLookup default look-up} otherwise.
      @param view The graph to return the factory for.
      @return The factory.
   */
   private com.welneria.obf.A.D.l._E getLookup(com.welneria.obf.A.A.D view) {
      // The model has its own lookup. Unmanaged graphs, and views without a stored factory, use
      // the current default lookup.
      if (view == this.model) {
         return this.modelLookup;
      } else {
         ModelViewManager.ViewState state = (ModelViewManager.ViewState)this.states.get(view);
         if (null == state || null == state.lookup) {
            return this.defaultLookup;
         } else {
            return state.lookup;
         }
      }
   }

   /**
      Returns the {@link ViewFilter view filter} attached to the view's state.
      Returns <code>null</code> for the model and for graphs that are not
      managed by this view manager.
      @param view The view to return the filter for.
      @return The filter.
      @see #getLookup
   */
   private ViewFilter getFilterFor(com.welneria.obf.A.A.D view) {
      // The model is never filtered, so changes coming from views reach it unfiltered.
      if (view == this.model) {
         return null;
      } else {
         ModelViewManager.ViewState state = (ModelViewManager.ViewState)this.states.get(view);
         if (null == state) {
            return null;
         } else {
            return state.filter;
         }
      }
   }

   /**
      Finds the representative of the specified graph element in the specified
      targetGraph. The returned graph element may be <code>null</code>, if there
      is no correspondence.
      @param sourceGraph The graph the source object belongs to.
      @param original The source object to find a correspondence for.
      @param targetGraph The graph in which to search.
      @return The correspondence of the specified node in the specified target
         graph.
   */
   private com.welneria.obf.A.A.Y translateNode(com.welneria.obf.A.A.D sourceGraph,
         com.welneria.obf.A.A.Y original, com.welneria.obf.A.A.D targetGraph) {
      // Determine the correspondent of the specified node...
      com.welneria.obf.A.A.Y refNode = this.lookupNode(sourceGraph, original, targetGraph);

      // If it is not contained in the specified graph, return null.
      return null != refNode && refNode.U() == targetGraph ? refNode : null;
   }

   /* Looks up the mapped node without checking its graph. */
   private com.welneria.obf.A.A.Y lookupNode(com.welneria.obf.A.A.D sourceGraph,
         com.welneria.obf.A.A.Y original, com.welneria.obf.A.A.D targetGraph) {
      // Between two views there is no direct map, so the lookup goes view to model to view. A
      // missing middle step yields a null key for the second map.
      if (sourceGraph == this.model) {
         // Model node...
         return (com.welneria.obf.A.A.Y)targetGraph.Ê(ModelViewManager.model2ViewNodes).D(original);
      } else if (targetGraph == this.model) {
         return (com.welneria.obf.A.A.Y)sourceGraph.Ê(ModelViewManager.view2ModelNodes).D(original);
      } else {
         // View to view, via the model.
         return (com.welneria.obf.A.A.Y)targetGraph.Ê(ModelViewManager.model2ViewNodes).D(
               sourceGraph.Ê(ModelViewManager.view2ModelNodes).D(original));
      }
   }

   /**
      Finds the representative of the specified graph element in the specified
      targetGraph. The returned graph element may be <code>null</code>, if there
      is no correspondence.
      @param sourceGraph The graph the source object belongs to.
      @param original The source object to find a correspondence for.
      @param targetGraph The graph in which to search.
      @return The correspondence of the specified edge in the specified target
         graph.
   */
   private com.welneria.obf.A.A.H translateEdge(com.welneria.obf.A.A.D sourceGraph,
         com.welneria.obf.A.A.H original, com.welneria.obf.A.A.D targetGraph) {
      // Determine the correspondent of the specified edge...
      com.welneria.obf.A.A.H refEdge = this.lookupEdge(sourceGraph, original, targetGraph);

      // If it is not contained in the specified graph, return null.
      return null != refEdge && refEdge.ª() == targetGraph ? refEdge : null;
   }

   /* Looks up the mapped edge without checking its graph. */
   private com.welneria.obf.A.A.H lookupEdge(com.welneria.obf.A.A.D sourceGraph,
         com.welneria.obf.A.A.H original, com.welneria.obf.A.A.D targetGraph) {
      if (sourceGraph == this.model) {
         // Model edge...
         return (com.welneria.obf.A.A.H)targetGraph.Ê(ModelViewManager.model2ViewEdges).D(original);
      } else if (targetGraph == this.model) {
         return (com.welneria.obf.A.A.H)sourceGraph.Ê(ModelViewManager.view2ModelEdges).D(original);
      } else {
         // View to view, via the model.
         return (com.welneria.obf.A.A.H)targetGraph.Ê(ModelViewManager.model2ViewEdges).D(
               sourceGraph.Ê(ModelViewManager.view2ModelEdges).D(original));
      }
   }

   /**
      Checks if the specified view is actually managed by this view manager.
      @param view The view to check.
      @throws IllegalArgumentException if the view is not managed by this view
         manager.
   */
   private void checkView(com.welneria.obf.A.A.D view) {
      // The state map is the single membership test. A graph is managed exactly while it has a
      // ViewState.
      if (!this.states.containsKey(view)) {
         throw new IllegalArgumentException("not a view of model");
      }
   }


   /**
      Returns the view manager of the specified model graph, creating and
      registering one if the graph has none yet.
      @param view The model graph.
      @return The view manager of the graph.
      @throws IllegalArgumentException if the specified graph is
         <code>null</code>.
   */
   public static ModelViewManager forView(com.welneria.obf.A.A.D view) {
      if (null == view) {
         throw new IllegalArgumentException("null");
      }

      // Get an existing manager or create a new one if necessary.
      ModelViewManager manager;
      // The manager is stored as data of the model graph. Every later call for the same graph
      // therefore returns the same instance until dispose removes the entry.
      com.welneria.obf.A.A.K f = view.Ê(ModelViewManager.managerKey);
      if (null != f) {
         // The graph already has a manager, so use that one.
         manager = (ModelViewManager)f.D(view);
      } else {
         // Create a manager and store it inside the graph.
         manager = new ModelViewManager(view);
         view.ß(ModelViewManager.managerKey, com.welneria.obf.A.D.H.B(manager));
      }

      return manager;
   }

   /**
      Copier that copies only elements accepted by a filter and records the
      copies in optional output lists.
   */
   private final class GraphCopier
         extends com.welneria.obf.A.D.l {
      private final ViewFilter filter;

      GraphCopier(
            com.welneria.obf.A.D.l._E factory, ViewFilter filter) {
         super(factory);
         this.filter = filter;
      }

      /* Selects the nodes of the graph that pass the filter. */
      protected com.welneria.obf.A.A.E F(com.welneria.obf.A.A.D g) {
         com.welneria.obf.A.A.X nodes = new com.welneria.obf.A.A.X();
         com.welneria.obf.A.A.E ni = g.ê();
         while (ni.ok()) {
            com.welneria.obf.A.A.Y n = ni.node();
            if (null == this.filter || this.filter.acceptsNode(n)) {
               nodes.add(n);
            }
            ni.next();
         }
         return nodes.k();
      }

      /* Selects the edges of the graph that pass the filter. */
      protected com.welneria.obf.A.A.Z P(com.welneria.obf.A.A.D g) {
         A edges = new A();
         com.welneria.obf.A.A.Z ei = g.Ñ();
         while (ei.ok()) {
            com.welneria.obf.A.A.H e = ei.edge();
            if (null == this.filter || this.filter.acceptsEdge(e)) {
               edges.add(e);
            }
            ei.next();
         }
         return edges.edges();
      }

      void copyNodes(com.welneria.obf.A.A.D source, com.welneria.obf.A.A.E ni,
            com.welneria.obf.A.A.D target, com.welneria.obf.A.A.X output) {
         this.copyInto(this.U(), source, ni, null, target, output, null);
      }

      void copyEdges(com.welneria.obf.A.A.D source,
            com.welneria.obf.A.A.Z ei, com.welneria.obf.A.A.D target, A output) {
         this.copyInto(this.U(), source, null, ei, target, null, output);
      }

      void copyGraph(com.welneria.obf.A.A.D source,
            com.welneria.obf.A.A.E ni, com.welneria.obf.A.A.Z ei,
            com.welneria.obf.A.A.D target, com.welneria.obf.A.A.X noo, A eoo) {
         this.copyInto(this.U(), source, ni, ei, target, noo, eoo);
      }

      /**
         Copies the specified nodes and edges that pass the filter into the
         target graph. An edge is only copied if both of its end nodes have a
         counterpart in the target graph. The copies are added to the given
         output lists, if these are not <code>null</code>.
      */
      private void copyInto(com.welneria.obf.A.D.l._E factory,
            com.welneria.obf.A.A.D source, com.welneria.obf.A.A.E ni, com.welneria.obf.A.A.Z ei,
            com.welneria.obf.A.A.D target, com.welneria.obf.A.A.X noo, A eoo) {
         this.T(factory, source, target);

         // Create copies of all nodes to be copied.
         Map nodeMap = this.J();
         if (null != ni) {
            while (ni.C()) {
               com.welneria.obf.A.A.Y nc = ni.I();
               // Filtered-out nodes get no copy. Edges attached to them are then dropped by the
               // end-node check below.
               if (null == this.filter || this.filter.acceptsNode(nc)) {
                  com.welneria.obf.A.A.Y ncleon = this.H(
                        factory, target, nc);
                  if (null != ncleon) {
                     nodeMap.put(nc, ncleon);

                     // Remember the new node in the added list.
                     if (null != noo) {
                        noo.add(ncleon);
                     }
                  }
               }
               ni.B();
            }
         }

         // Finally, create copies of all edges to be copied.
         Map edgeMap = this.O();
         if (null != ei) {
            while (ei.C()) {
               com.welneria.obf.A.A.H ec = ei.K();
               if (null == this.filter || this.filter.acceptsEdge(ec)) {
                  com.welneria.obf.A.A.Y source1 = ec.source();
                  com.welneria.obf.A.A.Y target1 = ec.target();
                  com.welneria.obf.A.A.Y v = this.resolveNode(source, source1, target, nodeMap);
                  com.welneria.obf.A.A.Y w = this.resolveNode(source, target1, target, nodeMap);

                  // An edge whose end nodes have no counterpart in the target graph is skipped, so
                  // the target never receives an edge with missing ends.
                  if (null != v && null != w) {
                     // Copy the edge into the target graph.
                     com.welneria.obf.A.A.H cleon = this.C(
                           factory, target, v, w, ec);
                     if (null != cleon) {
                        edgeMap.put(ec, cleon);

                        // Remember the new edge in the added list.
                        if (null != eoo) {
                           eoo.add(cleon);
                        }
                     }
                  }
               }
               ei.B();
            }
         }

         this.G(factory, source, target, nodeMap, edgeMap);
      }

      /* Returns the fresh copy of a node, or else its existing counterpart. */
      private com.welneria.obf.A.A.Y resolveNode(com.welneria.obf.A.A.D sourceGraph, com.welneria.obf.A.A.Y original,
            com.welneria.obf.A.A.D targetGraph, Map nodeMap) {
         // A copy made in this pass is preferred. Otherwise an existing counterpart in the target
         // is used, which lets new edges connect to nodes that are already present.
         com.welneria.obf.A.A.Y targetNode = (com.welneria.obf.A.A.Y)nodeMap.get(original);
         if (null != targetNode) {
            return targetNode;
         }
         return ModelViewManager.this.translateNode(sourceGraph, original, targetGraph);
      }
   }

   /* Factory that records the copied elements and maps them to their copies. */
   private final class RecordingFactory implements com.welneria.obf.A.D.l._E {
      private final com.welneria.obf.A.D.l._E delegate;
      private A addedEdges;
      private com.welneria.obf.A.A.X addedNodes;

      /**
         Creates a new RecordingFactory employing the specified delegate factory.
         @param delegate The delegate factory to use for creation operations,
            or <code>null</code> for a default factory.
         @see #getDelegate
      */
      RecordingFactory(com.welneria.obf.A.D.l._E delegate) {
         // A null delegate falls back to a fresh default factory, so getDelegate never returns
         // null.
         this.delegate = (null != delegate) ? delegate : this.createDefaultFactory();

         this.addedEdges = null;
         this.addedNodes = null;
      }

      public com.welneria.obf.A.A.Y C(com.welneria.obf.A.A.D graph, com.welneria.obf.A.A.Y original) {
         // The recording lists exist only from E until B, which resets them to null. A call to C
         // or D outside that window fails on the null list.
         this.addedNodes.add(original);
         return this.delegate.C(graph, original);
      }

      public com.welneria.obf.A.A.H D(com.welneria.obf.A.A.D graph, com.welneria.obf.A.A.Y source,
            com.welneria.obf.A.A.Y target, com.welneria.obf.A.A.H original) {
         this.addedEdges.add(original);
         return this.delegate.D(graph, source, target, original);
      }

      public com.welneria.obf.A.A.D A() {
         return this.delegate.A();
      }

      public void E(com.welneria.obf.A.A.D oldOrdering,
            com.welneria.obf.A.A.D newOrdering) {
         this.delegate.E(oldOrdering, newOrdering);
         // Prepare fresh lists for the elements of the following copy operation.
         this.addedEdges = new A();
         this.addedNodes = new com.welneria.obf.A.A.X();
      }

      /* Enters the recorded elements and their copies into the correspondence maps. */
      public void B(com.welneria.obf.A.A.D oldOrdering,
            com.welneria.obf.A.A.D newOrdering, Map nodeMap,
            Map edgeMap) {
         // The graph pair decides which view holds the correspondence maps. The maps of the new
         // view are filled when copying from the model or between views. The maps of the source
         // view are filled when copying into the model.
         boolean fromModel = oldOrdering == ModelViewManager.this.model;
         boolean toModel = newOrdering == ModelViewManager.this.model;

         // First, process the nodes.
         if (!this.addedNodes.isEmpty()) {
            if (fromModel) {
               // We have copied the model into a view.
               com.welneria.obf.A.A.I m2vNodes =
                     (com.welneria.obf.A.A.I)newOrdering.Ê(ModelViewManager.model2ViewNodes);
               com.welneria.obf.A.A.I v2mNodes =
                     (com.welneria.obf.A.A.I)newOrdering.Ê(ModelViewManager.view2ModelNodes);

               com.welneria.obf.A.A.E ni = this.addedNodes.k();
               while (ni.ok()) {
                  com.welneria.obf.A.A.Y mNode = ni.node();
                  Object vNode = nodeMap.get(mNode);

                  m2vNodes.F(mNode, vNode);
                  v2mNodes.F(vNode, mNode);

                  ni.next();
               }
            } else if (toModel) {
               // We have copied a view into the model.
               com.welneria.obf.A.A.I m2vNodes =
                     (com.welneria.obf.A.A.I)oldOrdering.Ê(ModelViewManager.model2ViewNodes);
               com.welneria.obf.A.A.I v2mNodes =
                     (com.welneria.obf.A.A.I)oldOrdering.Ê(ModelViewManager.view2ModelNodes);

               com.welneria.obf.A.A.E ni = this.addedNodes.k();
               while (ni.ok()) {
                  com.welneria.obf.A.A.Y vNode = ni.node();
                  Object mNode = nodeMap.get(vNode);

                  m2vNodes.F(mNode, vNode);
                  v2mNodes.F(vNode, mNode);

                  ni.next();
               }
            } else {
               // We have copied one view into another view.
               com.welneria.obf.A.A.K origin2Model =
                     oldOrdering.Ê(ModelViewManager.view2ModelNodes);
               com.welneria.obf.A.A.I m2vNodes =
                     (com.welneria.obf.A.A.I)newOrdering.Ê(ModelViewManager.model2ViewNodes);
               com.welneria.obf.A.A.I v2mNodes =
                     (com.welneria.obf.A.A.I)newOrdering.Ê(ModelViewManager.view2ModelNodes);

               com.welneria.obf.A.A.E ni = this.addedNodes.k();
               while (ni.ok()) {
                  // Between views, the key is the model node reached through the source view's
                  // view-to-model map. This way the target view is mapped to the model, never to
                  // the other view.
                  Object mNode = origin2Model.D(ni.node());
                  Object vNode = nodeMap.get(ni.node());

                  m2vNodes.F(mNode, vNode);
                  v2mNodes.F(vNode, mNode);

                  ni.next();
               }
            }
         }

         // Then, process the edges.
         if (!this.addedEdges.isEmpty()) {
            if (fromModel) {
               // We have copied the model into a view.
               com.welneria.obf.A.A.J m2vEdges =
                     (com.welneria.obf.A.A.J)newOrdering.Ê(ModelViewManager.model2ViewEdges);
               com.welneria.obf.A.A.J v2mEdges =
                     (com.welneria.obf.A.A.J)newOrdering.Ê(ModelViewManager.view2ModelEdges);

               com.welneria.obf.A.A.Z ec = this.addedEdges.edges();
               while (ec.ok()) {
                  com.welneria.obf.A.A.H oe = ec.edge();
                  Object ne = edgeMap.get(oe);

                  m2vEdges.F(oe, ne);
                  v2mEdges.F(ne, oe);

                  ec.next();
               }
            } else if (toModel) {
               // We have copied a view into the model.
               com.welneria.obf.A.A.J m2vEdges =
                     (com.welneria.obf.A.A.J)oldOrdering.Ê(ModelViewManager.model2ViewEdges);
               com.welneria.obf.A.A.J v2mEdges =
                     (com.welneria.obf.A.A.J)oldOrdering.Ê(ModelViewManager.view2ModelEdges);

               com.welneria.obf.A.A.Z ec = this.addedEdges.edges();
               while (ec.ok()) {
                  com.welneria.obf.A.A.H ne = ec.edge();
                  Object oe = edgeMap.get(ne);

                  m2vEdges.F(oe, ne);
                  v2mEdges.F(ne, oe);

                  ec.next();
               }
            } else {
               // We have copied one view into another view.
               com.welneria.obf.A.A.J origin2Model = (com.welneria.obf.A.A.J)
                     oldOrdering.Ê(ModelViewManager.view2ModelEdges);
               com.welneria.obf.A.A.J m2vEdges = (com.welneria.obf.A.A.J)newOrdering.Ê(
                     ModelViewManager.model2ViewEdges);
               com.welneria.obf.A.A.J v2mEdges = (com.welneria.obf.A.A.J)newOrdering.Ê(
                     ModelViewManager.view2ModelEdges);

               com.welneria.obf.A.A.Z ec = this.addedEdges.edges();
               while (ec.ok()) {
                  // As with nodes, the key is the model edge behind the source view edge, so
                  // view-to-view copies stay mapped through the model.
                  Object oe1 = origin2Model.D(ec.edge());
                  Object oe2 = edgeMap.get(ec.edge());

                  m2vEdges.F(oe1, oe2);
                  v2mEdges.F(oe2, oe1);

                  ec.next();
               }
            }
         }

         // Clear the added elements...
         this.addedNodes = null;
         this.addedEdges = null;

         // ...and delegate the work
         this.delegate.B(oldOrdering, newOrdering, nodeMap, edgeMap);
      }

      com.welneria.obf.A.D.l._E getDelegate() {
         return this.delegate;
      }

      private com.welneria.obf.A.D.l._E createDefaultFactory() {
         return new P._A();
      }
   }

   /* Delegates the call to another callback object. */
   private static final class DelegatingCallback extends BaseCallback {
      private final Callback callback;

      DelegatingCallback(com.welneria.obf.A.A.D view, Callback callback) {
         super(view);
         this.callback = callback;
      }

      public Callback derive(com.welneria.obf.A.A.D graph) {
         return this.callback.derive(graph);
      }

      public void apply(com.welneria.obf.A.A.D graph) {
         this.callback.apply(graph);
      }
   }

   /**
      Brings a graph in line with the callback's graph: removes elements
      without a counterpart and copies the missing ones.
   */
   private final class ViewRebuilder extends BaseCallback {
      ViewRebuilder(com.welneria.obf.A.A.D view) {
         super(view);
      }

      /**
       * The model is rebuilt first. The returned rebuilder then uses the model as its source for
       * all other views and excludes the model itself.
       */
      public Callback derive(com.welneria.obf.A.A.D view) {
         this.rebuild(view);
         return new ModelViewManager.ViewRebuilder(view);
      }

      public void apply(com.welneria.obf.A.A.D view) {
         this.rebuild(view);
      }

      /* Rebuilds the specified graph from the callback's graph. */
      private void rebuild(com.welneria.obf.A.A.D view) {
         // The target's filter only applies when rebuilding from the model.
         ViewFilter filter = this.view == ModelViewManager.this.model ?
               ModelViewManager.this.getFilterFor(view) : null;

         // (1) Remove the elements without (accepted) counterpart.
         com.welneria.obf.A.A.X removeNodes = new com.welneria.obf.A.A.X();
         com.welneria.obf.A.A.E ni = view.ê();
         while (ni.ok()) {
            com.welneria.obf.A.A.Y counterpart = ModelViewManager.this.translateNode(
                  view, ni.node(), this.view);
            // A node goes when it has no counterpart, or when the filter now rejects its
            // counterpart. This is how a changed filter takes effect on sync.
            if (null == counterpart || null != filter && !filter.acceptsNode(counterpart)) {
               removeNodes.add(ni.node());
            }
            ni.next();
         }

         // Removal happens after the scan, so the graph is not changed while it is being iterated.
         ni = removeNodes.k();
         while (ni.ok()) {
            view.à(ni.node());
            ni.next();
         }

         A removeEdges = new A();
         com.welneria.obf.A.A.Z ec = view.Ñ();
         while (ec.ok()) {
            com.welneria.obf.A.A.H counterpart = ModelViewManager.this.translateEdge(
                  view, ec.edge(), this.view);
            if (null == counterpart || null != filter && !filter.acceptsEdge(counterpart)) {
               removeEdges.add(ec.edge());
            }
            ec.next();
         }

         ec = removeEdges.edges();
         while (ec.ok()) {
            view.Ĕ(ec.edge());
            ec.next();
         }

         // (2) Collect the elements that are missing in the graph.
         com.welneria.obf.A.A.X appendNodes = new com.welneria.obf.A.A.X();
         ni = this.view.ê();
         while (ni.ok()) {
            // Only source nodes with no counterpart in the target, and accepted by the filter, are
            // copied. Existing counterparts are kept as they are.
            if (null == ModelViewManager.this.translateNode(
                  this.view, ni.node(), view) &&
                  (filter == null || filter.acceptsNode(ni.node()))) {
               appendNodes.add(ni.node());
            }
            ni.next();
         }

         A appendEdges = new A();
         ec = this.view.Ñ();
         while (ec.ok()) {
            if (null == ModelViewManager.this.translateEdge(
                  this.view, ec.edge(), view) &&
                  (filter == null || filter.acceptsEdge(ec.edge()))) {
               appendEdges.add(ec.edge());
            }
            ec.next();
         }

         // Add all missing nodes/edges to the graph.
         com.welneria.obf.A.D.l._E l = ModelViewManager.this.getLookup(view);
         // The copier receives the same filter again, which matches the filter used in step (2).
         ModelViewManager.GraphCopier g = new ModelViewManager.GraphCopier(l, filter);
         g.copyGraph(
               this.view,
               appendNodes.k(),
               appendEdges.edges(),
               view,
               null,
               null
         );
      }
   }

   /**
      Reinserts the counterparts of the callback's nodes and of the edges
      between them, copying those that have no usable counterpart.
   */
   private final class NodeSyncer extends NodeCollectionAction {
      NodeSyncer(com.welneria.obf.A.A.D view) {
         super(view);
      }

      NodeSyncer(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.X nodes) {
         super(view, nodes);
      }

      public void apply(com.welneria.obf.A.A.D view) {
         this.syncWith(view, null);
      }

      public Callback derive(com.welneria.obf.A.A.D view) {
         ModelViewManager.NodeSyncer mva = new ModelViewManager.NodeSyncer(view);
         this.syncWith(view, mva);
         return mva;
      }

      /* Updates the specified view and - if non-null - the derived callback. */
      private void syncWith(com.welneria.obf.A.A.D view, ModelViewManager.NodeSyncer mva) {
         HashSet corOrigin = new HashSet<>();

         com.welneria.obf.A.A.X missingNodes = new com.welneria.obf.A.A.X();
         com.welneria.obf.A.A.E nc = this.nodes.k();
         while (nc.ok()) {
            com.welneria.obf.A.A.Y cn = nc.node();

            // Every node of the callback is recorded, including those about to be copied, so edges
            // between them are still found below.
            corOrigin.add(cn);

            // Find a view correspondent of the current node.
            com.welneria.obf.A.A.Y cnv = ModelViewManager.this.lookupNode(this.view, cn, view);
            if (null != cnv) {
               // There is such a node. If it is not part of a graph, reinsert it.
               if (cnv.U() == null) {
                  view.Õ(cnv);
               } else if (cnv.U() != view) {
                  // It belongs to another graph. Remember it and continue.
                  missingNodes.add(cn);
               }
            } else {
               // The node has no correspondent.
               missingNodes.add(cn);
            }

            nc.next();
         }

         // Find all edges that have both their ends in corOrigin.
         HashSet corOrigin2 = new HashSet<>();
         A missingEdges = new A();

         com.welneria.obf.A.A.E nodeCursor = this.nodes.k();
         while (nodeCursor.ok()) {
            com.welneria.obf.A.A.Z ec = nodeCursor.node().V();
            while (ec.ok()) {
               com.welneria.obf.A.A.H cr = ec.edge();

               // Not yet handled and both ends among the nodes?
               if (!corOrigin2.contains(cr) && corOrigin.contains(cr.z(nodeCursor.node()))) {
                  corOrigin2.add(cr);

                  com.welneria.obf.A.A.H cev = ModelViewManager.this.lookupEdge(
                        this.view, cr, view);
                  if (null != cev) {
                     // There is such an edge. If it is not part of a graph,
                     // reinsert it.
                     if (cev.ª() == null) {
                        com.welneria.obf.A.A.Y cevv = cev.source();
                        com.welneria.obf.A.A.Y cewv = cev.target();
                        // Reinsertion needs both end nodes inside this view. Otherwise the edge
                        // goes to the copier.
                        if (null != cevv && cevv.U() == view &&
                              null != cewv && cewv.U() == view) {
                           view.Ċ(cev);
                        } else {
                           missingEdges.add(cr);
                        }
                     } else if (cev.ª() != view) {
                        // It belongs to another graph. Remember it and continue.
                        missingEdges.add(cr);
                     }
                  } else {
                     // The edge has no correspondent.
                     missingEdges.add(cr);
                  }
               }
               ec.next();
            }
            nodeCursor.next();
         }

         com.welneria.obf.A.D.l._E l = ModelViewManager.this.getLookup(view);
         ViewFilter filter = ModelViewManager.this.getFilterFor(view);

         // Copy all missing nodes and edges.
         ModelViewManager.GraphCopier g = new ModelViewManager.GraphCopier(l, filter);
         // Nodes and edges are copied in one pass, so a missing edge can use a node copied in the
         // same pass.
         g.copyGraph(this.view, missingNodes.k(), missingEdges.edges(), view,
               mva != null ? mva.nodes : null, null);
      }
   }

   /**
      Reconnects the counterparts of the callback's edges, or removes them if
      their end nodes have no counterparts.
   */
   private final class EdgeRestorer extends EdgeCollectionAction {
      EdgeRestorer(com.welneria.obf.A.A.D view) {
         super(view);
      }

      EdgeRestorer(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.H edge) {
         super(view, edge);
      }

      public void apply(com.welneria.obf.A.A.D view) {
         this.copyEdgesInto(view, null);
      }

      public Callback derive(com.welneria.obf.A.A.D view) {
         ModelViewManager.EdgeRestorer mva = new ModelViewManager.EdgeRestorer(view);
         this.copyEdgesInto(view, mva);
         return mva;
      }

      private void copyEdgesInto(com.welneria.obf.A.A.D view,
            ModelViewManager.EdgeRestorer mva) {
         com.welneria.obf.A.A.Z ec = this.edges.edges();
         while (ec.ok()) {
            com.welneria.obf.A.A.H ce = ec.edge();
            com.welneria.obf.A.A.H cev = ModelViewManager.this.translateEdge(
                  this.view, ce, view);
            // Edges without a counterpart in this view are left alone. Only existing counterparts
            // are reconnected or removed.
            if (cev != null) {
               com.welneria.obf.A.A.Y v = ModelViewManager.this.translateNode(this.view, ce.source(), view);
               com.welneria.obf.A.A.Y w = ModelViewManager.this.translateNode(this.view, ce.target(), view);

               // The counterpart is moved to the counterparts of the new end nodes. If either end
               // has none, the edge cannot be shown and is removed.
               if (null != v && null != w) {
                  view.ă(cev, v, w);

                  if (mva != null) {
                     mva.addEdge(cev);
                  }
               } else {
                  // The end nodes have no counterparts.
                  view.Ĕ(cev);
               }
            }

            ec.next();
         }
      }
   }

   /**
      Removes the counterparts of the callback's nodes from a view, as far as
      the view's filter accepts their removal.
   */
   private final class NodeRemover extends NodeCollectionAction {
      NodeRemover(com.welneria.obf.A.A.D view) {
         super(view);
      }

      NodeRemover(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.Y node) {
         super(view, node);
      }

      NodeRemover(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.X nodes) {
         super(view, nodes);
      }

      public Callback derive(com.welneria.obf.A.A.D view) {
         ModelViewManager.NodeRemover mva = new ModelViewManager.NodeRemover(view);
         this.removeNodesFrom(view, mva);
         return mva;
      }

      public void apply(com.welneria.obf.A.A.D view) {
         this.removeNodesFrom(view, null);
      }

      /* Updates the specified view and - if non-null - the derived callback. */
      private void removeNodesFrom(com.welneria.obf.A.A.D view,
            ModelViewManager.NodeRemover mva) {
         ViewFilter filter = ModelViewManager.this.getFilterFor(view);
         com.welneria.obf.A.A.E nc = this.nodes.k();
         while (nc.ok()) {
            // The filter is asked about the source-side node. A rejected node leaves its
            // counterpart in the view.
            if (null == filter || filter.acceptsNodeRemoval(nc.node())) {
               com.welneria.obf.A.A.Y cnv = ModelViewManager.this.translateNode(
                     this.view, nc.node(), view);
               if (null != cnv) {
                  view.à(cnv);
                  if (null != mva) {
                     mva.addNode(cnv);
                  }
               }
            }
            nc.next();
         }
      }
   }

   /**
      Removes the counterparts of the callback's edges from a view, as far as
      the view's filter accepts their removal.
   */
   private final class EdgeRemover
         extends EdgeCollectionAction {
      EdgeRemover(com.welneria.obf.A.A.D view) {
         super(view);
      }

      EdgeRemover(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.H edge) {
         super(view, edge);
      }

      public Callback derive(com.welneria.obf.A.A.D view) {
         ModelViewManager.EdgeRemover mva = new ModelViewManager.EdgeRemover(view);
         this.removeEdgesFrom(view, mva);
         return mva;
      }

      public void apply(com.welneria.obf.A.A.D view) {
         this.removeEdgesFrom(view, null);
      }

      /* Updates the specified view and - if non-null - the derived callback. */
      private void removeEdgesFrom(com.welneria.obf.A.A.D view,
            ModelViewManager.EdgeRemover mva) {
         ViewFilter filter = ModelViewManager.this.getFilterFor(view);
         com.welneria.obf.A.A.Z ec = this.edges.edges();
         while (ec.ok()) {
            // As with nodes, the filter decides on the source-side edge. Rejected edges keep their
            // counterparts.
            if (null == filter || filter.acceptsEdgeRemoval(ec.edge())) {
               com.welneria.obf.A.A.H cev = ModelViewManager.this.translateEdge(
                     this.view, ec.edge(), view);
               if (null != cev) {
                  view.Ĕ(cev);
                  if (null != mva) {
                     mva.addEdge(cev);
                  }
               }
            }
            ec.next();
         }
      }
   }

   /**
      Reinserts the counterparts of the callback's nodes into a view, copying
      those that have no usable counterpart.
   */
   private final class NodeCopyAction extends NodeCollectionAction {
      NodeCopyAction(com.welneria.obf.A.A.D view) {
         super(view);
      }

      NodeCopyAction(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.Y node) {
         super(view, node);
      }

      public Callback derive(com.welneria.obf.A.A.D view) {
         ModelViewManager.NodeCopyAction mva = new ModelViewManager.NodeCopyAction(view);
         this.syncNodes(view, mva);
         return mva;
      }

      public void apply(com.welneria.obf.A.A.D view) {
         this.syncNodes(view, null);
      }

      private void syncNodes(com.welneria.obf.A.A.D view, ModelViewManager.NodeCopyAction derived) {
         com.welneria.obf.A.A.X missingNodes = new com.welneria.obf.A.A.X();
         com.welneria.obf.A.A.E nc = this.nodes.k();
         while (nc.ok()) {
            com.welneria.obf.A.A.Y cn = nc.node();

            // Find a view correspondent of the current node.
            com.welneria.obf.A.A.Y cnv = ModelViewManager.this.lookupNode(this.view, cn, view);
            if (null != cnv) {
               // There is such a node. If it is not part of a graph, reinsert it.
               if (cnv.U() == null) {
                  view.Õ(cnv);
               } else if (cnv.U() != view) {
                  // It belongs to another graph. Remember it and continue.
                  missingNodes.add(cn);
               }
            } else {
               // The node has no correspondent.
               missingNodes.add(cn);
            }

            nc.next();
         }

         if (!missingNodes.isEmpty()) {
            com.welneria.obf.A.D.l._E l = ModelViewManager.this.getLookup(view);
            ViewFilter filter = ModelViewManager.this.getFilterFor(view);

            // Copy all missing nodes.
            ModelViewManager.GraphCopier g = new ModelViewManager.GraphCopier(l, filter);
            g.copyNodes(this.view, missingNodes.k(), view, null);
         }

         // The derived callback collects the counterparts after copying, so it lists both
         // reinserted and newly copied nodes.
         if (null != derived) {
            com.welneria.obf.A.A.E dc = this.nodes.k();
            while (dc.ok()) {
               com.welneria.obf.A.A.Y cnv = ModelViewManager.this.translateNode(
                     this.view, dc.node(), view);
               if (null != cnv) {
                  derived.addNode(cnv);
               }
               dc.next();
            }
         }
      }
   }

   /**
      Reinserts the counterparts of the callback's edges into a view, copying
      those that have no usable counterpart.
   */
   private final class EdgeSyncView extends EdgeCollectionAction {
      EdgeSyncView(com.welneria.obf.A.A.D view) {
         super(view);
      }

      EdgeSyncView(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.H edge) {
         super(view, edge);
      }

      public Callback derive(com.welneria.obf.A.A.D view) {
         ModelViewManager.EdgeSyncView mva = new ModelViewManager.EdgeSyncView(view);
         this.syncEdgesView(view, mva);
         return mva;
      }

      public void apply(com.welneria.obf.A.A.D view) {
         this.syncEdgesView(view, null);
      }

      private void syncEdgesView(com.welneria.obf.A.A.D view,
            ModelViewManager.EdgeSyncView derived) {
         A missingEdges = new A();
         com.welneria.obf.A.A.Z ec = this.edges.edges();
         while (ec.ok()) {
            com.welneria.obf.A.A.H ce = ec.edge();

            // Find a view correspondent of the current edge.
            com.welneria.obf.A.A.H cemv = ModelViewManager.this.lookupEdge(this.view, ce, view);
            if (null != cemv) {
               if (cemv.ª() == null) {
                  // Not part of a graph: reinsert it, if its end nodes are in the view.
                  com.welneria.obf.A.A.Y v = cemv.source();
                  com.welneria.obf.A.A.Y w = cemv.target();

                  // A detached edge is reinserted only when both of its end nodes are already in
                  // this view. Otherwise the edge is copied, and the copier resolves its end
                  // nodes.
                  if (null != v && v.U() == view && null != w && w.U() == view) {
                     view.Ċ(cemv);
                  } else {
                     missingEdges.add(ce);
                  }
               } else if (cemv.ª() != view) {
                  // It belongs to another graph.
                  missingEdges.add(ce);
               }
            } else {
               // The edge has no correspondent.
               missingEdges.add(ce);
            }

            ec.next();
         }

         if (!missingEdges.isEmpty()) {
            com.welneria.obf.A.D.l._E l = ModelViewManager.this.getLookup(view);
            ViewFilter filter = ModelViewManager.this.getFilterFor(view);

            // Copy all missing edges.
            ModelViewManager.GraphCopier g = new ModelViewManager.GraphCopier(l, filter);
            g.copyEdges(this.view, missingEdges.edges(), view, null);
         }

         if (null != derived) {
            com.welneria.obf.A.A.Z dc = this.edges.edges();
            while (dc.ok()) {
               com.welneria.obf.A.A.H cemv = ModelViewManager.this.translateEdge(
                     this.view, dc.edge(), view);
               if (null != cemv) {
                  derived.addEdge(cemv);
               }
               dc.next();
            }
         }
      }
   }

   /**
      Copies the callback's nodes into a view.
   */
   private final class FullNodeSync extends NodeCollectionAction {
      FullNodeSync(com.welneria.obf.A.A.D view) {
         super(view);
      }

      FullNodeSync(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.Y node) {
         super(view, node);
      }

      public Callback derive(com.welneria.obf.A.A.D view) {
         ModelViewManager.FullNodeSync cpyMVA = new ModelViewManager.FullNodeSync(view);
         this.copyAllNodes(view, cpyMVA);
         return cpyMVA;
      }

      public void apply(com.welneria.obf.A.A.D view) {
         this.copyAllNodes(view, null);
      }

      private void copyAllNodes(com.welneria.obf.A.A.D view, ModelViewManager.FullNodeSync derived) {
         com.welneria.obf.A.D.l._E l = ModelViewManager.this.getLookup(view);
         ViewFilter filter = ModelViewManager.this.getFilterFor(view);
         ModelViewManager.GraphCopier g = new ModelViewManager.GraphCopier(l, filter);
         g.copyNodes(
               this.view,
               this.nodes.k(),
               view,
               (null != derived) ? derived.nodes : null
         );
      }
   }

   /**
      Copies the callback's edges into a view.
   */
   private final class EdgeSyncAction
         extends EdgeCollectionAction {
      EdgeSyncAction(com.welneria.obf.A.A.D view) {
         super(view);
      }

      EdgeSyncAction(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.H edge) {
         super(view, edge);
      }

      public Callback derive(com.welneria.obf.A.A.D view) {
         ModelViewManager.EdgeSyncAction mva = new ModelViewManager.EdgeSyncAction(view);
         this.copyAllEdges(view, mva);
         return mva;
      }

      public void apply(com.welneria.obf.A.A.D view) {
         this.copyAllEdges(view, null);
      }

      private void copyAllEdges(com.welneria.obf.A.A.D view, ModelViewManager.EdgeSyncAction derived) {
         com.welneria.obf.A.D.l._E l = ModelViewManager.this.getLookup(view);
         ViewFilter filter = ModelViewManager.this.getFilterFor(view);

         // End nodes are taken from the fresh copies or their existing counterparts.
         ModelViewManager.GraphCopier g = new ModelViewManager.GraphCopier(l, filter);
         g.copyEdges(
               this.view,
               this.edges.edges(),
               view,
               (null != derived) ? derived.edges : null
         );
      }
   }

   /* Base callback for operations on node collections. */
   private static abstract class NodeCollectionAction extends BaseCallback {
      final com.welneria.obf.A.A.X nodes;

      NodeCollectionAction(com.welneria.obf.A.A.D view) {
         super(view);
         this.nodes = new com.welneria.obf.A.A.X();
      }

      NodeCollectionAction(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.Y node) {
         super(view);
         this.nodes = new com.welneria.obf.A.A.X(node);
      }

      NodeCollectionAction(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.X nodes) {
         super(view);
         this.nodes = nodes;
      }

      void addNode(com.welneria.obf.A.A.Y node) {
         this.nodes.add(node);
      }
   }

   /* Base callback for operations on edge collections. */
   private static abstract class EdgeCollectionAction extends ModelViewManager.BaseCallback {
      final A edges;

      EdgeCollectionAction(com.welneria.obf.A.A.D view) {
         super(view);
         this.edges = new A();
      }

      EdgeCollectionAction(com.welneria.obf.A.A.D view, com.welneria.obf.A.A.H edge) {
         super(view);
         this.edges = new A(edge);
      }

      void addEdge(com.welneria.obf.A.A.H edge) {
         this.edges.add(edge);
      }
   }

   /* Base callback class; applies to every graph except its own. */
   private static abstract class BaseCallback implements Callback {
      final com.welneria.obf.A.A.D view;

      BaseCallback(com.welneria.obf.A.A.D view) {
         this.view = view;
      }

      public boolean accepts(com.welneria.obf.A.A.D graph) {
         // A callback is applied to every graph except the one its change came from.
         return graph != this.view;
      }
   }

   /**
      A change to be applied to graphs.
   */
   private interface Callback {
      /**
         Returns true, if the callback should be applied to the specified
         graph, false otherwise.
      */
      boolean accepts(com.welneria.obf.A.A.D view);
      /**
         Applies the callback's change to the specified graph.
      */
      void apply(com.welneria.obf.A.A.D view);
      /**
         Applies the callback's change to the specified graph and returns a
         callback that describes the resulting change of that graph.
      */
      Callback derive(com.welneria.obf.A.A.D view);
   }

   /* Controls the application of a callback. */
   private interface CallbackRunner {
      /**
         Runs the specified callback.
      */
      void run(Callback callback);
   }

   /**
      Handles graph events of the model or of the views by running the
      corresponding callbacks.
   */
   private final class ModelListener implements com.welneria.obf.A.A.__ {
      private final CallbackRunner runner;
      private boolean listening;

      ModelListener(CallbackRunner runner) {
         this.runner = runner;
         this.listening = true;
      }

      public void A(com.welneria.obf.A.A.C e) {
         // Events are ignored while listening is off, and also for graphs that are neither the
         // model nor a managed view. Event codes not listed below produce no callback.
         if (this.listening && this.isRelevant(e.M())) {
            switch (e.P()) {
               case 0:
                  this.runner.run(new FullNodeSync(e.M(),
                        (com.welneria.obf.A.A.Y)e.C()));
                  break;
               case 1:
                  this.runner.run(new EdgeSyncAction(e.M(),
                        (com.welneria.obf.A.A.H)e.C()));
                  break;
               case 3:
                  this.runner.run(new NodeRemover(e.M(),
                        (com.welneria.obf.A.A.Y)e.C()));
                  break;
               case 5:
                  this.runner.run(new EdgeRemover(e.M(),
                        (com.welneria.obf.A.A.H)e.C()));
                  break;
               case 6:
                  this.runner.run(new NodeCopyAction(e.M(),
                        (com.welneria.obf.A.A.Y)e.C()));
                  break;
               case 7:
                  this.runner.run(new EdgeSyncView(e.M(),
                        (com.welneria.obf.A.A.H)e.C()));
                  break;
               case 9:
                  this.runner.run(new EdgeRestorer(e.M(),
                        (com.welneria.obf.A.A.H)e.C()));
                  break;
               case 10:
                  this.runner.run(new NodeSyncer(e.M(),
                        (com.welneria.obf.A.A.X)e.C()));
                  break;
               case 11:
                  this.runner.run(new NodeRemover(e.M(),
                        (com.welneria.obf.A.A.X)e.C()));
                  break;
               default:
                  break;
            }
         }
      }

      boolean isListening() {
         return this.listening;
      }

      void setListening(boolean listening) {
         this.listening = listening;
      }

      /* Returns true, if the graph in question is the model or a managed view. */
      private boolean isRelevant(com.welneria.obf.A.A.D graph) {
         // Events from graphs that are no longer managed, such as views removed while still
         // listened to, are ignored.
         return graph == ModelViewManager.this.model ||
               ModelViewManager.this.states.containsKey(graph);
      }
   }

   /**
      Iterator over the non-null results of {@link #mapView mapView} for all
      views.
   */
   private abstract class MappingIterator implements Iterator {
      private boolean hasPending;
      private Object pending;
      private final Iterator iterator;

      MappingIterator() {
         this.iterator = ModelViewManager.this.views.iterator();
      }

      /**
       * Each view is mapped at most once. Views whose mapping is null are skipped, so next only
       * returns non-null elements.
       */
      public boolean hasNext() {
         if (!this.hasPending) {
            this.advance();
         }
         return this.hasPending;
      }

      public Object next() {
         if (!this.hasPending) {
            this.advance();
         }
         if (this.hasPending) {
            this.hasPending = false;
            return this.pending;
         }
         // No further view maps to a non-null element.
         throw new NoSuchElementException();
      }

      public void remove() {
         throw new UnsupportedOperationException();
      }

      /* Maps a view to the element to return for it, or null to skip it. */
      abstract Object mapView(com.welneria.obf.A.A.D view);

      /* Advances to the next view with a non-null mapping. */
      private void advance() {
         while (this.iterator.hasNext() && !this.hasPending) {
            Object nextPending = this.mapView(
                  (com.welneria.obf.A.A.D)this.iterator.next());
            if (nextPending != null) {
               this.pending = nextPending;
               this.hasPending = true;
            }
         }
      }
   }

   /* Relevant information about a view. */
   private final static class ViewState {
      ModelViewManager.RecordingFactory lookup;
      ViewFilter filter;
      boolean enabled;

      /**
         Creates a ViewState.
         @param lookup The factory used to populate the view.
         @param filter The filter employed for the view.
         @param enabled Determines whether or not changes to the view are
            propagated to the model.
      */
      ViewState(
            ModelViewManager.RecordingFactory lookup,
            ViewFilter filter,
            boolean enabled) {
         this.lookup = lookup;
         this.filter = filter;
         this.enabled = enabled;
      }
   }

   /**
      Controls which elements get into a view and which are removed from it.
   */
   public interface ViewFilter {
      /**
         Returns true, if the node may be copied into the view, false
         otherwise.
      */
      boolean acceptsNode(com.welneria.obf.A.A.Y node);
      /**
         Returns true, if the edge may be copied into the view, false
         otherwise.
      */
      boolean acceptsEdge(com.welneria.obf.A.A.H edge);
      /**
         Returns true, if the node's counterpart may be removed from the view,
         false otherwise.
      */
      boolean acceptsNodeRemoval(com.welneria.obf.A.A.Y node);
      /**
         Returns true, if the edge's counterpart may be removed from the view,
         false otherwise.
      */
      boolean acceptsEdgeRemoval(com.welneria.obf.A.A.H edge);
   }
}
