package com.welneria.layout.sifting;

import com.welneria.layout.orient.GraphModel;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import com.welneria.model.NodeList2;

/**
 * Copies the nodes of a base layering into a drawing layering, shifting the layers
 * according to an alignment mode.
 */
public class SequenceAligner implements LayerStage {

	/**
	 * Flags that make up the alignment modes.
	 * The node order within a layer is reversed only if both of the two lowest bits are set.
	 */
	private static final byte BIT_START = 0, BIT_SHIFT = 1, MASK_DIRECTION = 3,
		BIT_ALIGN = 2, BIT_CENTER = 8,
		BIT_FILL = 16, BIT_LAST = 32, BIT_END = 64, MASK_SIDE = 3, MASK_ALL = 0x78;

	/**
	 * The base layers are appended behind the existing layers of the drawing layering.
	 * Any mode without its own handling behaves the same way.
	 */
	public static final byte ALIGN_NONE = 0;

	/**
	 * One new layer is inserted at the front for each base layer, and the base layers
	 * are copied from the first layer on.
	 */
	public static final byte ALIGN_FIRST = BIT_START | BIT_SHIFT;
	
	/**
	 * The base layers are copied from the first layer on without any shift.
	 */
	public static final byte ALIGN_TOP = 2 | BIT_FILL | BIT_START;
	
	/**
	 * The base layers are shifted by the full difference between the sizes of both layerings.
	 */
	public static final byte ALIGN_MIDDLE = 2 | BIT_LAST;
	
	/**
	 * The base layers are shifted by half the difference between the sizes of both layerings.
	 */
	public static final byte ALIGN_BOTTOM = 2 | BIT_END;

	/**
	 * Like ALIGN_TOP, but the nodes of each layer are added in reverse order.
	 */
	public static final byte ALIGN_TOP_FLIP = 1 | ALIGN_TOP;

	/**
	 * Like ALIGN_MIDDLE, but the nodes of each layer are added in reverse order.
	 */
	public static final byte ALIGN_MIDDLE_FLIP = 1 | ALIGN_MIDDLE;

	/**
	 * Like ALIGN_BOTTOM, but the nodes of each layer are added in reverse order.
	 */
	public static final byte ALIGN_BOTTOM_FLIP = 1 | ALIGN_BOTTOM;

    /**
     * Constructs a new instance using ALIGN_TOP
     */
    public SequenceAligner() {
        this(ALIGN_TOP);
    }

    public SequenceAligner(byte alignment) {
        mode = alignment;
    }
	private byte mode;

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void alignLayers(GraphModel graph, Analysis layout, BlockGraph baseGraph, BlockGraph drawGraph) {
		// Only modes with both low bits set add nodes back to front: ALIGN_TOP_FLIP is 19, and 19
		// & 3 = 3.
		boolean forward = (getMode() & MASK_DIRECTION) != MASK_DIRECTION;
		switch (getMode()) {
			default:
				shiftLayerContents(baseGraph, drawGraph, drawGraph.size(), true);
				break;
			case ALIGN_FIRST:
				shiftLayerContents(baseGraph, drawGraph, -baseGraph.size(), true);
				break;
			case ALIGN_BOTTOM:
			case ALIGN_BOTTOM_FLIP:
				// Integer division truncates toward zero, so sizes 5 (base) and 2 (draw) give (2 -
				// 5) / 2 = -1, which inserts one front layer.
				shiftLayerContents(baseGraph, drawGraph, (drawGraph.size() - baseGraph.size()) / 2, forward);
				break;
			case ALIGN_MIDDLE:
			case ALIGN_MIDDLE_FLIP:
				shiftLayerContents(baseGraph, drawGraph, drawGraph.size() - baseGraph.size(), forward);
				break;
			case ALIGN_TOP:
			case ALIGN_TOP_FLIP:
				shiftLayerContents(baseGraph, drawGraph, 0, forward);
				break;
		}

	}
	
	/**
	 * A negative distance first inserts that many layers and ends at 0, so copying starts at draw
	 * layer 0. Example: ALIGN_FIRST with 3 base layers and 5 draw layers inserts 3 layers and
	 * fills layers 0 to 2.
	 */
	private void shiftLayerContents(BlockGraph baseGraph, BlockGraph drawGraph, int distance, boolean forward) {
		int ii = 0;
		for (; distance < 0; ++distance) //add any missed layers
			drawGraph.addLayer(baseGraph.layerAt(ii++).getMode(), 0);
		for (int jj = 0; jj < baseGraph.size(); ++jj) {
			Layer source = baseGraph.layerAt(jj);
			int at = jj + distance;
			// Missing target layers are appended until index at exists.
			while (drawGraph.size() <= at)
				drawGraph.addLayer(source.getMode(), drawGraph.size());
			Layer layer = drawGraph.layerAt(at);
			if (forward) {
				for (ListCell finger = source.getNodes().first(); finger != null; finger = finger.next())
					layer.addNode((Node2) finger.value());
			} else {
				// Each added node is taken from the end of nodes and moved to the front, so
				// addNode must append to the list that getNodes returns.
				NodeList2 nodes = layer.getNodes();
				for (ListCell finger = source.getNodes().first(); finger != null; finger = finger.next()) {
					layer.addNode((Node2) finger.value());
					ListCell move = nodes.last();
					nodes.remove(move);
					nodes.addFirst(move);
				}
			}
		}
	}
}
