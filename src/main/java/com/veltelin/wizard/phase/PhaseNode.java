/*
 * Tree node for one wizard step, or for a header row shown above a phase's sub-phases; it holds
 * the step's name, description and note, plus a flag that tree navigation uses to skip the step.
 */
package com.veltelin.wizard.phase;

import javax.swing.tree.DefaultMutableTreeNode;

public class PhaseNode extends DefaultMutableTreeNode {
    private int index;
    private String name;
    private String description;
    private String note;
    private String label;
    private String parentName;
    /**
     * Header rows have no name, so tree navigation passes over them just as it passes over the
     * rest marker.
     */
    private boolean header = false;
    /**
     * Set through PhaseTree.setPhaseFlag; flagged nodes are passed over when finding the next or
     * previous phase.
     */
    private boolean selected = false;

    public PhaseNode(int index, String name, String description, String note) {
        this.index = index;
        this.name = name;
        this.description = description;
        this.note = note;
    }

    public PhaseNode(String label) {
        this.label = label;
        header = true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public boolean isHeader() {
        return header;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    /**
     * Builds the row text once and caches it in label. Index 3 gives "3. " plus the description,
     * while index -1 (sub-phases and the rest marker) gives the description alone.
     */
    public String toString() {
        if (label == null) {
            if (index > 0)
                label = index + ". " + description;
            else
                label = description;
        }
        return label;
    }
}
