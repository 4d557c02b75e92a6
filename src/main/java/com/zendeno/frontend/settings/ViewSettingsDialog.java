/*
 * Base settings dialog for time-based views that lays out and persists three options against a
 * TimeViewConfig supplied by subclasses: scale to fit, bookmark display and time grid lines. Two
 * hooks switch groups off: hidesTimeAxisOptions drops both the grid line and bookmark groups,
 * while supportsBookmarks drops only bookmarks. Load, save and layout all consult these hooks, so
 * hidden controls are never read or written. addTopControls and addBottomControls let subclasses
 * insert rows around these groups using the shared GridBagConstraints.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.EnumRadioGroup;
import com.zendeno.frontend.choices.GridMode;
import com.zendeno.frontend.choices.TickMarks;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.settings.views.TimeViewConfig;
import com.zendeno.frontend.FrontendView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class ViewSettingsDialog<W extends FrontendView> extends SettingsView<W>
{
    private EnumRadioGroup<TickMarks> gridLinesCombo;
    private EnumRadioGroup<GridMode> bookmarksCombo;
    private JCheckBox timeAxisCheckBox;

    protected ViewSettingsDialog(W owner) {
        super(owner);
        setUseTabs(false);
    }

    /**
     * Exposes the subclass's TimeViewConfig through the generic getSettings of the base settings
     * view.
     */
    public SettingsBase getSettings() {
        return getSettings2();
    }

    protected abstract TimeViewConfig getSettings2();

    protected TimeViewConfig getChartSettings() {
        return getSettings2();
    }

    protected boolean hidesTimeAxisOptions() {
        return false;
    }

    protected boolean supportsBookmarks() {
        return true;
    }

    /**
     * Scale to fit is always loaded. Grid lines are loaded only when time axis options are shown,
     * and bookmarks only when both hooks allow them.
     */
    protected void loadFromModel() {
        TimeViewConfig config = getSettings2();
        if (!hidesTimeAxisOptions()) {
            gridLinesCombo.select(config.getTimeGridlines());
            if (supportsBookmarks()) {
                bookmarksCombo.select(config.getBookmarks());
            }
        }
        timeAxisCheckBox.setSelected(config.isScaleToFit());
    }

    protected boolean saveToModel() {
        TimeViewConfig config = getSettings2();
        if (!hidesTimeAxisOptions()) {
            config.setTimeGridlines(gridLinesCombo.getSelectedValue());
            if (supportsBookmarks()) {
                config.setBookmarks(bookmarksCombo.getSelectedValue());
            }
        }
        config.setScaleToFit(timeAxisCheckBox.isSelected());
        // Always true; nothing here needs validation.
        return true;
    }

    protected void createButtons() {
        super.createButtons();
        gridLinesCombo = new EnumRadioGroup<TickMarks>(TickMarks.values());
        bookmarksCombo = new EnumRadioGroup<GridMode>(GridMode.values());
        timeAxisCheckBox = new JCheckBox("Scale to fit window");
    }

    protected void layoutDialog() {
        super.layoutDialog();

        JPanel panel = getPlainPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Subclass top rows go first and must leave c.gridy on the next free row, because the time
        // axis panel is added at the current row without incrementing.
        addTopControls(panel, c);

        panel.add(createTimeAxisPanel(), c);

        // Each further group increments gridy before it is added, so c ends on the last occupied
        // row. With both hooks at their defaults and no top rows, time axis is row 0, bookmarks
        // row 1 and grid lines row 2.
        if (!hidesTimeAxisOptions()) {
            if (supportsBookmarks()) {
                c.gridy++;
                panel.add(createGroupPanel("Show Bookmarks", bookmarksCombo), c);
            }

            c.gridy++;
            panel.add(createGroupPanel("Grid Lines for Time Axis", gridLinesCombo), c);
        }

        // addBottomControls receives c on the last occupied row, so an override must increment
        // gridy before adding.
        addBottomControls(panel, c);

        // A filler row with vertical weight takes any extra height, so the groups stay at the top.
        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), c);
    }

    protected void addBottomControls(JPanel panel, GridBagConstraints c) {
    }

    protected void addTopControls(JPanel panel, GridBagConstraints c) {
    }

    private JPanel createTimeAxisPanel() {
        JPanel result = createBoxPanel("Time Axis");
        result.add(timeAxisCheckBox);
        return result;
    }
}
