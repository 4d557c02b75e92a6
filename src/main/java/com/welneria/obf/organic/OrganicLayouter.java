package com.welneria.obf.organic;

import com.welneria.obf.graphs.base.CostFunction;
import com.welneria.obf.graphs.base.Node2;
import com.welneria.obf.graphs.base.NodeCursor;
import com.welneria.obf.graphs.base.NodeIntMap;
import com.welneria.obf.graphs.base.NodeList;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graphs.layout.GroupStyle;
import com.welneria.layout.orient.Layout;
import com.welneria.obf.graphs.layout.LayoutContext;
import com.welneria.obf.graphs.layout.grouping.DefaultLabelBoundsProvider;
import com.welneria.obf.graphs.layout.grouping.LabelBoundsProvider;
import com.welneria.obf.graphs.layout.grouping.NodeFilter;
import com.welneria.obf.graphs.layout.grouping.NodeLabelPlacer;
import com.welneria.obf.graphs.layout.grouping.NodeSizeProvider;
import com.welneria.obf.graphs.layout.organic.core.Arranger;
import com.welneria.obf.graphs.layout.organic.core.ConvergenceCriterion;
import com.welneria.obf.graphs.layout.organic.core.DefaultNodePlacer;
import com.welneria.obf.graphs.layout.organic.core.DistanceSettings;
import com.welneria.obf.graphs.layout.organic.core.ForceDirectedLayouter;
import com.welneria.obf.graphs.layout.organic.core.GroupedNodePlacer;
import com.welneria.obf.graphs.layout.organic.core.LayoutState;
import com.welneria.obf.graphs.layout.organic.core.Layouter;
import com.welneria.obf.graphs.layout.organic.core.OrganicContext;
import com.welneria.obf.graphs.layout.organic.core.SetupHook;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.graphs.util.NodeFunction;
import com.welneria.obf.graph.util.Random2;

import java.awt.geom.Rectangle2D;

/**
 * A layouter that calculates organic graph layouts in two phases,
 * preprocessing and optimization. The run-time is divided between the two
 * phases by the ratio parameter and limited by the maximum duration.
 */
public class OrganicLayouter extends Layout {
  private long startTime; //the time when the layout routine has been started
  private double ratio = 0.6d; //the ratio of preprocessing vs optimization phase
  //maximum running time in milliseconds.
  private long maxDuration = 30000;

  public static final byte STAGE_DEFAULT = 0;
  public static final byte STAGE_FIX_CONTENTS = 1;
  public static final byte STAGE_FIX_BOUNDS = 2;

  /**
   * Dataprovider key used to look up the group node mode of each group node.
   */
  public static final Object groupNodeModeData =
      "y.layout.organic.SmartOrganicLayouter.GROUP_NODE_MODE_DATA";
  /**
   * Dataprovider value for the <code>groupNodeModeData</code> dataprovider.
   * This is the mode assumed for nodes without a value.
   */
  public static final Object groupNodeModeNormal =
      "GROUP_NODE_MODE_NORMAL";
  /**
   * Dataprovider value for the <code>groupNodeModeData</code> dataprovider.
   * Marks group nodes whose contents are kept fixed.
   */
  public static final Object groupNodeModeFixContents =
      "GROUP_NODE_MODE_FIX_CONTENTS";
  /**
   * Dataprovider value for the <code>groupNodeModeData</code> dataprovider.
   * Marks group nodes whose current bounds are kept.
   */
  public static final Object groupNodeModeFixBounds =
      "GROUP_NODE_MODE_FIX_BOUNDS";


  public static final Object groupNodeModeOther = FallbackLayouter.OTHER_GROUP_KEY;
  /**
   * Dataprovider key used to access a dataprovider which is used to
   * determine which nodes are part of the subset. Only used if the group
   * mode is not 0.
   */
  public static final Object subsetKey = FallbackLayouter.SUBSET_KEY;
  private byte groupMode = 0; //the group mode
  private double compactness = 0.5d; // the compactness of the layout
  private double minimumDistance = 40d; //the minimum distance between nodes
  private double nodeDistance = minimumDistance; // the minimum distance among nodes
  private boolean deterministic; // true iff layout is deterministic
  private boolean seeded;
  private static final double RATIO_THRESHOLD = 0.1d;
  private double spacing; //additional space per node
  private boolean groupsLocked; //whether groups are locked by default

  private LabelBoundsProvider nodePlacer =
      new DefaultLabelBoundsProvider();
  private StageHook stageHook = StageHook.NONE;

  /**
   * Current layout stage of group nodes.
   */
  private short groupStage = MODE_NONE;

  private static final short MODE_NONE = 1;
  private static final short MODE_FIXED_BOUNDS = 3;
  private static final short MODE_FIXED_CONTENTS = 2;

  private boolean clustered;

  private boolean groupStyle;

  /**
   * Creates a new layouter with default values.
   */
  public OrganicLayouter() {
    setIncremental(false);
    ((LayoutContext) getContext()).setUseCache(true);
  }

  /**
   * Retrieves the LabelBoundsProvider that determines the bounds of nodes
   * constraining the actual layout.
   * 
   * @return The LabelBoundsProvider currently in effect.
   */
  public LabelBoundsProvider getNodePlacer() {
    return nodePlacer;
  }


  /**
   * Get whether node groups are handled in group style.
   * @return when true, node groups are handled in group style.
   */
  public boolean isGroupStyle() {
    return groupStyle;
  }

  /**
   * Set whether node groups are handled in group style.
   * @param groupStyle A flag indicating that groups should be handled
   * according to the layouter group mode.
   */
  public void setGroupStyle(boolean groupStyle) {
    this.groupStyle = groupStyle;
  }

  /**
   * Specifies the LabelBoundsProvider that should be used for determining the
   * bounds of nodes constraining the actual layout.
   * 
   * @param nodePlacer The LabelBoundsProvider to use.
   */
  public void setNodePlacer(LabelBoundsProvider nodePlacer) {
    if (nodePlacer == null) {
      throw new NullPointerException();
    }
    this.nodePlacer = nodePlacer;
  }

  /**
   * Sets whether the clustered mode is used.
   * 
   * @param clustered A flag indicating that the clustered mode is used.
   */
  public void setClustered(boolean clustered) {
    this.clustered = clustered;
  }

  /**
   * Gets whether the clustered mode is used.
   */
  public boolean isClustered() {
    return clustered;
  }



  /**
   * Gives subclasses a chance to intercept the call to
   * applyGroupStyle in layout.
   * 
   * @param graph The GraphModel to layout.
   * @param groupStyle The GroupStyle object that was established for the layout.
   */
  protected void applyGroupStyle(final GraphModel graph, GroupStyle groupStyle) {
    if (groupMode != 0) {
      // Flag 32 is always set when a group mode is active; 64 is added only when groups are
      // unlocked, e.g. unlocked gives 96 and locked gives 32.
      groupStyle.setFlags((byte) (32 + (groupsLocked ? 0 : 64)));
      if (!groupsLocked) {
        groupStyle.setSpacing(getSpacing());
      }
      final CostFunction subsetDataProvider =
          graph.getDataProvider(OrganicLayouter.subsetKey);
      if (subsetDataProvider != null) {
        // Nodes inside the subset map to null and all others to "nonfixed", so only nodes outside
        // the subset are marked under NONFIXED_KEY.
        graph.setDataProvider(GroupStyle.NONFIXED_KEY, new NodeFunction() {
          public Object get(final Object item) {
            return subsetDataProvider.accept(item) ? null : "nonfixed";
          }
        });
      }
    } else {
      // With group mode 0 only bit 0x20 is cleared, so the other flags already on the style are
      // kept.
      groupStyle.setFlags((byte) (groupStyle.getFlags()
          & ~0x20));
    }
  }

  @Override
  public void layout(GraphModel graph) {
    GroupStyle style = null;
    if (groupStyle) {
      style = (GroupStyle) getLayoutData();
      applyGroupStyle(graph, style);
    }
    try {
      // The finally block removes the NONFIXED_KEY provider even when the layout throws, so the
      // provider never outlives one call.
      super.layout(graph);
    } finally {
      if (style != null) {
        restoreGroupStyle(graph, style);
      }
    }
  }

  /**
   * Only the provider is removed; flags and spacing written to the style by applyGroupStyle stay
   * on it.
   */
  protected void restoreGroupStyle(GraphModel graph, GroupStyle style) {
    graph.removeDataProvider(GroupStyle.NONFIXED_KEY);
  }

  @Override
  protected boolean canLayout(GraphModel graph) {
    return graph != null;
  }

  @Override
  protected void layoutGraph(GraphModel graph) {
    // This must run before the stages below, because it sets groupStage and registers the
    // fixed-node providers that they read.
    prepareGroupNodes(graph);

    recordStartTime(); //start the clock
    final boolean isPlainGraph = NodeFilter.isPlain(graph);
    Preprocessor preprocessor = createPreprocessor();
    // The preprocessor is skipped on grouped graphs whose group nodes have a fixed mode, and it is
    // null whenever group mode is not 0.
    if (preprocessor != null && (isPlainGraph || groupStage == MODE_NONE)) {
      configurePreprocessor(preprocessor); //sets the parameters of the preprocessor
      preprocessor.layout(graph); //perform preprocessing
      if (!isPlainGraph) {
        new NodeLabelPlacer(null, new CenteringNodePlacer(getNodePlacer())).placeLabels(graph);
      }
    }

    // With a ratio of 0.1 or less the optimization phase is skipped entirely, as it also is once
    // maxDuration has passed.
    if (!isTimeLimitReached() && ratio > RATIO_THRESHOLD) {
      if (needsComplexLayout()) {
        ForceDirectedLayouter organicLayout = createOrganicLayout(graph);
        if (organicLayout != null) {
          stageHook.beforeLayout(this, graph);
          organicLayout.layout(graph);
          if (!isPlainGraph) {
            // With fixed bounds, group node bounds are widened to their current bounds so those
            // groups keep their size.
            if (groupStage == MODE_FIXED_BOUNDS) {
              new NodeLabelPlacer(null, new CenteringNodePlacer(new GroupNodePlacer(getNodePlacer(),
                  Arranger.FIXED_BOUNDS_NODES))).placeLabels(graph);
            } else {
              new NodeLabelPlacer(null, new CenteringNodePlacer(getNodePlacer()))
                  .placeLabels(graph);
            }
          }
          stageHook.afterLayout(this, graph);
        }
      } else {
        FallbackLayouter fallback = createFallbackLayouter();
        if (fallback != null) {
          configureFallbackLayouter(fallback); //sets the parameters of the layouter
          fallback.layout(graph); //perform Fallback layout
        }
      }
    }

    // Locked groups skip the whole final placement pass, including the temporary NON_SUBSET_KEY
    // provider.
    if (!groupsLocked) {
      if (groupMode != 0) {
        final CostFunction subsetProvider =
            graph.getDataProvider(OrganicLayouter.subsetKey);
        if (subsetProvider != null) {
          // The inverted subset is registered only for the label pass and removed again below.
          graph.setDataProvider(LabelConfig.NON_SUBSET_KEY, new NodeFunction() {
            @Override
            public boolean accept(Object item) {
              return !subsetProvider.accept(item);
            }
          });
        }
      }

      if (!isPlainGraph) {
        //use a LabelPlacer
        LabelConfig config = new LabelConfig();
        if (groupMode != 0) {
          config.setSymmetric(false);
        }
        config.setMode((byte) 2);
        config.setSpacing(spacing);
        config.setCompact(false);
        if (needsComplexLayout() && groupStage == MODE_FIXED_BOUNDS) {
          new NodeLabelPlacer(config, new CenteringNodePlacer(new GroupNodePlacer(getNodePlacer(),
              Arranger.FIXED_BOUNDS_NODES))).placeLabels(graph);
        } else {
          new NodeLabelPlacer(config, new CenteringNodePlacer(getNodePlacer())).placeLabels(graph);
        }
      } else {
        if (groupMode == 0) {
          // A fixed seed of 42 makes the spread repeatable when seeded is set.
          Random2 random = seeded ? new Random2((long) 42) : new Random2();
          new SpreadNodePlacer(random, spacing).layout(graph);
        } else {
          LabelConfig config = new LabelConfig();
          config.setSymmetric(false);
          config.setMode((byte) 2);
          config.setSpacing(spacing);
          config.setCompact(false);
          config.layout(graph);
        }
      }
      if (groupMode != 0) {
        graph.removeDataProvider(LabelConfig.NON_SUBSET_KEY);
      }
    }

    // Called on every normal exit so that the fixed-node provider registered in prepareGroupNodes
    // is removed; an exception above skips this cleanup.
    resetGroupStage(graph);
  }

  private void resetGroupStage(GraphModel graph) {
    switch (groupStage) {
      case MODE_FIXED_BOUNDS:
        graph.removeDataProvider(Arranger.FIXED_BOUNDS_NODES);
        break;
      case MODE_FIXED_CONTENTS:
        graph.removeDataProvider(FallbackLayouter.FIXED_CONTENTS_NODES);
        break;
      default:
    }
    groupStage = MODE_NONE;
  }

  private void prepareGroupNodes(GraphModel graph) {
    groupStage = MODE_NONE;
    final CostFunction subset = graph.getDataProvider(subsetKey);
    final CostFunction groupData = graph.getDataProvider(groupNodeModeData);
    // Plain graphs have no groups, so fixed group modes are ignored for them.
    if ((groupData != null || subset != null) && !NodeFilter.isPlain(graph)) {
      final NodeFilter nodeFilter = new NodeFilter(graph);
      try {
        int pendingFixBoundsCount = 0;
        int pendingFixContentsCount = 0;

        for (NodeCursor nc = graph.getNodes(); nc.valid(); nc.next()) {
          final Node2 n = nc.node();
          if (nodeFilter.accepts(n)) {
            // The subset limits only the fix-contents count; fix-bounds nodes are counted whether
            // or not they are in the subset.
            final boolean accepted =
                groupMode == 0 || subset == null || subset.accept(n);
            Object mode = groupData != null ? groupData.get(n) : null;
            if (mode == null) {
              mode = groupNodeModeNormal;
            }
            // Modes are compared by identity, so a provider must return these exact constant
            // objects; an equal string with a different identity counts as normal.
            if (mode == groupNodeModeFixContents && accepted) {
              pendingFixContentsCount++;
            }
            if (mode == groupNodeModeFixBounds) {
              pendingFixBoundsCount++;
            }
          }
        }
        // Fix-bounds takes precedence: if any node has it, fix-contents nodes are ignored in this
        // run.
        if (pendingFixBoundsCount > 0) {
          NodeIntMap fixedNodes = ArrayNodeMaps.createNodeIntMap();
          groupStage = MODE_FIXED_BOUNDS;
          for (NodeCursor nc = graph.getNodes(); nc.valid(); nc.next()) {
            final Node2 n = nc.node();
            if (nodeFilter.accepts(n)) {
              // groupData is non-null here because a positive count can only come from groupData.
              if (groupData.get(n) == groupNodeModeFixBounds) {
                fixedNodes.setFlag(n, true);
              }
            }
          }
          graph.setDataProvider(Arranger.FIXED_BOUNDS_NODES, fixedNodes);
        } else if (pendingFixContentsCount > 0) {
          groupStage = MODE_FIXED_CONTENTS;
          NodeIntMap fixedNodes = ArrayNodeMaps.createNodeIntMap();
          for (NodeCursor nc = graph.getNodes(); nc.valid(); nc.next()) {
            final Node2 n = nc.node();
            if (nodeFilter.accepts(n)) {
              final boolean accepted =
                  groupMode == 0 || subset == null || subset.accept(n);
              if (accepted) {
                if (groupData.get(n) == groupNodeModeFixContents) {
                  fixedNodes.setFlag(n, true);
                }
              }
            }
          }
          graph.setDataProvider(FallbackLayouter.FIXED_CONTENTS_NODES, fixedNodes);
        }
      } finally {
        // The filter is restored even if reading a provider throws.
        nodeFilter.restore();
      }
    }

  }

  private boolean needsComplexLayout() {
    // Without a hook, clustering or fixed-bounds groups the simpler fallback layouter is used
    // instead.
    return stageHook != StageHook.NONE || clustered || groupStage == MODE_FIXED_BOUNDS;
  }

  private Layouter createPostProcessor() {
    DistanceSettings distanceSettings = new DistanceSettings();
    distanceSettings.setEnabled(true);
    distanceSettings.setNodeDistance(nodeDistance);
    Layouter postprocessor =
        new Layouter(distanceSettings, Layouter.DEFAULT_MODE, 0d, 50d);
    postprocessor.setMode(Layouter.DEFAULT_MODE);
    postprocessor.setSpacing(0d);
    return postprocessor;
  }

  private ForceDirectedLayouter createOrganicLayout(GraphModel graph) {
    ForceDirectedLayouter organicLayouter =
        new ForceDirectedLayouter(false);
    organicLayouter.reset();

    if (groupMode != 0) {
      organicLayouter.addSetupHook(new SetupHook() {
        public void apply(LayoutState layoutState, OrganicContext context) {
          final GraphModel graph = context.getGraph();
          final CostFunction subset =
              graph.getDataProvider(OrganicLayouter.subsetKey);
          if (subset != null) {
            for (NodeCursor nc = graph.getNodes(); nc.valid(); nc.next()) {
              final Node2 n = nc.node();
              if (!subset.accept(n)) {
                // Nodes outside the subset get weight 1.0.
                context.getNodeInfo(n).setWeight(1.0d);
              }
            }
          }
        }
      });
    }

    DefaultNodePlacer nodePlacer;
    if (NodeFilter.isPlain(graph)) {
      nodePlacer = new DefaultNodePlacer();
    } else {
      nodePlacer = new GroupedNodePlacer();
      if (groupStage == MODE_FIXED_BOUNDS) {
        organicLayouter.addFeature(new Arranger());
      }
    }
    nodePlacer.setCompactness(compactness);
    organicLayouter.addFeature(nodePlacer);
    organicLayouter.setNodeSize(getMinimumDistance());
    organicLayouter.setEdgeLength(getMinimumDistance());
    organicLayouter.setUseLayoutCache(seeded);
    ConvergenceCriterion convergenceCriterion =
        (ConvergenceCriterion) organicLayouter.getConvergenceCriterion();
    // This gets 80% of the ratio's share of the total time, e.g. 30000 ms * 0.6 * 0.8 = 14400 ms.
    convergenceCriterion.setTimeLimit((long) (maxDuration * ratio * 0.8d));
    double value = ratio;
    if (clustered) {
      // A higher ratio lowers the convergence limits, so the run lasts longer, e.g. ratio 0.6
      // gives factor 0.258 and threshold 0.126. Clustered mode also multiplies the scale by ten.
      convergenceCriterion.setEnergyFactor(0.6d - 0.57d * value);
      convergenceCriterion.setEnergyThreshold(0.3d - 0.29d * value);
      nodePlacer.setScale(nodePlacer.getScale() * 10d);
    } else {
      // Here ratio 1 gives factor 0.015 and threshold 0.005; ratio 0.6 gives 0.249 and 0.123.
      convergenceCriterion.setEnergyFactor(0.6d - 0.585d * value);
      convergenceCriterion.setEnergyThreshold(0.3d - 0.295d * value);      
    }
    // The hook is applied after the defaults above, so it can override them.
    stageHook.configure(organicLayouter);
    if (clustered) {
      Layouter postProcessor = createPostProcessor();
      postProcessor.setSpacing(nodePlacer.getSpacing());
      organicLayouter.addNodePlacer(postProcessor);
    }
    return organicLayouter;
  }

  /**
   * start the clock for time limit measurement.
   */
  private void recordStartTime() {

    startTime = System.currentTimeMillis();

  }

  /**
   * Help method to determine whether the layouter exceeded its time limit.
   * 
   * @return true iff the layouter exceeded the time limit.
   */
  private boolean isTimeLimitReached() {

    // The limit is only checked once, before the optimization phase, so a long preprocessing run
    // is not cut short.
    return System.currentTimeMillis() - startTime > maxDuration;
  }

  /**
   * Creates a Preprocessor occurring as the first step of this layout.
   * 
   * @return A Preprocessor to use or <code>null</code> if no preprocessing
   *         should be applied.
   */
  private Preprocessor createPreprocessor() {
    if (groupMode == 0) {
      Preprocessor preprocessor = new Preprocessor();
      preprocessor.setSeeded(seeded);
      return preprocessor;
    } else {
      return null;
    }
  }

  /**
   * Creates a FallbackLayouter occurring as the second step of this layout.
   * 
   * @return A FallbackLayouter to use.
   */
  private FallbackLayouter createFallbackLayouter() {
    return new FallbackLayouter();
  }

  /**
   * This helper method configures the Preprocessor for the preprocessing
   * layout stage.
   * 
   * @param preprocessor The Preprocessor to configure.
   */
  private void configurePreprocessor(Preprocessor preprocessor) {
    preprocessor.reset();
    if (!isIncremental()) {
      // Incremental mode is switched on when the layouter itself is not incremental.
      preprocessor.setIncrementalMode(true);
    }

    preprocessor.setSizeProvider(new NodeSizeProvider());
    preprocessor.setRefining(ratio > 0d);

    preprocessor.setDistance((int) minimumDistance); //set the minimum distance between nodes

    preprocessor.setSeeded(seeded);

    preprocessor.setDeterministic(deterministic);

    if (ratio > RATIO_THRESHOLD) {
      // For example, ratio 0.6 gives min level 6 and max level 21.
      preprocessor.setMinLevel(2 + (int) (ratio * 8d));
      preprocessor.setMaxLevel(8 + (int) (ratio * 22d));
      preprocessor.setSteps(15);
    } else {
      // Below the threshold the ratio is scaled up by 1/0.1, e.g. ratio 0.05 gives min level 16
      // and max level 71; ratio 0 gives 2 and 25.
      preprocessor.setMinLevel(2 + (int) ((ratio * 28d) / RATIO_THRESHOLD));
      preprocessor.setMaxLevel(25 + (int) ((ratio * 92d) / RATIO_THRESHOLD));
      preprocessor.setSteps(15);
    }
  }

  /**
   * This helper method configures the FallbackLayouter for the final
   * optimization layout stage.
   * 
   * @param layouter The FallbackLayouter to configure.
   */
  private void configureFallbackLayouter(FallbackLayouter layouter) {
    layouter.reset();
    //configure the minimum distance between nodes
    layouter.setMinimumDistance((int) minimumDistance);

    layouter.setMode((byte) 2);
    // Group mode is first cleared and then set again below from this layouter's group mode.
    layouter.setGroupMode((byte) 0);
    layouter.setGroupSensitive(false);
    layouter.setSeeded(seeded);

    layouter.setGroupMode(groupMode);

    //configure layouter depending on the compactness specified
    if (compactness == 0d) {
      layouter.setStrength(0d);
      layouter.setLevel(0);
      layouter.setDepth(0);
      layouter.setThreshold(0.0d);
    } else if (compactness < 0.2d) {
      layouter.setStrength(0d);
      layouter.setLevel(1);
      layouter.setDepth(0);
      layouter.setThreshold(0.1d);
    } else if (compactness < 0.4d) {
      layouter.setStrength(0d);
      layouter.setLevel(1);
      layouter.setDepth(1);
      layouter.setThreshold(0.2d);
    } else if (compactness < 0.5d) {
      layouter.setStrength(0d);
      layouter.setLevel(1);
      layouter.setDepth(1);
      layouter.setThreshold(0.3d);
    } else if (compactness < 0.6d) {
      layouter.setStrength(0d);
      layouter.setLevel(2);
      layouter.setDepth(1);
      layouter.setThreshold(0.4d);
    } else if (compactness < 0.7d) {
      layouter.setStrength(0d);
      layouter.setLevel(2);
      layouter.setDepth(2);
      layouter.setThreshold(0.8d);
    } else if (compactness < 0.8d) {
      layouter.setStrength(0.1d);
      layouter.setLevel(2);
      layouter.setDepth(2);
      layouter.setThreshold(1d);
    } else if (compactness < 0.9d) {
      layouter.setStrength(0.3d);
      layouter.setLevel(2);
      layouter.setDepth(2);
      layouter.setThreshold(1d);
    } else if (compactness < 1d) {
      layouter.setStrength(0.6d);
      layouter.setLevel(2);
      layouter.setDepth(2);
      layouter.setThreshold(1d);
    } else {
      layouter.setStrength(4d);
      layouter.setLevel(2);
      layouter.setDepth(2);
      layouter.setThreshold(1d);
    }
    layouter.setDeterministic(deterministic);

    layouter
        .setMaxDuration((long) (maxDuration * ratio * 0.8d)); //Set maximum Duration the layouter may use

    // The cooling factor runs from 2.0 at ratio 0 down to 1.0 at ratio 1.
    layouter.setCoolingFactor(2.0d - ratio);

    // The repulsion grows with the square of the ratio, e.g. 0.6 gives 37 and 1 gives 101.
    layouter
        .setRepulsion(
            1.0d + (ratio * ratio * 100.0d) //Set the repulsion to a max value of 101
        );
    layouter.setNodeBoundsProvider(new CenteringNodePlacer(getNodePlacer()));
  }

  /**
   * Returns the used ratio parameter.
   * 
   * @return the ratio parameter.
   */
  public double getRatio() {
    return ratio;
  }

  /**
   * Sets the ratio parameter which has to lie within [0..1]. The ratio
   * determines how the running time is divided between preprocessing and
   * optimization phase.
   * 
   * @param ratio The new ratio parameter.
   */
  public void setRatio(double ratio) {
    // Values outside [0,1] are rejected because the time and energy formulas above assume this
    // range.
    if (ratio < 0d || ratio > 1d) {
      throw new IllegalArgumentException(
          "Ratio must lie within [0,1]");
    }
    this.ratio = ratio;
  }

  /**
   * Returns the maximum allowed running time for this layouter.
   * 
   * @return the maximum allowed running time for this layouter given in
   *         milliseconds.
   */
  public long getMaxDuration() {
    return maxDuration;
  }

  /**
   * Sets the maximum number of milliseconds allowed for the computation.
   * 
   * @param maxDuration The new value of the maxDuration parameter, given in
   *            milliseconds.
   */
  public void setMaxDuration(long maxDuration) {
    if (maxDuration < 0) {
      throw new IllegalArgumentException(
          "Maximum Duration must be non negative");
    }
    this.maxDuration = maxDuration;
  }

  /**
   * Returns the used group mode.
   * 
   * @return the group mode, 0 if node groups are not taken into account.
   */
  public byte getGroupMode() {
    return groupMode;
  }

  /**
   * Sets the group mode to use. Any value other than 0 will make the layouter
   * take node groups into account.
   * 
   * @param groupMode the group mode to use.
   */
  public void setGroupMode(byte groupMode) {

    this.groupMode = groupMode;
  }

  /**
   * Retrieves the compactness of the computed layout.
   * 
   * @return the compactness value currently in use, a value within [0,1].
   */
  public double getCompactness() {
    return compactness;
  }

  /**
   * Defines the compactness of the computed layout.
   * 
   * @param compactness The new value for the compactness, should lie within
   *            [0,1].
   */
  public void setCompactness(double compactness) {
    if (compactness < 0d || compactness > 1d) {
      throw new IllegalArgumentException(
          "Compactness must lie within [0,1]");
    }
    this.compactness = compactness;

  }

  /**
   * Gets the currently used minimum distance.
   * 
   * @return the minimum distance currently in use.
   */
  public double getMinimumDistance() {
    return minimumDistance;
  }

  /**
   * Sets the minimum distance between unconnected nodes.
   * 
   * @param minimumDistance The new value for the minimum distance in pixels.
   */
  public void setMinimumDistance(double minimumDistance) {

    // No range check is made here; the value is cast to int when passed on, so fractions are
    // dropped.
    this.minimumDistance = minimumDistance;
  }

  /**
   * Gets the current minimum distance between nodes of a graph.
   * 
   * @return the currently used node distance
   */
  public double getNodeDistance() {
    return nodeDistance;
  }

  /**
   * Sets the minimum distance between nodes of a graph.
   * 
   * @param nodeDistance the new node distance to use.
   */
  public void setNodeDistance(double nodeDistance) {
    this.nodeDistance = nodeDistance;
  }

  /**
   * Returns true iff the layout is deterministic.
   * 
   * @return whether the layout is deterministic.
   */
  public boolean isDeterministic() {
    return deterministic;
  }

  /**
   * Set whether the layout should be deterministic.
   * 
   * @param deterministic whether the layout should be deterministic.
   */
  public void setDeterministic(boolean deterministic) {

    this.deterministic = deterministic;
  }

  /**
   * Returns whether a fixed random seed is used.
   * 
   * @see #setSeeded
   * @return whether a fixed random seed is used.
   */
  public boolean isSeeded() {
    return seeded;
  }

  /**
   * Set whether a fixed random seed should be used.
   * 
   * @param incremental whether a fixed random seed should be used.
   */
  public void setSeeded(boolean incremental) {
    this.seeded = incremental;
  }

  /**
   * Retrieves the size of the additional node margins used by the diverse
   * node placers.
   * 
   * @return the currently used spacing value.
   */
  public double getSpacing() {
    return spacing;
  }

  /**
   * Specifies the size of the additional node margins used by the diverse
   * node placers.
   * 
   * @param spacing the spacing value to use.
   */
  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * Retrieves whether node groups are locked by default.
   */
  public boolean isGroupsLocked() {
    return groupsLocked;
  }

  /**
   * Sets whether node groups are marked as locked by default.
   * 
   * @param locked A flag indicating that node groups should be locked by
   * default.
   */
  public void setGroupsLocked(boolean locked) {
    this.groupsLocked = locked;
  }

  /**
   * Sets a StageHook for the layout process.
   * 
   * @param stageHook The new stage hook.
   */
  public void setStageHook(StageHook stageHook) {
    this.stageHook = stageHook;
  }

  /**
   * Retrieves the current stage hook for the layout process.
   */
  public StageHook getStageHook() {
    return stageHook;
  }

  /**
   * LabelBoundsProvider that extends the bounds of the delegate by the
   * current node bounds, unless the node is rejected by the data provider
   * registered under the given key.
   */
  final static class GroupNodePlacer implements LabelBoundsProvider {
    private final LabelBoundsProvider delegate;
    private final Object subsetKey;

    public GroupNodePlacer(LabelBoundsProvider delegate, Object subsetKey) {
      this.subsetKey = subsetKey;
      this.delegate = delegate;
    }

    public Rectangle2D placeNode(GraphModel graph, Node2 node, NodeList debugNodes) {
      // Nodes rejected by the provider keep only the bounds from the delegate; all others,
      // including every node when there is no provider, get the union with their current bounds.
      if (subsetKey != null && graph.getDataProvider(subsetKey) != null
          && !graph.getDataProvider(subsetKey).accept(node)) {
        return delegate.placeNode(graph, node, debugNodes);
      } else {
        Rectangle2D bounds = delegate.placeNode(graph, node, debugNodes);
        Bounds currentBounds = graph.getNodeBounds(node);
        double minX = Math.min(bounds.getX(), currentBounds.getX());
        double minY = Math.min(bounds.getY(), currentBounds.getY());
        // For example, a delegate rectangle (10,10,20,20) and current bounds (0,0,15,15) give the
        // frame (0,0,30,30).
        bounds.setFrame(minX, minY,
            Math.max(bounds.getMaxX(), currentBounds.getX() + currentBounds.getWidth()) - minX,
            Math.max(bounds.getMaxY(), currentBounds.getY() + currentBounds.getHeight()) - minY);
        return bounds;
      }
    }
  }

  /**
   * LabelBoundsProvider that centers the results of the specified delegate.
   */
  final static class CenteringNodePlacer implements LabelBoundsProvider {
    private final LabelBoundsProvider delegate;

    public CenteringNodePlacer(LabelBoundsProvider delegate) {
      this.delegate = delegate;
    }

    public Rectangle2D placeNode(GraphModel graph, Node2 node, NodeList debugNodes) {
      // Centering applies only when debugNodes is empty; otherwise the delegate result is returned
      // as it is.
      if (debugNodes.isEmpty()) {
        final Rectangle2D result = delegate.placeNode(graph, node, debugNodes);
        double centerX = graph.getX(node);
        double centerY = graph.getY(node);
        // The delegate rectangle is changed in place to be centered on the node, keeping its width
        // and height.
        result.setFrame(centerX - result.getWidth() * 0.5d, centerY - result.getHeight() * 0.5d,
            result.getWidth(), result.getHeight());
        return result;
      } else {
        return delegate.placeNode(graph, node, debugNodes);
      }
    }
  }
}
