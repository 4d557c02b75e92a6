/*
 * Builds an option set for mirroring, rotating or scaling a graph, then copies the chosen values
 * into a GraphSettings instance that is kept between runs and transforms the graph with them.
 * createParameters seeds each option from those settings, so values from the last run come back as
 * defaults. applyParameters reads the options back, may replace the angle with a best-fit angle
 * from the view size, and runs the transform between a LayoutStateManager install and uninstall.
 */
package com.welneria.obf.transform;

import com.welneria.obf.editor.OptionGroupBinder;
import com.welneria.obf.editor.OptionGroup;
import com.welneria.obf.editor.ParameterSet;
import com.welneria.obf.tree.LayoutStateManager;
import com.welneria.obf.layout.orient.GraphSettings;

import java.awt.Dimension;

public class MirrorRotateScaleTransformer extends GraphAlgorithm {
	/**
	 * Remembers whether the last run used best-fit rotation, so the checkbox starts in that state
	 * the next time the parameters are built.
	 */
	private boolean bestFitApplied = false;

	private static final String SCALE_FACTOR_KEY = "SCALE_FACTOR";

	private static final String ACT_ON_SELECTION_ONLY_KEY = "ACT_ON_SELECTION_ONLY";

	private static final String SCALE_NODE_SIZE_KEY = "SCALE_NODE_SIZE";

	private static final String APPLY_BEST_FIT_ROTATION_KEY = "APPLY_BEST_FIT_ROTATION";

	private static final String ROTATION_ANGLE_KEY = "ROTATION_ANGLE";

	private static final String OPERATION_KEY = "OPERATION";

	private static final String GRAPH_TRANSFORMER_KEY = "GRAPH_TRANSFORMER";

	private static final String SCALE_KEY = "SCALE";

	private static final String ROTATE_KEY = "ROTATE";

	private static final String MIRROR_Y_AXIS_KEY = "MIRROR_ON_Y-AXIS";

	private static final String MIRROR_X_AXIS_KEY = "MIRROR_ON_X-AXIS";

	/**
	 * createParameters reads from this instance and applyParameters writes to it.
	 */
	private GraphSettings settings = new GraphSettings();

	private static String[] OPERATION_NAMES = { MIRROR_X_AXIS_KEY, MIRROR_Y_AXIS_KEY, ROTATE_KEY, SCALE_KEY };

	public MirrorRotateScaleTransformer() {
		super(GRAPH_TRANSFORMER_KEY, "Jordan Example", "Mirrors or rotates a (sub-)graph");
	}

	public ParameterSet createParameters() {
		ParameterSet params = new ParameterSet(getName());

		params.addChoice(OPERATION_KEY, OPERATION_NAMES, settings.getOperationIndex());

		// each option group is bound to the operation choice it belongs to
		OptionGroupBinder binder = new OptionGroupBinder(params);
		OptionGroup grpRotate = new OptionGroup();
		binder.bind(OPERATION_KEY, ROTATE_KEY, grpRotate);
		grpRotate.setProperty("OptionGroup.title", ROTATE_KEY);
		// The stored angle is cast to int for the dialog and limited to the range -360 to 360.
		grpRotate.add(params.addInt(ROTATION_ANGLE_KEY, (int) settings.getRotationAngle(), -360, 360));
		grpRotate.add(params.addBoolean(APPLY_BEST_FIT_ROTATION_KEY, bestFitApplied));

		OptionGroup grpScale = new OptionGroup();
		binder.bind(OPERATION_KEY, SCALE_KEY, grpScale);
		grpScale.setProperty("OptionGroup.title", SCALE_KEY);
		grpScale.add(params.addDouble(SCALE_FACTOR_KEY, settings.getScaleFactor(), .1, 10.));
		grpScale.add(params.addBoolean(SCALE_NODE_SIZE_KEY, settings.isScaleNodeSize()));
		// Added outside both groups, so it is not bound to any operation choice.
		params.addBoolean(ACT_ON_SELECTION_ONLY_KEY, false);
		return params;
	}

	public void applyParameters() {
		ParameterSet params = getParameters();
		settings.setOperation(params.getChoice(OPERATION_KEY));
		settings.setRotationAngle(params.getInt(ROTATION_ANGLE_KEY));
		settings.setScaleFactor(params.getDouble(SCALE_FACTOR_KEY));
		settings.setScaleNodeSize(params.getBoolean(SCALE_NODE_SIZE_KEY));
		settings.setActOnSelectionOnly(params.getBoolean(ACT_ON_SELECTION_ONLY_KEY));
		// Best fit only counts when rotation is the chosen operation; if the box is checked under
		// another operation, the flag is reset to false.
		if (params.getBoolean(APPLY_BEST_FIT_ROTATION_KEY) && params.getString(OPERATION_KEY).equals(ROTATE_KEY)) {
			bestFitApplied = true;
			Dimension size = getView().getSize();
			// Overwrites the angle set a few lines above with one computed from the view's current
			// width and height.
			settings.setRotationAngle(GraphSettings.computeBestFitRotation(getGraph(), size.width, size.height));
		} else {
			bestFitApplied = false;
		}

		LayoutStateManager manager = new LayoutStateManager(getGraph());

		// uninstall is in finally, so the manager is removed even if transform throws.
		try {
			manager.install();
			transform(settings);
		} finally {
			manager.uninstall();
		}
	}

}
