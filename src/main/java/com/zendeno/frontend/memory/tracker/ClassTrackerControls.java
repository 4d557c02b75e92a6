/*
 * Builds and runs the class tracker's control strip: labels for the object scope and liveness
 * mode, a combo box of tracked selections, and square add and remove buttons. The constructor
 * creates the widgets, lays them out and then wires this panel as the action listener for all
 * three controls, so every user action comes through actionPerformed. Add and remove edit the
 * combo box and the session's tracker selections list together, persist the settings and redraw
 * the parent view's graphs. refresh pulls everything back from the session settings and rebuilds
 * the combo box from them.
 */
package com.zendeno.frontend.memory.tracker;

import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings.views.ClassTrackerSettings;
import com.zendeno.frontend.settings.views.ClassTrackerSettings.Selection;
import com.zendeno.frontend.choices.ObjectScope;
import com.zendeno.frontend.ui.CallTreeSelector.TreeRoots;
import com.zendeno.frontend.views.selection.SelectionWindow;
import com.ui.platform.Platform;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.Icons;
import com.ui.widgets.YesNo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The livenessModeLabel field is only assigned in layoutComponents, so it exists only after the
 * constructor has run.
 */
public class ClassTrackerControls extends JPanel implements ActionListener, TreeRoots {
    private ClassTrackerView parentView;
    private JLabel objectsLabel;
    private JLabel livenessLabel;
    private JLabel livenessModeLabel;
    private JComboBox typeSelector;
    private JButton addButton;
    private JButton removeButton;
    private SelectionWindow addDialog;

    /**
     * The order matters: layout needs the widgets, and listeners are attached last so nothing
     * fires while the panel is being built.
     */
    public ClassTrackerControls(ClassTrackerView parentView)
    {
        this.parentView = parentView;

        createWidgets();
        layoutComponents();
        addListeners();
    }

    /**
     * Routes events by comparing the source to each control, so it handles only these three
     * widgets.
     */
    public void actionPerformed(ActionEvent ev)
    {
        Object source;

        source = ev.getSource();
        if (source == addButton)
            onAddButtonClicked();
        else if (source == removeButton)
            onRemoveClicked();
        else if (source == typeSelector)
            onTypeChanged();
    }

    public void selectItem(Selection item)
    {
        typeSelector.setSelectedItem(item);
    }

    public Selection getSelectedItem()
    {
        return (Selection)typeSelector.getSelectedItem();
    }

    /**
     * These lookups go through the parent view's frontend to its main panel each time, so they
     * always reflect its current trees and lookup.
     */
    public PackageNode getClassRoot()
    {
        return parentView.getFrontend().getMainPanel().getClassTreeRoot();
    }

    public PackageNode getArrayRoot()
    {
        return parentView.getFrontend().getMainPanel().getSecondaryClassTreeRoot();
    }

    public ClassLookup<ClassInfo> getClassFilter()
    {
        return parentView.getFrontend().getMainPanel().getClassLookup();
    }

    /**
     * Rebuilds the combo box with a new model from the settings' selection list, so items added
     * elsewhere appear here and the remove button is re-evaluated against the new count.
     */
    public void refresh()
    {
        ClassTrackerSettings model;
        ObjectScope mode;
        boolean visible;

        model = getModel();
        mode = model.getObjectScope();
        objectsLabel.setText(mode.toString());
        // The liveness row is shown only for recorded objects, but its text is still updated so it
        // is correct when it next becomes visible.
        visible = mode == ObjectScope.RECORDED_OBJECTS;
        livenessLabel.setVisible(visible);
        livenessModeLabel.setVisible(visible);
        livenessLabel.setText(model.getLivenessType().toString());

        typeSelector.setModel(new DefaultComboBoxModel<>(model.getSelections().toArray()));
        updateRemoveButton();

        parentView.refreshGraphs();
    }

    private ClassTrackerSettings getModel()
    {
        return parentView.getFrontend().getSession().getTrackerSettings();
    }

    private void createWidgets()
    {
        Font font;
        int btnSize;
        Dimension btnDimension;

        // A single space rather than empty text keeps the labels at a normal height before refresh
        // fills them in.
        objectsLabel = new JLabel(" ");
        livenessLabel = new JLabel(" ");
        font = objectsLabel.getFont().deriveFont(Font.BOLD);
        objectsLabel.setFont(font);
        livenessLabel.setFont(font);

        typeSelector = new JComboBox<>();
        typeSelector.setRenderer(new TrackedItemRenderer());

        // Buttons are square and match the combo box height plus four pixels, e.g. a combo 22
        // pixels high gives 26 by 26 buttons.
        btnSize = typeSelector.getPreferredSize().height + 4;
        btnDimension = new Dimension(btnSize, btnSize);

        addButton = new JButton(Icons.ADD_ICON);
        addButton.setToolTipText("Add a new class or package to track");
        styleButton(addButton, btnDimension);

        removeButton = new JButton(Icons.REMOVE_ICON);
        removeButton.setToolTipText("Remove the currently tracked class or package");
        styleButton(removeButton, btnDimension);

        // The combo box is still empty here, so the remove button starts disabled.
        updateRemoveButton();
    }

    /**
     * Setting minimum, preferred and maximum to the same size stops the horizontal Box from
     * stretching or shrinking the buttons.
     */
    private void styleButton(JButton button, Dimension dimension)
    {
        button.setMinimumSize(dimension);
        button.setPreferredSize(dimension);
        button.setMaximumSize(dimension);
        ButtonUtils.applyEnhancedIcons(button);
        if (Platform.isMacOs())
            button.putClientProperty("JButton.buttonType", "toolbar");
    }

    private void layoutComponents()
    {
        GridBagConstraints c;

        setLayout(new GridBagLayout());
        // One constraints object is reused for every add; GridBagLayout keeps its own copy on each
        // add, so changing c afterwards does not affect components already placed.
        c = new GridBagConstraints();

        // Row #1
        c.gridx = c.gridy = 0;
        c.insets = new Insets(3, 2, 0, 2);
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel("Objects:"), c);

        c.gridx = 1;
        add(objectsLabel, c);

        // Row #2
        c.gridx = 0;
        c.gridy = 1;
        // Insets are carried forward, so the larger top gap here only separates row 2, and row 3
        // sets it back to 3.
        c.insets.top = 7;
        livenessModeLabel = new JLabel("Liveness mode:");
        add(livenessModeLabel, c);

        c.gridx = 1;
        add(livenessLabel, c);

        // Row #3
        c.insets.top = 3;
        c.gridx = 0;
        c.gridy = 2;
        c.insets.bottom = 2;
        add(new JLabel("Show:"), c);

        c.gridx = 1;
        // Only the combo box column takes extra width; weight and fill are reset below so the
        // button box keeps its fixed size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(typeSelector, c);

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 2;
        
        Box box = Box.createHorizontalBox();
        box.add(addButton);
        box.add(removeButton);
        add(box, c);
    }

    private void addListeners()
    {
        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        typeSelector.addActionListener(this);
    }

    /**
     * The selection window is created once and reused. Its cancel state is read straight after
     * showing it; on cancel nothing changes.
     */
    private void onAddButtonClicked()
    {
        Selection item;

        if (addDialog == null)
            addDialog = new SelectionWindow(parentView.getFrontend(), this);

        addDialog.onVisibilityChanged(true);

        if (addDialog.wasCancelled())
            return;

        // The new item is selected in the combo box and also appended to the settings list,
        // keeping both in step before the settings are saved.
        item = TrackedItemListPanel.createItem(addDialog.getSelectedFilter(), this);
        typeSelector.addItem(item);
        typeSelector.setSelectedItem(item);
        updateRemoveButton();

        getModel().getSelections().add(item);
        ApplicationContext.getInstance().persist();
        parentView.refreshGraphs();
    }

    /**
     * Refuses to remove the last item, matching updateRemoveButton, so at least one tracked
     * selection always remains. The user must confirm, and a NO answer leaves both lists
     * untouched.
     */
    private void onRemoveClicked()
    {
        Selection selection;

        if (typeSelector.getItemCount() == 1)
            return;

        if (FrontendApplication.askChoice(parentView, "Really delete the graph for the current selection?", YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE) == YesNo.NO)
            return;

        selection = (Selection)typeSelector.getSelectedItem();
        typeSelector.removeItem(selection);
        updateRemoveButton();

        getModel().getSelections().remove(selection);
        ApplicationContext.getInstance().persist();
        parentView.refreshGraphs();
    }

    private void onTypeChanged()
    {
        parentView.refreshGraphs();
    }

    /**
     * Enabled only with two or more items, e.g. one item leaves it disabled.
     */
    private void updateRemoveButton()
    {
        removeButton.setEnabled(typeSelector.getItemCount() > 1);
    }
}
