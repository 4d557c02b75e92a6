package com.welneria.graph.view;
import com.welneria.obf.graph.view.Graph;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.util.ElementFilter;

/**
 * A rule for controlling element visibility in the graph. A visibility rule has {@link #SHOW} and {@link #HIDE} settings for
 * nodes, edges (with their bends and ports), labels and user annotations. Each of these settings can be changed individually.
 */
public class VisibilityRule implements ElementFilter {
	/**
	 * INHERIT is -1, all bits set, so in isVisible it passes both visible and hidden elements, the
	 * same as SHOW | HIDE.
	 */
	public static final int INHERIT = -1;
	public static final int SHOW = 0x01;
	public static final int HIDE = 0x02;

	final Graph owner;
	int yMode, rMode, hMode, uaMode;

	/**
	 * Constructs a new visibility rule for the <i>owner</i> with all settings set to {@link #SHOW}.
	 * 
	 * @param owner The graph the rule applies to
	 */
	public VisibilityRule(Graph owner) {
		this(owner, SHOW, SHOW, SHOW, SHOW);
	}

	/**
	 * Constructs a new visibility rule for the <i>owner</i> with the given settings. An element passes if the setting contains
	 * {@link VisibilityRule#SHOW} and the element is visible, or if it contains {@link VisibilityRule#HIDE} and the element is
	 * not visible.
	 * 
	 * @param owner The graph the rule applies to
	 * @param nodeMode The visibility setting for nodes
	 * @param realizerMode The visibility setting for labels
	 * @param handleMode The visibility setting for edges, bend handles and ports
	 * @param userAnnMode The visibility setting for user annotations
	 */
	public VisibilityRule(Graph owner, int nodeMode, int realizerMode, int handleMode, int userAnnMode) {
		this.owner = owner;
		yMode = nodeMode;
		rMode = realizerMode;
		hMode = handleMode;
		uaMode = userAnnMode;
	}

	public int getYMode() {
		return yMode;
	}

	public void setYMode(int yMode) {
		this.yMode = yMode;
	}

	public int getRMode() {
		return rMode;
	}

	public void setRMode(int rMode) {
		this.rMode = rMode;
	}

	public int getHMode() {
		return hMode;
	}

	public void setHMode(int hMode) {
		this.hMode = hMode;
	}

	public int getUaMode() {
		return uaMode;
	}

	public void setUaMode(int uaMode) {
		this.uaMode = uaMode;
	}

	/**
	 * Returns whether the specified graph element is visible with respect to this visibility rule.
	 */
	public boolean isVisible(Object elem) {
		// Each element passes when its mode holds SHOW and it is visible, or HIDE and it is
		// hidden. A mode of SHOW | HIDE passes everything; a mode of 0 passes nothing.
		if (elem instanceof Edge) {
			if (owner.edgeRealizerOf((Edge) elem).isVisible())
				return (hMode & SHOW) != 0;
			return (hMode & HIDE) != 0;
		}
		if (elem instanceof Node2) {
			if (owner.nodeRealizerOf((Node2) elem).isVisible())
				return (yMode & SHOW) != 0;
			return (yMode & HIDE) != 0;
		}
		if (elem instanceof UserAnnotation) {
			if (((UserAnnotation) elem).isVisible())
				return (uaMode & SHOW) != 0;
			return (uaMode & HIDE) != 0;
		}
		// Handles and ports are judged by the edge-side hMode, not by a mode of their own, so they
		// follow the edges' setting.
		if (elem instanceof Handle) {
			if (owner.edgeRealizerOf(((Handle) elem).getNode()).isVisible())
				return (hMode & SHOW) != 0;
			return (hMode & HIDE) != 0;
		}
		if (elem instanceof Port) {
			if (((Port) elem).getRealizer().isVisible())
				return (hMode & SHOW) != 0;
			return (hMode & HIDE) != 0;
		}
		if (elem instanceof Label2) {
			if (((Label2) elem).isVisible())
				return (rMode & SHOW) != 0;
			return (rMode & HIDE) != 0;
		}
		// Objects of any other type never pass, whatever the settings.
		return false;
	}
}
