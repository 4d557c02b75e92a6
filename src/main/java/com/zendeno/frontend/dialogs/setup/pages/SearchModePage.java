/*
 * Shows the available JVM search modes as radio buttons and exposes the user's choice through
 * getSelectedMode. The radio group holds every JvmSearchMode value. After layout,
 * hideUnavailableModes hides the modes that do not apply on the current platform.
 */
package com.zendeno.frontend.dialogs.setup.pages;

import com.ui.platform.Platform;
import com.ui.widgets.EnumRadioGroup;
import com.zendeno.frontend.setup.JvmSearchMode;
import com.zendeno.frontend.setup.SetupPage;
import com.zendeno.frontend.setup.SetupWizard;

import java.awt.GridBagConstraints;

import javax.swing.Box;

/**
 * Allows user to select the way how JVMs will be searched.
 * Searching local hard drives is not offered on Windows.
 */
public class SearchModePage extends SetupPage {

    /* instance members ========================================================================= */

    private EnumRadioGroup<JvmSearchMode> searchModeSelector;

    /* constants ================================================================================ */

    private static final String CLASS_NAME = SearchModePage.class.getName();


    /* constructors ============================================================================= */

    public SearchModePage(SetupWizard aWizard) {
        super(aWizard, CLASS_NAME);
        buildUi();
    }

    /* other methods ============================================================================ */

    public JvmSearchMode getSelectedMode() {
        // Returns whichever mode is currently selected in the radio group.
        return searchModeSelector.getSelectedValue();
    }


    /* implementation of SetupPage ============================================================== */

    @Override
    protected String getTitle() {
        return "Choose JVM search mode";
    }

    @Override
    protected void createButtons() {
        super.createButtons();

        // Built from every constant of JvmSearchMode, so a newly added mode appears here
        // automatically.
        searchModeSelector = new EnumRadioGroup<JvmSearchMode>(JvmSearchMode.values());
    }

    @Override
    protected void layoutContent(GridBagConstraints aGridBagConstraints) {
        InstructionText.add(this, "Please choose how you would like ZendeNo to search for installed JREs and JDKs. " +
                "'Common locations' is fast and will find all relevant JVMs in most cases. " +
                "You can also skip the automatic search and configure JVMs manually in the next step.\n\n\n\n", aGridBagConstraints);

        aGridBagConstraints.weightx = 1.0;
        aGridBagConstraints.fill = GridBagConstraints.NONE;
        aGridBagConstraints.anchor = GridBagConstraints.CENTER;
        // A vertical box stacks the radio buttons; NONE with CENTER keeps the group at its natural
        // width in the middle of the page.
        Box radioBox = Box.createVerticalBox();
        searchModeSelector.addTo(radioBox);
        add(radioBox, aGridBagConstraints);
        ++aGridBagConstraints.gridy;

        // Runs after the buttons have been added to the box, because the platform check then hides
        // an already-placed button.
        hideUnavailableModes(searchModeSelector);
    }

    protected void hideUnavailableModes(EnumRadioGroup<JvmSearchMode> aSelector) {

        // this option doesn't make sense on Windows
        if (Platform.isWindows()) {
            // The button is only made invisible; it still belongs to the radio group.
            aSelector.getButton(JvmSearchMode.LOCAL_HARD_DRIVES).setVisible(false);
        }
    }

    @Override
    protected boolean isVerticalFill() {
        return true;
    }
}
