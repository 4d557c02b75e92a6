/*
 * Lets the user edit one bookmark's label, color and dashed flag. The caller hands over an
 * EdgeStyle with setBookmark and then shows the dialog. setVisible copies the bookmark's values
 * into a DescriptionTextArea. confirm writes them back only when the trimmed description is not
 * empty. The dialog changes the EdgeStyle object in place, so the caller sees the edits through
 * its own reference.
 */
package com.zendeno.frontend.view.trace.bookmark;

import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.frontend.FrontendApplication;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.ThemedDialog;

import java.awt.Color;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class BookmarkEditDialog extends ButtonDialog {

    private static final String HELP_KEY = "zendeno.views.editBookmarks";

    private DescriptionTextArea descriptionPanel;
    private EdgeStyle bookmark;

    /**
     * The owner picks the superclass constructor. Any Window that is not a BaseFrame must be a
     * ThemedDialog, or the cast throws ClassCastException.
     */
    public static BookmarkEditDialog create(Window owner) {
        if (owner instanceof BaseFrame) {
            return new BookmarkEditDialog((BaseFrame) owner);
        }
        return new BookmarkEditDialog((ThemedDialog) owner);
    }

    private BookmarkEditDialog(ThemedDialog d) {
        super(d);
        initDialog();
    }

    private BookmarkEditDialog(BaseFrame r) {
        super(r);
        initDialog();
    }

    public void setBookmark(EdgeStyle bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    protected String getHelpKey() {
        return HELP_KEY;
    }

    @Override
    protected String getDialogTitle() {
        return "Edit EdgeStyle";
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        // The form is built here with no theme owner and theming off. createContent returns this
        // same instance, so it depends on this method having run first.
        descriptionPanel = new DescriptionTextArea(null, false);
        descriptionPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Bookmark Properties"),
                BorderFactory.createEmptyBorder(3, 3, 3, 3)
        ));
        // Black is only the starting combo color. setVisible replaces it only when the bookmark
        // has its own color, so a bookmark without one shows whatever color was last left in the
        // combo.
        descriptionPanel.setColor(Color.BLACK);
    }

    @Override
    protected JComponent createContent() {
        return descriptionPanel;
    }

    @Override
    protected int getBaseWidth() {
        return 400;
    }

    @Override
    protected int getBaseHeight() {
        return -1;
    }

    @Override
    public void setVisible(boolean b) {
        // Fields are refreshed from the bookmark on each show, so setBookmark must be called
        // beforehand. A null bookmark throws here.
        if (b) {
            descriptionPanel.setDescription(bookmark.getLabel());
            boolean hasColor = bookmark.hasColor();
            descriptionPanel.setCustomColor(hasColor);
            if (hasColor) {
                descriptionPanel.setColor(bookmark.getColor());
            }
            descriptionPanel.setDashed(bookmark.isDashed());
        }
        super.setVisible(b);
    }

    @Override
    protected void confirm() {
        // getDescription trims, so a label of only spaces counts as empty. The dialog then stays
        // open and the focus moves back to the text field.
        if(descriptionPanel.getDescription().length() == 0) {
            descriptionPanel.focusDescription();
            FrontendApplication.showMessage(this, "Please enter a description.", JOptionPane.WARNING_MESSAGE);
        } else {
            bookmark.setLabel(descriptionPanel.getDescription());
            // In default color mode, null is stored rather than the combo's value, so the bookmark
            // keeps no color of its own.
            bookmark.setColor(descriptionPanel.isCustomColor() ? descriptionPanel.getColor() : null);
            bookmark.setDashed(descriptionPanel.isDashed());
            super.confirm();
        }
    }
}
