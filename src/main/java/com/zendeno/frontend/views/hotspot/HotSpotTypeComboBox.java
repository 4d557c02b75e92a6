/*
 * Combo box of hot spot choices: the two HotSpotType constants first, then one HotSpotTreeNode per
 * category from the current CategoryRegistry. The same registry drives the export option from
 * buildExportSetting and the name lookup in selectByName, and reload swaps in a new registry and
 * rebuilds the list. The selected item, read as HotSpotOptions, then decides through applyTo which
 * statuses a ThreadStatusComboBox offers.
 */
package com.zendeno.frontend.views.hotspot;

import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.window.ui.threadselector.ThreadStatusComboBox;
import com.zendeno.frontend.tree.view.CategoryRegistry;

import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class HotSpotTypeComboBox extends JComboBox
{
    public static final String typeKey = "hotspottype";

    /**
     * Export names for the two HotSpotType constants; any other name is looked up as a category.
     */
    private static final String methodKey = "method";
    private static final String methodNoFilterKey = "methodnofiltered";

    private CategoryRegistry analysis;

    public HotSpotTypeComboBox(CategoryRegistry analysis)
    {
        this.analysis = analysis;
        refreshItems();
    }

    public CategoryRegistry getAnalysis()
    {
        return analysis;
    }

    public void refreshItems()
    {
        // A fresh model is built on each call instead of appending to the old one, and a
        // DefaultComboBoxModel built from an array starts with its first item,
        // FILTERED_CLASSES_SEPARATELY, selected.
        DefaultComboBoxModel model = new DefaultComboBoxModel(HotSpotType.values());
        for (HotSpotTreeNode hotSpotTreeNode: analysis.getCategories()) {
            model.addElement(hotSpotTreeNode);
        }
        setModel(model);
    }

    public void reload(Map<Integer,String> annotations)
    {
        // Replaces the registry passed to the constructor, so getAnalysis returns the new one
        // afterwards.
        analysis = new CategoryRegistry();
        analysis.setAnnotations(annotations);
        refreshItems();
    }

    public Descriptor2 buildExportSetting()
    {
        StringBuffer options = new StringBuffer();
        // Categories with an empty protocol name are left out, and '|' goes only between names.
        // For example, categories with codes -1, -4 and 7 give "jdbc|url", so the values read
        // "method|methodnofiltered|jdbc|url".
        for (HotSpotTreeNode hotSpotTreeNode: analysis.getCategories()) {
            String name = hotSpotTreeNode.getProtocolName();
            if (name.length() > 0) {
                if (options.length() > 0) {
                    options.append('|');
                }

                options.append(name);
            }
        }

        return new Descriptor2(
                    typeKey,
                    methodKey + "|" + methodNoFilterKey + "|" + options.toString(),
                    "Selects the hot spot type for the export. The default value is \"" + methodKey + "\".");
    }

    public boolean selectByName(String name)
    {
        // Null or "method" selects the default and "methodnofiltered" the merged variant. Anything
        // else must be a category name known to the registry; otherwise the selection stays as it
        // was and false is returned.
        if (name == null || name.equals(methodKey)) {
            setSelectedItem(HotSpotType.FILTERED_CLASSES_SEPARATELY);
        }
        else if (name.equals(methodNoFilterKey)) {
            setSelectedItem(HotSpotType.ADD_FILTERED_CLASSES_TO_CALLING_CLASS);
        }
        else {
            HotSpotTreeNode hotSpotTreeNode = analysis.findCategory(name);
            if (hotSpotTreeNode == null) {
                System.err.println("Could not find hot spot type with name \"" + name + "\"");
                return false;
            }
            setSelectedItem(hotSpotTreeNode);
        }
        return true;
    }

    /**
     * Every item is either a HotSpotType or a HotSpotTreeNode, and both implement HotSpotOptions.
     */
    public HotSpotOptions getSelectedType()
    {
        return (HotSpotOptions) getSelectedItem();
    }

    public String getSelectedName()
    {
        return getSelectedItem().toString();
    }

    public void applyTo(ThreadStatusComboBox threadStatusComboBox)
    {
        // HotSpotType constants always report statuses; a category node reports them only for the
        // url code.
        if (getSelectedType().hasStatuses()) {
            threadStatusComboBox.useStatuses();
        }
        else {
            threadStatusComboBox.useAllStatuses();
        }
    }
}
