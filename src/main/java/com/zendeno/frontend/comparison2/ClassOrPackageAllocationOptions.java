/*
 * Builds a wizard panel for comparing allocations, where the user either takes allocations
 * cumulated for all classes or picks one class or package in one or two call-tree selectors. Two
 * exclusive radio buttons set the mode: in all-classes mode the default and selected scopes are
 * ClassFilter.ALL_CLASSES, and the specific button enables the second selector and runs the
 * superclass refresh. Typed text becomes a ClassFilter, either a package pattern from a trailing
 * ".*" or a single labelled HeapObjectRef, and is then selected in the tree. When new class data
 * arrives, each selector gets fresh roots and its earlier selection is matched again against the
 * new tree, or cleared if it no longer fits.
 */
package com.zendeno.frontend.comparison2;

import com.zendeno.frontend.window.ui.SelectionComponent;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.comm.response.tree.LocationNode;
import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.comm.response.tree.BaseTreeNode;
import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.messages.ClassDataMessage;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.frontend.comparison.setup.SelectionPanel;
import com.zendeno.frontend.compare.PageValidator;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.ui.CallTreeSelector;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * The type arguments tie the panel to ClassFilter as the chosen value and to ClassDataMessage as
 * the data that refreshes the trees.
 */
public class ClassOrPackageAllocationOptions extends SelectionPanel<ClassFilter, ClassDataMessage> {
    /**
     * Both buttons are created in initComponents and joined in buttonGroup, and every method
     * reading them expects that to have run.
     */
    private JRadioButton allClassesButton;
    private JRadioButton selectedClassButton;
    private ButtonGroup buttonGroup;

    public ClassOrPackageAllocationOptions(ClassComparison comparison, boolean twoModels) {
        super(comparison, twoModels);
    }

    /**
     * Because && short-circuits, the second selector is skipped when the first call fails, though
     * setTargetValue as written always returns true.
     */
    public boolean isValidEntry(String value) {
        // The value is applied to the first selector, and also to the second one when it is
        // enabled.
        return setTargetValue(value, getFirstSelector()) &&
               (!isSecondEnabled() || setTargetValue(value, getSecondSelector()));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only the two mode buttons are handled here, and events from any other source are passed
        // on to the superclass handler.
        Object source = event.getSource();
        if (source == allClassesButton || source == selectedClassButton) {
            refreshSelection();
        }
        else super.actionPerformed(event);
    }

    @Override
    public ClassFilter getDefaultScope() {
        // All-classes mode wins over whatever the superclass would return, so the tree selection
        // is ignored while that button is on.
        if (allClassesButton.isSelected()) return ClassFilter.ALL_CLASSES;
        else return super.getDefaultScope();
    }

    /**
     * This follows the same rule as getDefaultScope, with the all-classes button taking precedence
     * over the tree selection.
     */
    @Override
    public ClassFilter getSelectedScope() {
        if (allClassesButton.isSelected()) return ClassFilter.ALL_CLASSES;
        else return super.getSelectedScope();
    }

    @Override
    protected String getItemName(boolean plural) {
        return plural ? "classes" : "class";
    }

    @Override
    protected String getTargetDescription(boolean plural) {
        return plural ? "classes or packages" : "class or package";
    }

    @Override
    protected ClassFilter buildSelection() {
        // The class lookup from the first selector's roots is used to read labels in the default
        // scope, which is then matched in the second selector's tree, so the second selector ends
        // up showing the match or cleared.
        return resolveCurrentValue(getDefaultScope(), getFirstModel(), getSecondModel());
    }

    @Override
    protected ClassFilter getEmptyValue() {
        // null stands for no class filter, the same value resolveTarget returns for a filter with
        // neither classes nor a pattern.
        return null;
    }

    @Override
    protected SelectionComponent<ClassFilter> createModel() {
        // The selector is created with a null argument, and its roots are only set in
        // resolveSelection, which is why lookups check getRoots() for null first.
        return new CallTreeSelector(null);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // The all-classes button starts selected, so the panel opens in cumulated mode.
        allClassesButton = new JRadioButton("Allocations cumulated for all classes", true);
        selectedClassButton = new JRadioButton("Allocations for a selected class or package:", false);
        buttonGroup = new ButtonGroup();
        buttonGroup.add(allClassesButton);
        buttonGroup.add(selectedClassButton);
    }

    @Override
    protected void addListeners() {
        // Both buttons report to this panel's actionPerformed, which sends them to
        // refreshSelection.
        super.addListeners();
        allClassesButton.addActionListener(this);
        selectedClassButton.addActionListener(this);
    }

    @Override
    protected void addSelectionComponents(GridBagConstraints constraints) {
        super.addSelectionComponents(constraints);
        // The buttons keep their natural width and sit on consecutive rows, the second with no top
        // gap, and the top inset and horizontal fill are put back afterwards for components added
        // later.
        constraints.fill = GridBagConstraints.NONE;
        add(allClassesButton, constraints);
        constraints.gridy++;
        constraints.insets.top = 0;
        add(selectedClassButton, constraints);
        constraints.insets.top = 5;
        // gridy moves past the second button so the next component lands below it.
        constraints.gridy++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
    }

    @Override
    protected int getLabelGap() {
        return LABEL_GAP;
    }

    @Override
    protected void refreshSelection() {
        // The second selector is enabled only in specific mode, and the superclass refresh runs
        // only then, so switching to all classes disables it without a refresh.
        boolean selected = selectedClassButton.isSelected();
        setSecondEnabled(selected);
        if (selected) super.refreshSelection();
    }

    @Override
    protected void selectSpecificTarget() {
        // setSelected on a Swing button fires no ActionEvent, so actionPerformed is not reached
        // and the refresh is called directly.
        selectedClassButton.setSelected(true);
        refreshSelection();
    }

    @Override
    public boolean isAllAllocations() {
        // In all-classes mode this is true whatever the superclass says.
        return allClassesButton.isSelected() || super.isAllAllocations();
    }

    @Override
    protected ClassFilter resolveSelection(ClassDataMessage message, SelectionComponent<ClassFilter> selector) {
        // The current selection and the old class lookup are read before setRoots replaces the
        // roots, so the old selection's labels can still be resolved and then matched in the new
        // tree.
        CallTreeSelector treeSelector = (CallTreeSelector) selector;
        ClassFilter selection = treeSelector.getSelection();
        ClassLookup<ClassInfo> lookup = null;
        if (treeSelector.getRoots() != null)
            lookup = treeSelector.getRoots().getClassFilter();
        // The new roots wrap the message's class tree, array tree and class cache, and the cache
        // becomes the lookup for the next resolution.
        treeSelector.setRoots(new Selection(message.getClassTree(), message.getArrayTree(), message.getClassCache()));
        ClassFilter resolved = resolveTarget(selection, lookup, treeSelector);
        // A disabled selector still gets its new tree and its updated or cleared selection, but it
        // yields null.
        return selector.getComponent().isEnabled() ? resolved : null;
    }

    @Override
    protected boolean setTargetValue(String value, SelectionComponent<ClassFilter> selector) {
        CallTreeSelector treeSelector = (CallTreeSelector) selector;
        // Only the first selector drives the mode buttons: a null value picks all classes, and any
        // other value picks the specific button.
        if (treeSelector == getFirstSelector()) {
            if (value == null) allClassesButton.setSelected(true);
            else selectedClassButton.setSelected(true);
            // Outside advanced mode the panel refreshes at once so the second selector's enabled
            // state follows the button, while in advanced mode no refresh happens here.
            if (!FrontendApplication.getInstance().isAdvanced()) {
                refreshSelection();
            }
        }
        // A null value clears the tree rather than selecting anything.
        if (value == null) {
            treeSelector.clear();
        } else {
            ClassFilter filter;
            if (value.endsWith(".*")) {
                // a trailing wildcard selects a whole package
                String packageName = value.substring(0, value.length() - 2);
                // For example, "java.awt.*" loses its last two characters and gives the pattern
                // "java.awt".
                filter = new ClassFilter(packageName);
            } else {
                // Any other text becomes one HeapObjectRef with only its label set, so it names
                // the class by label.
                HeapObjectRef ref = new HeapObjectRef();
                ref.setLabel(value);
                filter = new ClassFilter(new HeapObjectRef[]{ref}, null);
            }
            treeSelector.select(filter);
        }
        // The result is true unconditionally, and a name that matches nothing is not detected
        // here.
        return true;
    }

    @Override
    protected void appendHint(StringBuffer buffer) {
        buffer.append(" Specify a package with a wildcard, like 'java.awt.*'.");
    }

    @Override
    protected boolean validate(PageValidator validation, AnalysisTask context) {
        // The checks run in order and stop at the first failure, so at most one error is reported
        // and focused, and superclass validation runs only if both selectors pass.
        return checkSelectionRequired(getFirstModel(), validation) &&
               checkSelectionRequired(getSecondModel(), validation) &&
               super.validate(validation, context);
    }

    private boolean checkSelectionRequired(CallTreeSelector selector, PageValidator validation) {
        // Nothing is reported in all-classes mode or for a disabled selector, so a disabled second
        // selector never blocks the page.
        if (selectedClassButton.isSelected() && selector.isEnabled() && selector.isRequired()) {
            validation.reportError("Please select a class or package.");
            validation.focus(selector);
            return false;
        } else return true;
    }

    private ClassFilter resolveCurrentValue(ClassFilter filter, CallTreeSelector lookupSource, CallTreeSelector target) {
        // The lookup comes from one selector while matching happens in another, so a filter read
        // through the first tree can be applied to the second, and null roots leave the lookup
        // null.
        ClassLookup lookup = null;
        if (lookupSource.getRoots() != null)
            lookup = lookupSource.getRoots().getClassFilter();
        return resolveTarget(filter, lookup, target);
    }

    // Maps the filter onto the selector's current class tree; clears the selector if it can no longer be matched.
    private ClassFilter resolveTarget(ClassFilter filter, ClassLookup<ClassInfo> lookup, CallTreeSelector selector) {
        // A null filter returns null and leaves the selector untouched.
        if (filter == null) {
            return null;
        } else if (filter.hasClasses()) {
            HeapObjectRef[] refs;
            // A first ref with a nonzero object id is used as is, while id 0 means the first ref's
            // label has to be found in the tree.
            if (filter.getClasses()[0].getObjectId() != 0) {
                refs = filter.getClasses();
            } else {
                // Only the first ref's label is looked up, and a LocationNode expands to one ref
                // per class with the node's name and that class id, so a node with two locations
                // gives two refs sharing one name.
                BaseTreeNode node = selector.findNode(filter.getClasses()[0].getLabel(lookup));
                if (node instanceof LocationNode) {
                    ClassInfo[] classes = ((LocationNode) node).getLocations();
                    refs = new HeapObjectRef[classes.length];
                    for (int index = 0; index < classes.length; index++) {
                        refs[index] = new HeapObjectRef(node.getName(), Long.valueOf(classes[index].getClassId()));
                    }
                } else {
                    // A label that finds no node, or a node that is not a LocationNode, clears the
                    // selector and drops the selection.
                    selector.clear();
                    return null;
                }
            }
            // The refs are paired with the current roots' class lookup and shown in the selector,
            // and this branch does not check the boolean that applySelection returns.
            ClassFilter resolved = new ClassFilter(refs, selector.getRoots().getClassFilter());
            selector.applySelection(resolved, false);
            return resolved;
        } else if (filter.hasPattern()) {
            // A package pattern is kept, and shown, only if the new tree can still apply it.
            if (selector.applySelection(new ClassFilter(filter.getPattern()), true)) {
                return filter;
            } else {
                selector.clear();
                return null;
            }
        } else return null;
    }

    @Override
    protected boolean hasSameValue() {
        // Two empty selections count as equal, one empty selection as different, and selections of
        // different runtime types never match.
        Object first = getFirstSelector().getSelection();
        Object second = getSecondSelector().getSelection();
        if (first == null && second == null) return true;
        else if (first == null || second == null) return false;
        else if (first.getClass() != second.getClass()) return false;
        else if (first instanceof HeapObjectRef[]) {
            // Arrays compare only the first ref's label, each read through its own selector's
            // lookup, so object ids play no part; Strings compare with equals, and any other type
            // counts as different.
            return ((HeapObjectRef[]) first)[0].getLabel(getFirstModel().getRoots().getClassFilter()).
                   equals(((HeapObjectRef[]) second)[0].getLabel(getSecondModel().getRoots().getClassFilter()));
        } else if (first instanceof String) {
            return first.equals(second);
        } else return false;
    }

    private CallTreeSelector getSecondModel() {
        return (CallTreeSelector) getSecondSelector();
    }

    private CallTreeSelector getFirstModel() {
        return (CallTreeSelector) getFirstSelector();
    }

    /**
     * Roots handed to CallTreeSelector: two package trees plus the class lookup used to turn refs
     * into labels, set once in the constructor and only read afterwards.
     */
    private static class Selection implements CallTreeSelector.TreeRoots {
        private PackageNode startSnapshot;
        private PackageNode endSnapshot;
        private ClassLookup<ClassInfo> classFilter;

        public Selection(PackageNode startSnapshot, PackageNode endSnapshot, ClassLookup<ClassInfo> classFilter) {
            this.startSnapshot = startSnapshot;
            this.endSnapshot = endSnapshot;
            this.classFilter = classFilter;
        }

        public PackageNode getStartSnapshot() {
            return startSnapshot;
        }

        public PackageNode getEndSnapshot() {
            return endSnapshot;
        }

        public ClassLookup<ClassInfo> getClassFilter() {
            return classFilter;
        }
    }
}
