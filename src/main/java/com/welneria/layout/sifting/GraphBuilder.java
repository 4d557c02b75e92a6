/*
 * Builds the comparators that order nodes and edges of a layered graph when ports are placed.
 * createFromModel walks each layer of a BlockGraph in list order. It writes each node's layer into
 * indexes and its slot into xOrder. It also derives per-edge port signs and offset ranks into four
 * arrays, then hands everything to create. create wraps those arrays in comparators picked by
 * edgeMode and side, and the GraphBuilder keeps them. forward, sideways and vertical then combine
 * the stored comparators into composite edge comparators that read the shared arrays on every
 * call, so later writes to the arrays change later results. The Scored and Precomputed comparators
 * take no builder state and score edges directly from the model and port lookup.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphModel;
import com.welneria.model.Edge;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Holds one per-node array and six comparators behind final references. Every builder method
 * returns a new composite over these same objects, so several composites made from one builder
 * share one set of arrays.
 */
final class GraphBuilder {
   /**
    * Per-edge sign values stored in edgeSignLeft and edgeSignRight. DISABLED marks an edge whose
    * port is missing or isAny, and each sign comparator places it by its own rule. The other three
    * signs compare by subtraction, giving DECREASING < NEUTRAL < INCREASING.
    */
   public static final byte DISABLED = -2;
   public static final byte DECREASING = -1;
   public static final byte NEUTRAL = 0;
   public static final byte INCREASING = 1;

   /**
    * create sets yOrder to a RankComparator over indexes and xOrder to an IndexComparator over the
    * slot array. Both compare nodes. The four edge comparators compare edges through the sign and
    * rank arrays.
    */
   private final Comparator yOrder;
   private final Comparator xOrder;
   private final Comparator leftOrder;
   private final Comparator rightOrder;
   private final Comparator upOrder;
   private final Comparator downOrder;
   /**
    * Per-node entry read by the composite comparators. A negative entry sends them down the
    * sibling-edge path. createFromModel writes only layer numbers, which are zero or more.
    */
   private final int[] indexes;

   /**
    * edgeMode values for create. MODE_FIRST has no case of its own and falls to the default, as
    * does any value not listed.
    */
   public static final byte MODE_NONE = 0;
   public static final byte MODE_FIRST = 1;
   public static final byte MODE_SECOND = 2;
   public static final byte MODE_THIRD = 3;

   /**
    * side values for create. SIDE_NONE and any value not listed fall to the default
    * PositiveLastComparator.
    */
   public static final byte SIDE_NONE = 0;
   public static final byte SIDE_FIRST = 1;
   public static final byte SIDE_THIRD = 3;

   /** Creates a GraphBuilder from precomputed ordering arrays */
   public static GraphBuilder create(
      int[] indexes,
      int[] xOrder,
      byte[] edgeSignLeft,
      int[] edgeRankUp,
      byte[] edgeSignRight,
      int[] edgeRankDown,
      byte edgeMode,
      byte side) {

      // Both sign arrays get the same policy, so left and right sign orders place DISABLED the
      // same way.
      Comparator leftOrder;
      Comparator rightOrder;
      // MODE_NONE treats DISABLED as NEUTRAL. MODE_SECOND puts it last and MODE_THIRD lets it tie
      // with anything. Every other value puts it first.
      switch (edgeMode) {
         case MODE_NONE:
            leftOrder = new ByteOrderComparator(edgeSignLeft);
            rightOrder = new ByteOrderComparator(edgeSignRight);
            break;
         case MODE_SECOND:
            leftOrder = new ByteNullLastComparator(edgeSignLeft);
            rightOrder = new ByteNullLastComparator(edgeSignRight);
            break;
         case MODE_THIRD:
            leftOrder = new ByteNullSkipComparator(edgeSignLeft);
            rightOrder = new ByteNullSkipComparator(edgeSignRight);
            break;
         default:
            leftOrder = new ByteNullFirstComparator(edgeSignLeft);
            rightOrder = new ByteNullFirstComparator(edgeSignRight);
            break;
      }

      // The rank comparators treat a rank of zero or less as missing. A freshly allocated rank
      // array is all zeros, so edges that never get a rank land in that group.
      Comparator upOrder;
      Comparator downOrder;
      switch (side) {
         case SIDE_FIRST:
            upOrder = new PositiveFirstComparator(edgeRankUp);
            downOrder = new PositiveFirstComparator(edgeRankDown);
            break;
         case SIDE_THIRD:
            upOrder = new BothPositiveComparator(edgeRankUp);
            downOrder = new BothPositiveComparator(edgeRankDown);
            break;
         default:
            upOrder = new PositiveLastComparator(edgeRankUp);
            downOrder = new PositiveLastComparator(edgeRankDown);
            break;
      }

      // The arrays are handed on, not copied, so the comparators see any later change to indexes,
      // xOrder, signs or ranks.
      return new GraphBuilder(indexes, new RankComparator(indexes), new IndexComparator(xOrder), leftOrder, upOrder, rightOrder, downOrder);
   }

   /** Creates a GraphBuilder from a given block graph */
   public static GraphBuilder createFromModel(GraphModel model, BlockGraph nodes, Analysis lookup, int[] indexes, int[] xOrder, byte[] edgeSignLeft, int[] edgeRankUp, byte[] edgeSignRight, int[] edgeRankDown, byte edgeMode, byte side) {
      // Scratch array that each bucket is copied into with toArray. Only the first bucket-size
      // slots are sorted and read, so entries left over from an earlier bucket past that point do
      // no harm.
      int edgeCount = model.edgeCount();
      Edge[] modelEdges = new Edge[edgeCount];
      // Buckets collect only edges with a strong port, split into leading, trailing and other
      // side. Edges with a weak port get a sign but no rank from this pass.
      ArrayList firstBucket = new ArrayList(31);
      ArrayList secondBucket = new ArrayList(31);
      ArrayList thirdBucket = new ArrayList(31);
      MetricComparator begComp = new MetricComparator(model, true, true); /* compares edges by start x, descending */
      MetricComparator begCompZag = new MetricComparator(model, true, false); /* compares edges by start y, descending */
      MetricComparator endComp = new MetricComparator(model, false, true); /* compares edges by end x, descending */
      MetricComparator endCompZag = new MetricComparator(model, false, false); /* compares edges by end y, descending */

      /* Prepare arrays */
      if (edgeSignLeft == null) {
         // Sign arrays are allocated when null and then reset to DISABLED. Any edge that no node
         // in the block graph reaches as an out-edge or in-edge therefore stays DISABLED.
         edgeSignLeft = new byte[model.edgeIndexBound()];
      }
      Arrays.fill(edgeSignLeft, DISABLED);

      // Rank arrays are allocated when null but are not reset. A fresh array starts at zero, while
      // a passed-in array keeps its earlier values for edges that get no rank in this pass.
      if (edgeRankUp == null) {
         edgeRankUp = new int[model.edgeIndexBound()];
      }

      if (edgeSignRight == null) {
         edgeSignRight = new byte[model.edgeIndexBound()];
      }
      Arrays.fill(edgeSignRight, DISABLED);

      if (edgeRankDown == null) {
         edgeRankDown = new int[model.edgeIndexBound()];
      }

      /* For each layer */
      for (int i = 0; i < nodes.size(); i++) {
         // Nodes get slots 0, 1, 2 and so on in list order within layer i. indexes and xOrder are
         // both keyed by node index, so each must be long enough for every node index.
         Layer layer = nodes.getLayer(i);
         int ordinal = 0;
         ListCell cell = layer.getNodes().firstCell();

         while (cell != null) {
            Node2 node = (Node2)cell.getValue();
            int index = node.index();
            indexes[index] = i;
            xOrder[index] = ordinal;

            /* Clear buckets */
            firstBucket.clear();
            secondBucket.clear();
            thirdBucket.clear();
            // The rank step is degree + 1, so ranks are multiples of it. With degree 2 the step is
            // 3, and the first three distinct offsets in a bucket get 3, 6 and 9. Edges with equal
            // offsets share a rank.
            final int rank = node.degree() + 1;

            /* For each out-edge */
            Edge edge = node.firstOutEdge();
            while (edge != null) {
               final int index2 = edge.index();
               // The out-edge pass reads the source port. Its sign goes to edgeSignLeft and its
               // rank to edgeRankUp.
               BendFactory port = lookup.getEdgePortData(edge).getSourcePort();

               // A missing or isAny port becomes DISABLED. Every other port gets a sign from its
               // side, and only strong ports also join a bucket for ranking.
               if (port == null || port.isAny()) {
                  edgeSignLeft[index2] = DISABLED;
               } else if (port != null) {
                  if (port.isStrong()) {
                     if (port.isLeadingSide()) {
                        edgeSignLeft[index2] = INCREASING;
                        firstBucket.add(edge);
                     } else if (port.isTrailingSide()) {
                        edgeSignLeft[index2] = DECREASING;
                        secondBucket.add(edge);
                     } else {
                        edgeSignLeft[index2] = NEUTRAL;
                        thirdBucket.add(edge);
                     }
                  } else {
                     if (port.isLeadingSide()) {
                        edgeSignLeft[index2] = INCREASING;
                     } else if (port.isTrailingSide()) {
                        edgeSignLeft[index2] = DECREASING;
                     } else {
                        edgeSignLeft[index2] = NEUTRAL;
                     }
                  }
               }

               edge = edge.nextOutEdge();
            }

            /* Rank the bucketed edges by their offsets */
            if (firstBucket.size() > 0) {
               firstBucket.toArray(modelEdges);
               Arrays.sort(modelEdges, 0, firstBucket.size(), begCompZag);

               int rankTally = 0;
               // rankOffset starts at -Double.MAX_VALUE so the first edge normally opens a new
               // rank, giving it one step rather than zero.
               double rankOffset = -Double.MAX_VALUE;
               for (int j = 0; j < firstBucket.size(); j++) {
                  Edge tempEdge = modelEdges[j];
                  double currentOffset = model.getEdgeStartOffset(tempEdge).y;

                  if (currentOffset != rankOffset) {
                     rankOffset = currentOffset;
                     rankTally += rank;
                  }

                  edgeRankUp[tempEdge.index()] = rankTally;
               }
            }

            // Trailing-side out-edges use the same sort but are walked from the back, so the
            // smallest start y ranks first. With step 3 and y values 2, 8, 8 the ranks are 3, 6,
            // 6.
            if (secondBucket.size() > 0) {
               secondBucket.toArray(modelEdges);
               Arrays.sort(modelEdges, 0, secondBucket.size(), begCompZag);

               int rankTally = 0;
               double rankOffset = -Double.MAX_VALUE;
               for (int j = secondBucket.size() - 1; j >= 0; j--) {
                  Edge tempEdge = modelEdges[j];
                  double currentOffset = model.getEdgeStartOffset(tempEdge).y;

                  if (currentOffset != rankOffset) {
                     rankOffset = currentOffset;
                     rankTally += rank;
                  }

                  edgeRankUp[tempEdge.index()] = rankTally;
               }
            }

            // Out-edges on neither side are ranked by start x instead of y. They are walked from
            // the back of a largest-first sort, so the smallest x gets the lowest rank.
            if (thirdBucket.size() > 0) {
               thirdBucket.toArray(modelEdges);
               Arrays.sort(modelEdges, 0, thirdBucket.size(), begComp);

               int rankTally = 0;
               double rankOffset = -Double.MAX_VALUE;
               for (int j = thirdBucket.size() - 1; j >= 0; j--) {
                  Edge tempEdge = modelEdges[j];
                  double currentOffset = model.getEdgeStartOffset(tempEdge).x;

                  if (currentOffset != rankOffset) {
                     rankOffset = currentOffset;
                     rankTally += rank;
                  }

                  edgeRankUp[tempEdge.index()] = rankTally;
               }
            }

            /* Clear buckets */
            firstBucket.clear();
            secondBucket.clear();
            thirdBucket.clear();

            /* For each in-edge */
            edge = node.firstInEdge();
            while (edge != null) {
               final int index2 = edge.index();
               // The in-edge pass mirrors the out-edge pass, using the target port, the end
               // offset, edgeSignRight and edgeRankDown.
               BendFactory port = lookup.getEdgePortData(edge).getTargetPort();

               if (port == null || port.isAny()) {
                  edgeSignRight[index2] = DISABLED;
               } else if (port != null) {
                  if (port.isStrong()) {
                     if (port.isLeadingSide()) {
                        edgeSignRight[index2] = INCREASING;
                        firstBucket.add(edge);
                     } else if (port.isTrailingSide()) {
                        edgeSignRight[index2] = DECREASING;
                        secondBucket.add(edge);
                     } else {
                        edgeSignRight[index2] = NEUTRAL;
                        thirdBucket.add(edge);
                     }
                  } else {
                     if (port.isLeadingSide()) {
                        edgeSignRight[index2] = INCREASING;
                     } else if (port.isTrailingSide()) {
                        edgeSignRight[index2] = DECREASING;
                     } else {
                        edgeSignRight[index2] = NEUTRAL;
                     }
                  }
               }

               edge = edge.nextInEdge();
            }

            /* Rank the bucketed edges by their offsets */
            if (firstBucket.size() > 0) {
               firstBucket.toArray(modelEdges);
               Arrays.sort(modelEdges, 0, firstBucket.size(), endCompZag);

               int rankTally = 0;
               double rankOffset = -Double.MAX_VALUE;
               for (int j = firstBucket.size() - 1; j >= 0; j--) {
                  Edge tempEdge = modelEdges[j];
                  double currentOffset = model.getEdgeEndOffset(tempEdge).y;

                  if (currentOffset != rankOffset) {
                     rankOffset = currentOffset;
                     rankTally += rank;
                  }

                  edgeRankDown[tempEdge.index()] = rankTally;
               }
            }

            // Trailing in-edges walk from the front, so the largest end y ranks first. This too is
            // reversed from the trailing out-edge case.
            if (secondBucket.size() > 0) {
               secondBucket.toArray(modelEdges);
               Arrays.sort(modelEdges, 0, secondBucket.size(), endCompZag);

               int rankTally = 0;
               double rankOffset = -Double.MAX_VALUE;
               for (int j = 0; j < secondBucket.size(); j++) {
                  Edge tempEdge = modelEdges[j];
                  double currentOffset = model.getEdgeEndOffset(tempEdge).y;

                  if (currentOffset != rankOffset) {
                     rankOffset = currentOffset;
                     rankTally += rank;
                  }

                  edgeRankDown[tempEdge.index()] = rankTally;
               }
            }

            // In-edges on neither side rank the smallest end x first, the same as out-edges on
            // neither side.
            if (thirdBucket.size() > 0) {
               thirdBucket.toArray(modelEdges);
               Arrays.sort(modelEdges, 0, thirdBucket.size(), endComp);

               int rankTally = 0;
               double rankOffset = -Double.MAX_VALUE;
               for (int j = thirdBucket.size() - 1; j >= 0; j--) {
                  Edge tempEdge = modelEdges[j];
                  double currentOffset = model.getEdgeEndOffset(tempEdge).x;

                  if (currentOffset != rankOffset) {
                     rankOffset = currentOffset;
                     rankTally += rank;
                  }

                  edgeRankDown[tempEdge.index()] = rankTally;
               }
            }

            cell = cell.next();
            // The slot counter goes up once per node, after all of that node's edges are done, so
            // xOrder matches list position.
            ordinal++;
         }
      }

      // indexes and xOrder are written with no null check, so the caller must supply both arrays.
      // The four edge arrays, whether passed in or allocated here, stay referenced by the
      // comparators.
      return create(indexes, xOrder, edgeSignLeft, edgeRankUp, edgeSignRight, edgeRankDown, edgeMode, side);
   }

   /** Direct constructor */
   public static GraphBuilder of(int[] indexes, Comparator yOrder, Comparator xOrder, Comparator leftOrder, Comparator rightOrder, Comparator upOrder, Comparator downOrder) {
      // Takes the edge comparators in left, right, up, down order and passes them in the
      // constructor's left, up, right, down order. The caller must supply all of them ready-made.
      return new GraphBuilder(indexes, yOrder, xOrder, leftOrder, upOrder, rightOrder, downOrder);
   }

   /** Master constructor */
   private GraphBuilder(final int[] indexes, final Comparator yOrder, final Comparator xOrder, final Comparator leftOrder, final Comparator upOrder, final Comparator rightOrder, final Comparator downOrder) {
      this.yOrder = yOrder;
      this.indexes = indexes;
      this.xOrder = xOrder;
      this.leftOrder = leftOrder;
      this.rightOrder = rightOrder;
      this.upOrder = upOrder;
      this.downOrder = downOrder;
   }

   /** Builds comparator used to rank forward ports */
   public Comparator forward(boolean linearSegments) {
      // With linearSegments, ForwardOrderComparator groups edges by source and receives xOrder as
      // its node comparator, with leftOrder then upOrder as its same-source tie-breakers.
      // Otherwise ForwardComparator groups edges by target, with rightOrder then downOrder as its
      // same-target tie-breakers.
      if (linearSegments) {
         return new ForwardOrderComparator(this.indexes, this.xOrder, this.leftOrder, this.upOrder);
      } else {
         return new ForwardComparator(this.indexes, this.xOrder, this.rightOrder, this.downOrder);
      }
   }

   /** Builds comparator used to rank sideways ports */
   public Comparator sideways(boolean groupUpDown) {
      // Both composites receive the builder's yOrder in their yComparator slot and the builder's
      // xOrder in their yOrder slot, so their node comparisons use slot position. In the false
      // branch the pairs are swapped: the stored leftOrder and upOrder hold the builder's
      // rightOrder and downOrder, and the other way round.
      if (groupUpDown) {
         return new DownwardFirstComparator(
            this.indexes,
            this.yOrder,
            this.xOrder,
            this.leftOrder,
            this.upOrder,
            this.rightOrder,
            this.downOrder);
      } else {
         return new UpwardFirstComparator(
            this.indexes,
            this.yOrder,
            this.xOrder,
            this.rightOrder,
            this.downOrder,
            this.leftOrder,
            this.upOrder);
      }
   }

   /** Builds a comparator used to rank vertical ports */
   public Comparator vertical(boolean downward) {
      // Same argument mapping as sideways. The downward comparator keys on targets and checks
      // target entries in ranks. The upward one keys on sources and checks source entries.
      if (downward) {
         return new DownwardComparator(
            this.indexes,
            this.yOrder,
            this.xOrder,
            this.leftOrder,
            this.upOrder,
            this.rightOrder,
            this.downOrder);
      } else {
         return new UpwardComparator(
            this.indexes,
            this.yOrder,
            this.xOrder,
            this.rightOrder,
            this.downOrder,
            this.leftOrder,
            this.upOrder);
      }
   }

   /**
    * Scores each edge again on every compare, with nothing cached, so any change in the model or
    * lookup shows up at once. The score is the target node's port position plus a small term from
    * the target port's side and the end offset.
    */
   static final class ScoredLeftComparator implements Comparator {
      private final Analysis lookup;
      private final GraphModel model;
      private final BlockGraph nodes;
      public ScoredLeftComparator(GraphModel model, BlockGraph nodes, Analysis lookup) {
         this.model = model;
         this.lookup = lookup;
         this.nodes = nodes;
      }
      final float weight(Edge tempEdge) {
         BendFactory tempPorts = lookup.getEdgePortData(tempEdge).getTargetPort();
         Point3 tempV;
         float weight;

         tempV = model.getEdgeEndOffset(tempEdge);

         // The offset is scaled by 1/10000 before being added. Side codes 4 and 8 use y, adding
         // 0.3 or subtracting 0.3, and every other case uses x. Example: position 2, side 4, end y
         // 500 gives 2 + 0.3 + 0.05 = 2.35.
         if (tempPorts == null || tempPorts.isAny()) {
            weight = (float)(tempV.x / 10000.0);
         } else {
            switch (tempPorts.getSide()) {
               case 4:
                  weight = .3f + (float)(tempV.y / 10000.0);
                  break;
               case 8:
                  weight = -.3f - (float)(tempV.y / 10000.0);
                  break;
               default:
                  weight = (float)(tempV.x / 10000.0);
                  break;
            }
         }

         return lookup.getNodePortData(tempEdge.target()).getPosition() + weight;
      }
      public int compare(Object a, Object b) {
         float pos1 = weight((Edge)a);
         float pos2 = weight((Edge)b);
         float diff = pos1 - pos2;

         // Returns the sign of the float difference. A NaN score fails both tests and so compares
         // as equal.
         return diff < 0 ? -1 : diff > 0 ? 1 : 0;
      }
   }

   /**
    * Computes the same target-side score once for every in-edge of every node in the block graph.
    * It uses the node's slot in its layer instead of the lookup's position. Slots restart at 0 in
    * each layer, so edges from different layers can tie or interleave. Edges no node reaches keep
    * 0.0.
    */
   static final class PrecomputedLeftComparator implements Comparator {
      private final float[] weights;
      public PrecomputedLeftComparator(GraphModel model, BlockGraph nodes, Analysis lookup) {
         Edge tempEdge;
         float weight;
         int position, ordinal;
         ListCell cell;
         Layer layer;
         BendFactory tempPorts;
         Point3 tempV;

         // Indexed by edge index, so every edge index must be below edgeIndexBound.
         this.weights = new float[model.edgeIndexBound()];

         for (int i = 0; i < nodes.size(); i++) {
            layer = nodes.getLayer(i);
            ordinal = 0;

            /* Iterate through layer */
            cell = layer.getNodes().firstCell();
            while (cell != null) {
               /* Iterate through the node's edges */
               tempEdge = ((Node2)cell.getValue()).firstInEdge();
               while (tempEdge != null) {
                  tempPorts = lookup.getEdgePortData(tempEdge).getTargetPort();
                  tempV = model.getEdgeEndOffset(tempEdge);

                  if (tempPorts == null || tempPorts.isAny()) {
                     weight = (float)(tempV.x / 10000.0);
                  } else {
                     switch (tempPorts.getSide()) {
                        case 4:
                           weight = .3f + (float)(tempV.y / 10000.0);
                           break;
                        case 8:
                           weight = -.3f - (float)(tempV.y / 10000.0);
                           break;
                        default:
                           weight = (float)(tempV.x / 10000.0);
                           break;
                     }
                  }

                  // Example: the third node in its layer has slot 2. With the default side and end
                  // x 1200 its in-edge gets 2 + 0.12 = 2.12.
                  position = ordinal;
                  this.weights[tempEdge.index()] = position + weight;
                  tempEdge = tempEdge.nextInEdge();
               }
               cell = cell.next();
               ordinal++;
            }
         }
      }
      public int compare(Object a, Object b) {
         // Reads only the stored weights, so moving edges in the model after construction does not
         // change this order.
         float diff = this.weights[((Edge)a).index()] - this.weights[((Edge)b).index()];

         return diff < 0 ? -1 : diff > 0 ? 1 : 0;
      }
   }

   /**
    * Source-side twin of ScoredLeftComparator, using the source port, the start offset and the
    * source node's port position. For side codes 4 and 8 the y term has the opposite sign from the
    * target side. Example: side 4 with start y 500 adds 0.3 - 0.05 = 0.25.
    */
   static final class ScoredRightComparator implements Comparator {
      private final Analysis lookup;
      private final GraphModel model;
      private final BlockGraph nodes;
      public ScoredRightComparator(GraphModel model, BlockGraph nodes, Analysis lookup) {
         this.model = model;
         this.lookup = lookup;
         this.nodes = nodes;
      }
      final float weightRight(Edge tempEdge) {
         BendFactory tempPorts = lookup.getEdgePortData(tempEdge).getSourcePort();
         Point3 tempV;
         float weight;

         tempV = model.getEdgeStartOffset(tempEdge);

         if (tempPorts == null || tempPorts.isAny()) {
            weight = (float)(tempV.x / 10000.0);
         } else {
            switch (tempPorts.getSide()) {
               case 4:
                  weight = .3f - (float)(tempV.y / 10000.0);
                  break;
               case 8:
                  weight = -.3f + (float)(tempV.y / 10000.0);
                  break;
               default:
                  weight = (float)(tempV.x / 10000.0);
                  break;
            }
         }

         return lookup.getNodePortData(tempEdge.source()).getPosition() + weight;
      }
      public int compare(Object a, Object b) {
         float pos1 = weightRight((Edge)a);
         float pos2 = weightRight((Edge)b);
         float diff = pos1 - pos2;

         return diff < 0 ? -1 : diff > 0 ? 1 : 0;
      }
   }

   /**
    * Out-edge twin of PrecomputedLeftComparator. Each out-edge's weight is its source's slot plus
    * the source-side term, with the same signs as ScoredRightComparator.
    */
   static final class PrecomputedRightComparator implements Comparator {
      private final float[] weights;
      public PrecomputedRightComparator(GraphModel model, BlockGraph nodes, Analysis lookup) {
         Edge tempEdge;
         float weight;
         int position, ordinal;
         ListCell cell;
         Layer layer;
         BendFactory tempPorts;
         Point3 tempV;

         this.weights = new float[model.edgeIndexBound()];

         for (int i = 0; i < nodes.size(); i++) {
            layer = nodes.getLayer(i);
            ordinal = 0;

            /* Iterate through layer */
            cell = layer.getNodes().firstCell();
            while (cell != null) {
               /* Iterate through the node's edges */
               tempEdge = ((Node2)cell.getValue()).firstOutEdge();
               while (tempEdge != null) {
                  tempPorts = lookup.getEdgePortData(tempEdge).getSourcePort();
                  tempV = model.getEdgeStartOffset(tempEdge);

                  if (tempPorts == null || tempPorts.isAny()) {
                     weight = (float)(tempV.x / 10000.0);
                  } else {
                     switch (tempPorts.getSide()) {
                        case 4:
                           weight = .3f - (float)(tempV.y / 10000.0);
                           break;
                        case 8:
                           weight = -.3f + (float)(tempV.y / 10000.0);
                           break;
                        default:
                           weight = (float)(tempV.x / 10000.0);
                           break;
                     }
                  }

                  position = ordinal;
                  this.weights[tempEdge.index()] = position + weight;
                  tempEdge = tempEdge.nextOutEdge();
               }
               cell = cell.next();
               ordinal++;
            }
         }
      }
      public int compare(Object a, Object b) {
         float diff = this.weights[((Edge)a).index()] - this.weights[((Edge)b).index()];

         return diff < 0 ? -1 : diff > 0 ? 1 : 0;
      }
   }

   /**
    * horizontal picks the start offset when true and the end offset when false. ascending picks x
    * when true and y when false.
    */
   static final class MetricComparator implements Comparator {
      boolean horizontal;
      boolean ascending;
      GraphModel model;

      MetricComparator(GraphModel model, boolean horizontal, boolean ascending) {
         this.horizontal = horizontal;
         this.model = model;
         this.ascending = ascending;
      }

      /**
       * The arguments are swapped so the larger coordinate sorts first. With a at x 10 and b at x
       * 4, diff is 4 - 10 = -6 and a comes first.
       */
      public int compare(Object a, Object b) {
         Edge edge1 = (Edge)b;
         Edge edge2 = (Edge)a;
         double diff;

         if (horizontal) {
            if (ascending) {
               diff = model.getEdgeStartOffset(edge1).x - model.getEdgeStartOffset(edge2).x;
            } else {
               diff = model.getEdgeStartOffset(edge1).y - model.getEdgeStartOffset(edge2).y;
            }
         } else {
            if (ascending) {
               diff = model.getEdgeEndOffset(edge1).x - model.getEdgeEndOffset(edge2).x;
            } else {
               diff = model.getEdgeEndOffset(edge1).y - model.getEdgeEndOffset(edge2).y;
            }
         }

         return diff > 0 ? 1 : diff < 0 ? -1 : 0;
      }
   }

   /**
    * Negative entries are decoded as -(r + 1) before comparing, so -1 reads as 0 and -4 as 3. Zero
    * and positive entries are used unchanged.
    */
   static final class RankComparator implements Comparator {
      final int[] ranks;
      RankComparator(int[] ranks) {
         this.ranks = ranks;
      }
      public int compare(Object a, Object b) {
         int rank1 = ranks[((Node2)a).index()];
         int rank2 = ranks[((Node2)b).index()];
         if (rank1 < 0) {
            rank1 = -(rank1 + 1);
         }
         if (rank2 < 0) {
            rank2 = -(rank2 + 1);
         }
         return rank1 - rank2;
      }
   }

   /**
    * Positive ranks sort upward and come before any rank of zero or less, and those ranks tie with
    * each other. Example: ranks 6, 0, 3 sort as 3, 6, 0.
    */
   static final class PositiveFirstComparator implements Comparator {
      final int[] ranks;
      PositiveFirstComparator(int[] ranks) {
         this.ranks = ranks;
      }
      public int compare(Object a, Object b) {
         int rank1 = ranks[((Edge)a).index()];
         int rank2 = ranks[((Edge)b).index()];
         if (rank1 <= 0) {
            if (rank2 <= 0) {
               return 0;
            } else {
               return 1;
            }
         } else if (rank2 <= 0) {
            return -1;
         }
         return rank1 - rank2;
      }
   }

   /**
    * Mirror of PositiveFirstComparator: ranks of zero or less come first and tie with each other.
    * Ranks 6, 0, 3 sort as 0, 3, 6.
    */
   static final class PositiveLastComparator implements Comparator {
      final int[] ranks;
      PositiveLastComparator(int[] ranks) {
         this.ranks = ranks;
      }
      public int compare(Object a, Object b) {
         int rank1 = ranks[((Edge)a).index()];
         int rank2 = ranks[((Edge)b).index()];
         if (rank1 <= 0) {
            if (rank2 <= 0) {
               return 0;
            } else {
               return -1;
            }
         } else if (rank2 <= 0) {
            return 1;
         }
         return rank1 - rank2;
      }
   }

   /**
    * Compares only when both ranks are positive. Any pair with a rank of zero or less returns 0.
    */
   static final class BothPositiveComparator implements Comparator {
      final int[] ranks;
      BothPositiveComparator(int[] ranks) {
         this.ranks = ranks;
      }
      public int compare(Object a, Object b) {
         int rank1 = ranks[((Edge)a).index()];
         int rank2 = ranks[((Edge)b).index()];
         if (rank1 > 0 && rank2 > 0) {
            return rank1 - rank2;
         }
         return 0;
      }
   }

   /**
    * DISABLED is read as NEUTRAL. DISABLED against INCREASING gives 0 - 1 = -1, so the order is
    * DECREASING, then NEUTRAL and DISABLED together, then INCREASING.
    */
   static final class ByteOrderComparator implements Comparator {
      final byte[] signs;
      ByteOrderComparator(byte[] signs) {
         this.signs = signs;
      }
      public int compare(Object a, Object b) {
         byte sign1 = signs[((Edge)a).index()];
         byte sign2 = signs[((Edge)b).index()];
         if (sign1 == DISABLED) {
            if (sign2 == DISABLED) {
               return NEUTRAL;
            } else {
               return NEUTRAL - sign2;
            }
         } else if (sign2 == DISABLED) {
            return sign1 - NEUTRAL;
         }
         return sign1 - sign2;
      }
   }

   /**
    * DISABLED sorts after every other sign, and two DISABLED signs tie. The rest compare by
    * subtraction.
    */
   static final class ByteNullLastComparator implements Comparator {
      final byte[] signs;
      ByteNullLastComparator(byte[] signs) {
         this.signs = signs;
      }
      public int compare(Object a, Object b) {
         byte sign1 = signs[((Edge)a).index()];
         byte sign2 = signs[((Edge)b).index()];
         if (sign1 == DISABLED) {
            if (sign2 == DISABLED) {
               return NEUTRAL;
            } else {
               return 1;
            }
         } else if (sign2 == DISABLED) {
            return -1;
         }
         return sign1 - sign2;
      }
   }

   /**
    * DISABLED sorts before every other sign, and two DISABLED signs tie. The rest compare by
    * subtraction.
    */
   static final class ByteNullFirstComparator implements Comparator {
      final byte[] signs;
      ByteNullFirstComparator(byte[] signs) {
         this.signs = signs;
      }
      public int compare(Object a, Object b) {
         byte sign1 = signs[((Edge)a).index()];
         byte sign2 = signs[((Edge)b).index()];
         if (sign1 == DISABLED) {
            if (sign2 == DISABLED) {
               return NEUTRAL;
            } else {
               return -1;
            }
         } else if (sign2 == DISABLED) {
            return 1;
         }
         return sign1 - sign2;
      }
   }

   /**
    * Any pair with a DISABLED sign ties. Only two enabled signs are compared.
    */
   static final class ByteNullSkipComparator implements Comparator {
      final byte[] signs;
      ByteNullSkipComparator(byte[] signs) {
         this.signs = signs;
      }
      public int compare(Object a, Object b) {
         byte sign1 = signs[((Edge)a).index()];
         byte sign2 = signs[((Edge)b).index()];
         if (sign1 == DISABLED) {
            return NEUTRAL;
         } else if (sign2 == DISABLED) {
            return NEUTRAL;
         }
         return sign1 - sign2;
      }
   }

   /**
    * Orders nodes by slot within their layer. Nodes of different layers with the same slot tie.
    */
   static final class IndexComparator implements Comparator {
      final int[] ranks;
      IndexComparator(int[] ranks) {
         this.ranks = ranks;
      }
      public int compare(Object a, Object b) {
         return ranks[((Node2)a).index()] - ranks[((Node2)b).index()];
      }
   }

   /**
    * Orders edges by where their sources sit, through the stored yOrder. A source with a negative
    * entry in ranks is replaced by the target of a sibling out-edge of that source, the next one
    * or else the previous one. That source needs at least two out-edges, because the sibling is
    * dereferenced.
    */
   static final class UpwardComparator implements Comparator {
      private final Comparator upOrder;
      private final Comparator downOrder;
      private final Comparator leftOrder;
      private final Comparator rightOrder;
      private final Comparator yOrder;
      private final Comparator yComparator;
      private final int[] ranks;

      UpwardComparator(int[] ranks, Comparator yComparator, Comparator yOrder, Comparator leftOrder, Comparator upOrder, Comparator rightOrder, Comparator downOrder) {
         this.ranks = ranks;
         this.yComparator = yComparator;
         this.yOrder = yOrder;
         this.leftOrder = leftOrder;
         this.rightOrder = rightOrder;
         this.upOrder = upOrder;
         this.downOrder = downOrder;
      }

      public int compare(Object a, Object b) {
         final Edge edge1 = (Edge)a;
         final Edge edge2 = (Edge)b;
         final Node2 node1 = edge1.target();
         final Node2 node2 = edge2.target();
         final Node2 other1 = edge1.source();
         final Node2 other2 = edge2.source();
         int diff;
         int temp;

         /* If the first edge's source has a negative rank */
         if (ranks[other1.index()] < 0) {
            Edge tempEdge1 = (edge1.nextOutEdge() == null) ? edge1.prevOutEdge() : edge1.nextOutEdge();
            Node2 opposite1 = tempEdge1.target();

            /* If the second edge's source has a negative rank as well */
            if (ranks[other2.index()] < 0) {
               Edge tempEdge2 = (edge2.nextOutEdge() == null) ? edge2.prevOutEdge() : edge2.nextOutEdge();
               Node2 opposite2 = tempEdge2.target();

               // temp and diff tell, for each edge, whether its own target sits before its
               // sibling's target. Opposite signs decide at once: when edge1's target is before
               // its sibling's (temp < 0) and edge2's is after (diff > 0), edge1 sorts after.
               // Example: temp -1 and diff 2 return 1.
               temp = yOrder.compare(node1, opposite1);
               diff = yOrder.compare(node2, opposite2);

               if (temp < 0) {
                  if (diff > 0) {
                     return 1;
                  }
               } else if (diff < 0) {
                  return -1;
               }

               // Otherwise the siblings' targets decide, compared in reverse, so edge1 sorts first
               // when opposite2 comes before opposite1.
               diff = yOrder.compare(opposite2, opposite1);

               /* If the opposites are equal, fall back to the edge orderings */
               if (diff == 0) {
                  if ((diff = leftOrder.compare(tempEdge2, tempEdge1)) == 0) {
                     // As a last resort the source index difference is multiplied by temp, so its
                     // sign follows edge1's side. Indices 7 and 4 with temp -1 give -3, and temp 0
                     // gives 0.
                     return (diff = upOrder.compare(tempEdge2, tempEdge1)) == 0 ? ((other1.index() - other2.index()) * temp) : diff;
                  } else {
                     return diff;
                  }
               }

               return diff;

            } else {
               // Only edge1 is flagged, so the result ignores edge2. edge1 sorts first when its
               // sibling's target comes before its own target.
               return yOrder.compare(opposite1, node1);
            }

            /* Otherwise, if only the second edge's source has a negative rank */
         } else if (ranks[other2.index()] < 0) {
            Edge tempEdge2 = (edge2.nextOutEdge() == null) ? edge2.prevOutEdge() : edge2.nextOutEdge();
            Node2 opposite2 = tempEdge2.target();
            // Only edge2 is flagged. edge1 sorts first when edge2's target comes before the target
            // of edge2's sibling.
            return yOrder.compare(node2, opposite2);

         } else {
            // Neither is flagged. Sources are compared through yOrder, then the edges through
            // rightOrder and downOrder, then by edge index, so two distinct edges never tie at
            // this step.
            diff = yOrder.compare(other1, other2);
            int diff2;

            if (diff == 0) {
               temp = rightOrder.compare(edge1, edge2);

               if (temp == 0) {
                  diff2 = downOrder.compare(edge1, edge2);

                  if (diff2 == 0) {
                     return edge1.index() - edge2.index();
                  } else {
                     return diff2;
                  }
               } else {
                  return temp;
               }
            } else {
               return diff;
            }
         }
      }
   }

   /**
    * Same as UpwardComparator, except leftOrder and then upOrder are tried on the edges first. The
    * source-based comparison runs only when both tie.
    */
   static final class UpwardFirstComparator implements Comparator {
      private final Comparator upOrder;
      private final Comparator downOrder;
      private final Comparator leftOrder;
      private final Comparator rightOrder;
      private final Comparator yOrder;
      private final Comparator yComparator;
      private final int[] ranks;

      UpwardFirstComparator(int[] ranks, Comparator yComparator, Comparator yOrder, Comparator leftOrder, Comparator upOrder, Comparator rightOrder, Comparator downOrder) {
         this.ranks = ranks;
         this.yComparator = yComparator;
         this.yOrder = yOrder;
         this.leftOrder = leftOrder;
         this.rightOrder = rightOrder;
         this.upOrder = upOrder;
         this.downOrder = downOrder;
      }

      public int compare(Object a, Object b) {
         final Edge edge1 = (Edge)a;
         final Edge edge2 = (Edge)b;
         final Node2 node1 = edge1.target();
         final Node2 node2 = edge2.target();
         // sideways(false) fills these stored leftOrder and upOrder fields with the builder's
         // rightOrder and downOrder.
         int temp = leftOrder.compare(edge1, edge2);

         if (temp == 0) {
            if ((temp = upOrder.compare(edge1, edge2)) == 0) {
               final Node2 other1 = edge1.source();
               final Node2 other2 = edge2.source();
               int diff;

               /* If the first edge's source has a negative rank */
               if (ranks[other1.index()] < 0) {
                  Edge tempEdge1 = (edge1.nextOutEdge() == null) ? edge1.prevOutEdge() : edge1.nextOutEdge();
                  Node2 opposite1 = tempEdge1.target();

                  /* If the second edge's source has a negative rank as well */
                  if (ranks[other2.index()] < 0) {
                     Edge tempEdge2 = (edge2.nextOutEdge() == null) ? edge2.prevOutEdge() : edge2.nextOutEdge();
                     Node2 opposite2 = tempEdge2.target();

                     // temp is reused here, so the index fallback below multiplies by this yOrder
                     // result, not by the earlier edge comparison.
                     temp = yOrder.compare(node1, opposite1);
                     diff = yOrder.compare(node2, opposite2);

                     if (temp < 0) {
                        if (diff > 0) {
                           return 1;
                        }
                     } else if (diff < 0) {
                        return -1;
                     }

                     diff = yOrder.compare(opposite2, opposite1);

                     /* If the opposites are equal, fall back to the edge orderings */
                     if (diff == 0) {
                        if ((diff = leftOrder.compare(tempEdge2, tempEdge1)) == 0) {
                           return (diff = upOrder.compare(tempEdge2, tempEdge1)) == 0 ? ((other1.index() - other2.index()) * temp) : diff;
                        } else {
                           return diff;
                        }
                     }

                     return diff;

                  } else {
                     return yOrder.compare(opposite1, node1);
                  }

                  /* Otherwise, if only the second edge's source has a negative rank */
               } else if (ranks[other2.index()] < 0) {
                  Edge tempEdge2 = (edge2.nextOutEdge() == null) ? edge2.prevOutEdge() : edge2.nextOutEdge();
                  Node2 opposite2 = tempEdge2.target();
                  return yOrder.compare(node2, opposite2);

               } else {
                  diff = yOrder.compare(other1, other2);
                  int diff2;

                  if (diff == 0) {
                     temp = rightOrder.compare(edge1, edge2);

                     if (temp == 0) {
                        diff2 = downOrder.compare(edge1, edge2);

                        if (diff2 == 0) {
                           return edge1.index() - edge2.index();
                        } else {
                           return diff2;
                        }
                     } else {
                        return temp;
                     }
                  } else {
                     return diff;
                  }
               }
            } else {
               return temp;
            }
         } else {
            return temp;
         }
      }
   }

   /**
    * Orders edges by target through comparator. A target with a negative entry in ranks is
    * replaced by the source of a sibling in-edge, the next one or else the previous one, so that
    * target needs at least two in-edges.
    */
   static final class ForwardComparator implements Comparator {
      final Comparator comparator;
      final Comparator tieComparatorRight;
      final Comparator tieComparatorLeft;
      final int[] ranks;
      ForwardComparator(int[] ranks, Comparator comparator, Comparator tieComparatorRight, Comparator tieComparatorLeft) {
         this.ranks = ranks;
         this.comparator = comparator;
         this.tieComparatorRight = tieComparatorRight;
         this.tieComparatorLeft = tieComparatorLeft;
      }
      public int compare(Object a, Object b) {
         final Edge edge1 = (Edge)a;
         final Edge edge2 = (Edge)b;
         final Node2 node1 = edge1.target();
         final Node2 node2 = edge2.target();
         int diff;

         // The same-target check runs before any lookup in ranks, so a flagged target shared by
         // both edges never reaches the sibling path.
         if (node1 == node2) {
            if ((diff = tieComparatorRight.compare(edge1, edge2)) == 0) {
               return tieComparatorLeft.compare(edge1, edge2);
            } else {
               return diff;
            }
         }

         /* If the first edge's target has a negative rank */
         if (ranks[node1.index()] < 0) {
            Edge tempEdge1 = (edge1.nextInEdge() == null) ? edge1.prevInEdge() : edge1.nextInEdge();
            Node2 opposite1 = tempEdge1.source();

            /* If the second edge's target has a negative rank as well */
            if (ranks[node2.index()] < 0) {
               Edge tempEdge2 = (edge2.nextInEdge() == null) ? edge2.prevInEdge() : edge2.nextInEdge();
               Node2 opposite2 = tempEdge2.source();

               // temp and diff tell whether each edge's source sits before its sibling's source.
               // Opposite signs decide, as in the other composites.
               int temp = comparator.compare(edge1.source(), opposite1);
               diff = comparator.compare(edge2.source(), opposite2);

               if (temp < 0) {
                  if (diff > 0) {
                     return 1;
                  }
               } else if (diff < 0) {
                  return -1;
               }

               diff = comparator.compare(opposite2, opposite1);

               /* If the opposites are equal, fall back to the edge orderings */
               if (diff == 0) {
                  if ((diff = tieComparatorRight.compare(tempEdge2, tempEdge1)) == 0) {
                     // Fallback: the target index difference times temp. It is 0 when edge1's
                     // source and its sibling's source tie.
                     return (diff = tieComparatorLeft.compare(tempEdge2, tempEdge1)) == 0 ? ((node1.index() - node2.index()) * temp) : diff;
                  } else {
                     return diff;
                  }
               }

               return diff;

            } else {
               return comparator.compare(opposite1, edge1.source());
            }

            /* Otherwise, if only the second edge's target has a negative rank */
         } else if (ranks[node2.index()] < 0) {
            Edge tempEdge2 = (edge2.nextInEdge() == null) ? edge2.prevInEdge() : edge2.nextInEdge();
            Node2 opposite2 = tempEdge2.source();
            return comparator.compare(edge2.source(), opposite2);

         } else {
            // Neither target is flagged, so only target order counts. With the IndexComparator,
            // targets in different layers that share a slot return 0.
            return comparator.compare(node1, node2);
         }
      }
   }

   /**
    * Target-keyed mirror of UpwardComparator. It checks target entries in ranks, replaces a
    * flagged target with the source of its sibling in-edge (next, else previous), and compares
    * sources in the crossing test. A flagged target needs at least two in-edges.
    */
   static final class DownwardComparator implements Comparator {

      private final Comparator upOrder;
      private final Comparator downOrder;
      private final Comparator leftOrder;
      private final Comparator rightOrder;
      private final Comparator yOrder;
      private final Comparator yComparator;
      private final int[] ranks;

      DownwardComparator(int[] ranks, Comparator yComparator, Comparator yOrder, Comparator leftOrder, Comparator upOrder, Comparator rightOrder, Comparator downOrder) {
         this.ranks = ranks;
         this.yComparator = yComparator;
         this.yOrder = yOrder;
         this.leftOrder = leftOrder;
         this.rightOrder = rightOrder;
         this.upOrder = upOrder;
         this.downOrder = downOrder;
      }

      public int compare(Object a, Object b) {
         final Edge edge1 = (Edge)a;
         final Edge edge2 = (Edge)b;
         final Node2 node1 = edge1.source();
         final Node2 node2 = edge2.source();
         final Node2 other1 = edge1.target();
         final Node2 other2 = edge2.target();
         int diff;
         int temp;

         /* If the first edge's target has a negative rank */
         if (ranks[other1.index()] < 0) {
            Edge tempEdge1 = (edge1.nextInEdge() == null) ? edge1.prevInEdge() : edge1.nextInEdge();
            Node2 opposite1 = tempEdge1.source();

            /* If the second edge's target has a negative rank as well */
            if (ranks[other2.index()] < 0) {
               Edge tempEdge2 = (edge2.nextInEdge() == null) ? edge2.prevInEdge() : edge2.nextInEdge();
               Node2 opposite2 = tempEdge2.source();

               // temp and diff tell whether each edge's source sits before its sibling's source.
               // Opposite signs decide at once: temp -1 with diff 1 returns 1.
               temp = yOrder.compare(node1, opposite1);
               diff = yOrder.compare(node2, opposite2);

               if (temp < 0) {
                  if (diff > 0) {
                     return 1;
                  }
               } else if (diff < 0) {
                  return -1;
               }

               diff = yOrder.compare(opposite2, opposite1);

               /* If the opposites are equal, fall back to the edge orderings */
               if (diff == 0) {
                  if ((diff = leftOrder.compare(tempEdge2, tempEdge1)) == 0) {
                     // Fallback: the target index difference times temp. For indices 2 and 9 with
                     // temp 1 this gives -7.
                     return (diff = upOrder.compare(tempEdge2, tempEdge1)) == 0 ? ((other1.index() - other2.index()) * temp) : diff;
                  } else {
                     return diff;
                  }
               }

               return diff;

            } else {
               return yOrder.compare(opposite1, node1);
            }

            /* Otherwise, if only the second edge's target has a negative rank */
         } else if (ranks[other2.index()] < 0) {
            Edge tempEdge2 = (edge2.nextInEdge() == null) ? edge2.prevInEdge() : edge2.nextInEdge();
            Node2 opposite2 = tempEdge2.source();
            return yOrder.compare(node2, opposite2);

         } else {
            // Neither target is flagged. Targets are compared through yOrder, then the edges
            // through rightOrder and downOrder, then by edge index.
            diff = yOrder.compare(other1, other2);
            int diff2;

            if (diff == 0) {
               temp = rightOrder.compare(edge1, edge2);

               if (temp == 0) {
                  diff2 = downOrder.compare(edge1, edge2);

                  if (diff2 == 0) {
                     return edge1.index() - edge2.index();
                  } else {
                     return diff2;
                  }
               } else {
                  return temp;
               }
            } else {
               return diff;
            }
         }
      }
   }

   /**
    * DownwardComparator with leftOrder and then upOrder tried first on the edges. sideways(true)
    * passes the builder's comparators into these fields unswapped.
    */
   static final class DownwardFirstComparator implements Comparator {

      private final Comparator upOrder;
      private final Comparator downOrder;
      private final Comparator leftOrder;
      private final Comparator rightOrder;
      private final Comparator yOrder;
      private final Comparator yComparator;
      private final int[] ranks;

      DownwardFirstComparator(int[] ranks, Comparator yComparator, Comparator yOrder, Comparator leftOrder, Comparator upOrder, Comparator rightOrder, Comparator downOrder) {
         this.ranks = ranks;
         this.yComparator = yComparator;
         this.yOrder = yOrder;
         this.leftOrder = leftOrder;
         this.rightOrder = rightOrder;
         this.upOrder = upOrder;
         this.downOrder = downOrder;
      }

      public int compare(Object a, Object b) {
         final Edge edge1 = (Edge)a;
         final Edge edge2 = (Edge)b;
         final Node2 node1 = edge1.source();
         final Node2 node2 = edge2.source();
         int temp = leftOrder.compare(edge1, edge2);

         if (temp == 0) {
            if ((temp = upOrder.compare(edge1, edge2)) == 0) {
               final Node2 other1 = edge1.target();
               final Node2 other2 = edge2.target();
               int diff;

               /* If the first edge's target has a negative rank */
               if (ranks[other1.index()] < 0) {
                  Edge tempEdge1 = (edge1.nextInEdge() == null) ? edge1.prevInEdge() : edge1.nextInEdge();
                  Node2 opposite1 = tempEdge1.source();

                  /* If the second edge's target has a negative rank as well */
                  if (ranks[other2.index()] < 0) {
                     Edge tempEdge2 = (edge2.nextInEdge() == null) ? edge2.prevInEdge() : edge2.nextInEdge();
                     Node2 opposite2 = tempEdge2.source();

                     // temp is reused from the pre-checks, so the index fallback multiplies by
                     // this yOrder result.
                     temp = yOrder.compare(node1, opposite1);
                     diff = yOrder.compare(node2, opposite2);

                     if (temp < 0) {
                        if (diff > 0) {
                           return 1;
                        }
                     } else if (diff < 0) {
                        return -1;
                     }

                     diff = yOrder.compare(opposite2, opposite1);

                     /* If the opposites are equal, fall back to the edge orderings */
                     if (diff == 0) {
                        if ((diff = leftOrder.compare(tempEdge2, tempEdge1)) == 0) {
                           return (diff = upOrder.compare(tempEdge2, tempEdge1)) == 0 ? ((other1.index() - other2.index()) * temp) : diff;
                        } else {
                           return diff;
                        }
                     }

                     return diff;

                  } else {
                     return yOrder.compare(opposite1, node1);
                  }

                  /* Otherwise, if only the second edge's target has a negative rank */
               } else if (ranks[other2.index()] < 0) {
                  Edge tempEdge2 = (edge2.nextInEdge() == null) ? edge2.prevInEdge() : edge2.nextInEdge();
                  Node2 opposite2 = tempEdge2.source();
                  return yOrder.compare(node2, opposite2);

               } else {
                  diff = yOrder.compare(other1, other2);
                  int diff2;

                  if (diff == 0) {
                     temp = rightOrder.compare(edge1, edge2);

                     if (temp == 0) {
                        diff2 = downOrder.compare(edge1, edge2);

                        if (diff2 == 0) {
                           return edge1.index() - edge2.index();
                        } else {
                           return diff2;
                        }
                     } else {
                        return temp;
                     }
                  } else {
                     return diff;
                  }
               }
            } else {
               return temp;
            }
         } else {
            return temp;
         }
      }
   }

   /**
    * Source-keyed counterpart of ForwardComparator, built by forward(true). forward fills the
    * yOrder and xOrder fields with the builder's leftOrder and upOrder. A source with a negative
    * entry in ranks is replaced by the target of a sibling out-edge, so it needs at least two
    * out-edges.
    */
   static final class ForwardOrderComparator implements Comparator {
      final int[] ranks;
      final Comparator comparator;
      final Comparator yOrder;
      final Comparator xOrder;
      ForwardOrderComparator(int[] ranks, Comparator comparator, Comparator yOrder, Comparator xOrder) {
         this.ranks = ranks;
         this.comparator = comparator;
         this.yOrder = yOrder;
         this.xOrder = xOrder;
      }
      public int compare(Object a, Object b) {
         final Edge edge1 = (Edge)a;
         final Edge edge2 = (Edge)b;
         final Node2 node1 = edge1.source();
         final Node2 node2 = edge2.source();
         int diff, temp;

         // Edges from the same source are ordered by the two edge comparators before any lookup in
         // ranks.
         if (node1 == node2) {
            return (diff = yOrder.compare(edge1, edge2)) == 0 ? xOrder.compare(edge1, edge2) : diff;
         }

         /* If the first edge's source has a negative rank */
         if (ranks[node1.index()] < 0) {
            Edge tempEdge1 = (edge1.nextOutEdge() == null) ? edge1.prevOutEdge() : edge1.nextOutEdge();
            Node2 opposite1 = tempEdge1.target();

            /* If the second edge's source has a negative rank as well */
            if (ranks[node2.index()] < 0) {
               Edge tempEdge2 = (edge2.nextOutEdge() == null) ? edge2.prevOutEdge() : edge2.nextOutEdge();
               Node2 opposite2 = tempEdge2.target();

               // temp and diff tell whether each edge's target sits before its sibling's target.
               // Opposite signs decide at once.
               temp = comparator.compare(edge1.target(), opposite1);
               diff = comparator.compare(edge2.target(), opposite2);

               if (temp < 0) {
                  if (diff > 0) {
                     return 1;
                  }
               } else if (diff < 0) {
                  return -1;
               }

               diff = comparator.compare(opposite2, opposite1);

               /* If the opposites are equal, fall back to the edge orderings */
               if (diff == 0) {
                  if ((diff = yOrder.compare(tempEdge2, tempEdge1)) == 0) {
                     // Fallback: the source index difference times temp. For indices 5 and 8 with
                     // temp 1 this gives -3.
                     return (diff = xOrder.compare(tempEdge2, tempEdge1)) == 0 ? ((node1.index() - node2.index()) * temp) : diff;
                  } else {
                     return diff;
                  }
               }

               return diff;

            } else {
               return comparator.compare(opposite1, edge1.target());
            }

            /* Otherwise, if only the second edge's source has a negative rank */
         } else if (ranks[node2.index()] < 0) {
            Edge tempEdge2 = (edge2.nextOutEdge() == null) ? edge2.prevOutEdge() : edge2.nextOutEdge();
            Node2 opposite2 = tempEdge2.target();
            return comparator.compare(edge2.target(), opposite2);

         } else {
            // Neither source is flagged, so only source order through comparator counts.
            return comparator.compare(node1, node2);
         }
      }
   }
}
