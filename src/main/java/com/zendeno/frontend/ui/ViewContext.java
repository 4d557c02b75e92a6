/*
 * Non-modal detail dialog that shows read-only, word-wrapped text in a scroll pane above a hint
 * label. All the text setters go to setDetailText, and visibility calls go to the base class's
 * window. Its saved window state is keyed by the simple class name and uses offset placement.
 */
package com.zendeno.frontend.ui;

import com.zendeno.frontend.FrontendView;
import com.ui.widgets.WindowStateManager;

import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class ViewContext extends DialogUtil {
    private static final String VIEW_ID = "zendeno.views.detailDialog";
    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 200;
    private JLabel headerLabel;
    private JScrollPane scrollPane;
    private JTextArea textArea;

    public ViewContext(FrontendView owner) {
        super(owner);
        // Components are built first because createView can call buildContent, which places
        // scrollPane. setupDialog comes last because it works on the window's buttons.
        initComponents();
        createView();
        setupDialog();
    }

    protected JComponent buildContent() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("insets 0, wrap", "[grow]", "[grow][]"));
        panel.add(scrollPane, "grow");
        JLabel hint = new JLabel("This dialog is non-modal");
        hint.setEnabled(false);
        panel.add(hint);
        return panel;
    }

    protected String getViewId() {
        return VIEW_ID;
    }

    protected String getTitle() {
        return "Details for Selected Node";
    }

    public void setDetailText(String text) {
        textArea.setText(text);
        // Scrolls back to the top-left after each change of text.
        textArea.scrollRectToVisible(new Rectangle(0, 0, 10, 10));
    }

    /** Hint text shown by FrontendView.showHint. */
    public void setText(String text) {
        setDetailText(text);
    }

    /** Clears or replaces the shown text when the filter of the section changes. */
    public void setFilterText(String text) {
        setDetailText(text);
    }

    public boolean isShowing() {
        // False when there is no window.
        return isViewVisible();
    }

    public void setVisible(boolean visible) {
        setViewVisible(visible);
    }

    protected int getDefaultWidth() {
        return DEFAULT_WIDTH;
    }

    protected int getDefaultHeight() {
        return DEFAULT_HEIGHT;
    }

    protected String getWindowName() {
        return getClass().getSimpleName();
    }

    protected WindowStateManager.Placement getBoundsMode() {
        return WindowStateManager.Placement.OFFSET;
    }

    private void initComponents() {
        headerLabel = new JLabel("Details:");
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        scrollPane = new JScrollPane(textArea);
        // There is no horizontal scrolling, so long lines wrap at word boundaries instead.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    private void setupDialog() {
        setModal(false);
        // The OK button is relabelled and then hidden along with the other two, which leaves the
        // dialog with no buttons.
        getCloseButton().setText("Close");
        getSaveButton().setVisible(false);
        getCloseButton().setVisible(false);
        getExtraButton().setVisible(false);
        // Invalidating and then validating recomputes the layout after the buttons are hidden.
        invalidateLayout();
        revalidateLayout();
    }
}
