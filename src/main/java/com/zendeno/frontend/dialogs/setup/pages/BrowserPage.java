/*
 * Shows a setup-wizard page for configuring the web browser command, hosting a single
 * BrowserCommandPanel. The panel is assigned in createButtons and used by layoutContent,
 * onActivate and detectBrowser, so createButtons must run before any of them. The panel's values
 * are loaded when it is created and again each time the page is activated, and they are written
 * back only through detectBrowser.
 */
package com.zendeno.frontend.dialogs.setup.pages;

import com.zendeno.frontend.sessiondialogs.settings.BrowserCommandPanel;
import com.zendeno.frontend.setup.SetupPage;
import com.zendeno.frontend.setup.SetupWizard;

import java.awt.GridBagConstraints;

public class BrowserPage extends SetupPage {

    /* instance members ========================================================================= */

    private BrowserCommandPanel browserPanel;

    /* constants ================================================================================ */

    private static final String CLASS_NAME = BrowserPage.class.getName();


    /* constructors ============================================================================= */

    public BrowserPage(SetupWizard aWizard) {
        super(aWizard, CLASS_NAME);
        buildUi();
    }

    @Override
    protected String getTitle() {
        return "Configure web browser";
    }

    /* other methods ============================================================================ */

    @Override
    public void onActivate() {
        // Reloads on every activation, not just once at creation, so settings changed after the
        // page was built are shown.
        browserPanel.loadValues();
    }

    public void detectBrowser() {
        // Despite the name, this only writes the panel's current values back through saveValues;
        // nothing is searched for here.
        browserPanel.saveValues();
    }


    /* protected methods ======================================================================== */

    @Override
    protected void createButtons() {
        super.createButtons();

        // Created after the superclass buttons and loaded at once, so the panel holds values even
        // before the page is first activated.
        browserPanel = new BrowserCommandPanel();
        browserPanel.loadValues();
    }

    @Override
    protected void layoutContent(GridBagConstraints aGridbagConstraints) {
        InstructionText.add(this, "Please configure your web browser.\n", aGridbagConstraints);

        // Lets the panel stretch across the full width; gridy is advanced afterwards so any later
        // row goes below it.
        aGridbagConstraints.weightx = 1.0;
        aGridbagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(browserPanel, aGridbagConstraints);
        ++aGridbagConstraints.gridy;
    }

    @Override
    protected boolean isVerticalFill() {
        return true;
    }
}
