/*
 * Wraps a titled, vertical radio group for choosing a CountMode as the primary measure, and copies
 * that choice to and from a HistogramConfig.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.EnumRadioGroup;
import com.zendeno.frontend.settings.views.HistogramConfig;
import com.zendeno.frontend.choices.CountMode;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A panel for defining the primary measure.
 */
public class PrimaryMeasurePanel extends JPanel {

    //----------------------------------------------------------------------------------------------------------------------
    // construction
    public PrimaryMeasurePanel() {
        // Delegates to the titled constructor, so the field initializer below runs only once, in
        // that constructor.
        this("Primary Measure");
    }

    public PrimaryMeasurePanel(String title) {
        setBorder(BorderFactory.createTitledBorder(title));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // measureCombo is declared last, but its initializer runs before this constructor body, so
        // it already exists here.
        measureCombo.addTo(this);
    }

    //----------------------------------------------------------------------------------------------------------------------
    // methods
    public void loadFrom(HistogramConfig c) {
        measureCombo.select(c.getPrimaryMeasure());
    }

    public void saveTo(HistogramConfig c) {
        // Writes back whichever CountMode is selected; loadFrom does the reverse.
        c.setPrimaryMeasure(measureCombo.getSelected());
    }

    private EnumRadioGroup<CountMode> measureCombo = new EnumRadioGroup<CountMode>(CountMode.values());
}
