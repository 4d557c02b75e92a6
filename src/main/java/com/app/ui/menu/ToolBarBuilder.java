/*
 * Collects toolbar buttons into groups keyed by priority, flattens them lowest key first, and lays
 * them out in a horizontal or vertical Box. Buttons come from ToolbarAction factories or are added
 * directly, and spacer and glue markers can go at either end of a group. getButtons strips the
 * markers and records them as client properties on the button that follows. buildComponents reads
 * those properties back and inserts a 10-pixel strut or stretchable glue before that button. Every
 * add marks the builder dirty, which makes getButtons rebuild.
 */
package com.app.ui.menu;

import com.ui.widgets.ButtonUtils;
import com.ui.widgets.ToolbarAction;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public class ToolBarBuilder implements ButtonSource {

	/**
	 * Client property key for glue, used together with SpacerKeys.SPACER_KEY; one button can carry
	 * both.
	 */
	public static final String GLUE = "glue";

	// groups are ordered by priority, lower values come first
	public static final Integer LOW = 100;
	public static final Integer MIDDLE = 200;
	public static final Integer HIGH = 300;

	/**
	 * Marker objects compared by identity; getButtons removes them, so they never reach the result
	 * array.
	 */
	private static final Object SPACER_MARKER = new Object();
	private static final Object GLUE_MARKER = new Object();

	private TreeMap<Integer, LinkedList<Object>> groups = new TreeMap<Integer, LinkedList<Object>>();
	private boolean dirty = false;
	private AbstractButton[] cachedButtons;
	/**
	 * Passed to every ToolbarAction factory call this builder makes, so all created buttons share
	 * it.
	 */
	private boolean enabled;

	public ToolBarBuilder(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The create methods build the button through the action and add it to the end or start of the
	 * group. The button is returned so the caller can configure it further.
	 */
	public JToggleButton createToggleLast(ToolbarAction action, Integer group) {
		JToggleButton button = action.createToggleButton(enabled);
		addButtonLast(button, group);
		return button;
	}

	public AbstractButton createButtonLast(ToolbarAction action, Integer group) {
		JButton button = action.createButton(enabled);
		addButtonLast(button, group);
		return button;
	}

	public void addButtonLast(AbstractButton button, Integer group) {
		getGroup(group).addLast(button);
	}

	public JToggleButton createToggleFirst(ToolbarAction action, Integer group) {
		JToggleButton button = action.createToggleButton(enabled);
		addButtonFirst(button, group);
		return button;
	}

	public AbstractButton createButtonFirst(ToolbarAction action, Integer group) {
		JButton button = action.createButton(enabled);
		addButtonFirst(button, group);
		return button;
	}

	public void addButtonFirst(AbstractButton button, Integer group) {
		getGroup(group).addFirst(button);
	}

	/**
	 * Spacer and glue markers sit in the group like buttons, so their position relative to other
	 * adds is kept.
	 */
	public void addSpacerLast(Integer group) {
		getGroup(group).addLast(SPACER_MARKER);
	}

	public void addSpacerFirst(Integer group) {
		getGroup(group).addFirst(SPACER_MARKER);
	}

	public void addGlueLast(Integer group) {
		getGroup(group).addLast(GLUE_MARKER);
	}

	public void addGlueFirst(Integer group) {
		getGroup(group).addFirst(GLUE_MARKER);
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public AbstractButton[] getButtons() {
		// dirty is never reset in this class, so after the first add every call rebuilds. A
		// builder with no adds builds once, giving an empty array.
		if (dirty || cachedButtons == null) {
			LinkedList<Object> all = new LinkedList<Object>();
			for (LinkedList<Object> list : groups.values())
				all.addAll(list);

			// Must run before the conversion: only AbstractButton objects may remain when the
			// typed array is filled.
			applySpacerProperties(all);
			// convert to button array
			cachedButtons = all.toArray(new AbstractButton[all.size()]);
		}
		return cachedButtons;
	}

	/**
	 * Removes markers in place and flags the button that follows each run of markers.
	 */
	private void applySpacerProperties(LinkedList<Object> all) {
		Iterator<Object> itr = all.iterator();
		while (itr.hasNext()) {
			Object object = itr.next();

			boolean spacer = false;
			boolean glue = false;

			// The flags build up across a run of markers. Example: [SPACER, GLUE, B] leaves [B]
			// with both properties set, and buildComponents then emits a strut followed by glue
			// before B. Markers at the end of the list are removed and flag nothing. Both flags
			// start false for each run.
			while (object == SPACER_MARKER || object == GLUE_MARKER) {
				if (object == SPACER_MARKER)
					spacer = true;
				if (object == GLUE_MARKER)
					glue = true;

				itr.remove();
				if (itr.hasNext())
					object = itr.next();
				else
					object = null;

				// markers are replaced by properties on the following button
				if (object instanceof AbstractButton) {
					if (spacer)
						((AbstractButton) object).putClientProperty(SpacerKeys.SPACER_KEY, Boolean.TRUE);
					if (glue)
						((AbstractButton) object).putClientProperty(GLUE, Boolean.TRUE);
				}
			}
		}
	}

	private LinkedList<Object> getGroup(Integer group) {
		dirty = true;
		LinkedList<Object> objects = groups.get(group);
		if (objects == null) {
			objects = new LinkedList<Object>();
			groups.put(group, objects);
		}
		return objects;
	}

	/**
	 * Supplies the Box filler for each axis, so buildComponents stays the same for both layouts.
	 */
	private enum Orientation {
		HORIZONTAL, VERTICAL;

		Component createStrut() {
			switch (this) {
			case HORIZONTAL:
				// Fixed 10-pixel gap along the bar's axis; the same size is used vertically.
				return Box.createHorizontalStrut(10);
			case VERTICAL:
				return Box.createVerticalStrut(10);
			default:
				throw new AssertionError(this);
			}
		}

		Component createGlue() {
			switch (this) {
			case HORIZONTAL:
				return Box.createHorizontalGlue();
			case VERTICAL:
				return Box.createVerticalGlue();
			default:
				throw new AssertionError(this);
			}
		}
	}

	/**
	 * Each call builds new struts and glue around the same cached button instances.
	 */
	public Box horizontalBox() {
		return ButtonUtils.createHorizontalBar(buildComponents(Orientation.HORIZONTAL), ButtonUtils.GLUE_NONE);
	}

	public Box verticalBox() {
		return ButtonUtils.createVerticalBar(buildComponents(Orientation.VERTICAL), ButtonUtils.GLUE_NONE);
	}
	
	/**
	 * For each button, in order, it adds an optional strut, then optional glue, then the button
	 * itself. Example: A, then B flagged as spacer, gives [A, strut, B].
	 */
	private Component[] buildComponents(Orientation orientation) {
		List<Component> toolbar = new ArrayList<Component>();
		for (AbstractButton button : getButtons()) {
			Object spacer = button.getClientProperty(SpacerKeys.SPACER_KEY);
			if (spacer != null)
				toolbar.add(orientation.createStrut());

			// A button with only the glue property gets glue and no strut before it.
			Object glue = button.getClientProperty(GLUE);
			if (glue != null)
				toolbar.add(orientation.createGlue());

			toolbar.add(button);
		}
		return toolbar.toArray(new Component[toolbar.size()]);
	}


}
