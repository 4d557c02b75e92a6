/*
 * Draws the row of view toggle buttons under the heap view cards. One button is made for each of
 * the panel's six view actions, in a fixed order, and all of them sit in one button group, so at
 * most one is selected at a time; selectAction picks the button whose action is the given one.
 * Each button uses a custom model that ignores presses while the current view shows progress. A
 * custom UI gives each button a fixed size, a margin-only border and colours that depend on its
 * state.
 */
package com.zendeno.frontend.memory.views;

import com.ui.widgets.ButtonUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicToggleButtonUI;

import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.ui.platform.Platform;

public class ViewSwitchBar extends JPanel {
    private HeapViewPanel panel;
    private JToggleButton classesButton;
    private JToggleButton allocationsButton;
    private JToggleButton referencesButton;
    private JToggleButton dataButton;
    private JToggleButton chronoButton;
    private JToggleButton snapshotButton;
    private ButtonGroup buttonGroup;
    private JToggleButton[] toggleButtons;

    public ViewSwitchBar(HeapViewPanel panel) {
        this.panel = panel;
        createButtons();
        layoutButtons();
        setupListeners();
    }

    public void selectAction(HeapViewAction action) {
        // Matches by action identity; an action that has no button leaves the selection unchanged.
        for (JToggleButton button : toggleButtons) {
            if (button.getAction() == action) {
                button.setSelected(true);
                break;
            }
        }
    }

    private void createButtons() {
        buttonGroup = new ButtonGroup();
        classesButton = createButton(panel.getClassesButton());
        allocationsButton = createButton(panel.getAllocationsButton());
        referencesButton = createButton(panel.getReferencesButton());
        dataButton = createButton(panel.getDataButton());
        chronoButton = createButton(panel.getChronoButton());
        snapshotButton = createButton(panel.getSnapshotButton());
        toggleButtons = new JToggleButton[] {
            classesButton,
            allocationsButton,
            referencesButton,
            dataButton,
            chronoButton,
            snapshotButton
        };
    }

    private void layoutButtons() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        ButtonUtils.withHorizontalGaps(toggleButtons);
        for (JToggleButton button : toggleButtons) {
            add(button);
        }
        // The trailing glue takes the spare width, so the buttons stay packed at the left.
        add(Box.createHorizontalGlue());
    }

    private void setupListeners() {

    }

    private JToggleButton createButton(HeapViewAction action) {
        // The button joins the group after construction, so the group is registered on the
        // replacement model set in the ViewToggleButton constructor. The 5 pixel left and right
        // margins become the button's padding through the MarginBorder the UI installs.
        JToggleButton button = new ViewToggleButton(action);
        Insets margin = button.getMargin();
        margin.right = 5;
        margin.left = 5;
        button.setMargin(margin);
        buttonGroup.add(button);
        return button;
    }

    public void setEnabledState(boolean enabled) {

    }

    private class ViewToggleButton extends JToggleButton {
        private static final float DARKEN_FACTOR = 0.85f;

        public ViewToggleButton(HeapViewAction action) {
            super(action);
            // super.setUI is required here because this class's own setUI does nothing, which also
            // keeps the default UI that construction would request from ever being installed.
            super.setUI(new ViewToggleButtonUI());
            setRolloverEnabled(true);
            setIcon((Icon) action.getValue(Action.SMALL_ICON));
            setModel(new ToggleButtonModel() {
                // presses are ignored while the current view is loading (its progress shows)
                public void setPressed(boolean b) {
                    if (b && panel.isCurrentViewVisible()) return;
                    super.setPressed(b);
                }
            });
        }

        // keeps the UI installed in the constructor
        public void setUI(ButtonUI ui) {

        }

        /**
         * Selected buttons are white, armed (pressed) buttons take the list selection colour, and
         * hovered buttons get a darkened copy of the normal background.
         */
        public Color getBackground() {
            ButtonModel model = getModel();
            Color c;
            if (model.isSelected()) {
                c = Color.white;
            }
            else if (model.isArmed()) {
                c = UIManager.getColor("List.selectionBackground");
            }
            else {
                if (model.isRollover()) return darken(super.getBackground());
                c = super.getBackground();
            }
            return c;
        }

        /**
         * Scales each channel by 0.85 and truncates it; for example, a grey of 200,200,200 becomes
         * 170,170,170. Alpha is not carried over, so the result is opaque.
         */
        public Color darken(Color color) {
            return new Color(
                Math.max((int) (color.getRed() * DARKEN_FACTOR), 0),
                Math.max((int) (color.getGreen() * DARKEN_FACTOR), 0),
                Math.max((int) (color.getBlue() * DARKEN_FACTOR), 0)
            );
        }
    }

    private static class ViewToggleButtonUI extends BasicToggleButtonUI {
        /**
         * One size shared by every button: 120 by 35 on narrow layouts, otherwise 128 by 35.
         */
        private static final Dimension PREFERRED_SIZE = new Dimension(Platform.isNarrowLayout() ? 120 : 128, 35);

        public void installUI(JComponent component) {
            super.installUI(component);
            // Only ViewToggleButton installs this UI in this file, so the cast holds. Removing the
            // tooltip and using a margin-only border leave the padding to the margins set in
            // createButton.
            ViewToggleButton b = (ViewToggleButton) component;
            b.setToolTipText(null);
            b.setBorder(new BasicBorders.MarginBorder());
        }

        protected void paintText(Graphics graphics, AbstractButton button, Rectangle rectangle, String text) {
            FontMetrics metrics = graphics.getFontMetrics();
            ButtonModel model = button.getModel();
            Color c;
            // Text colour pairs with getBackground: while armed and not selected, it uses the list
            // selection foreground to contrast with the selection background.
            if (model.isArmed() && !model.isSelected()) {
                c = UIManager.getColor("List.selectionForeground");
            }
            else {
                c = button.getForeground();
            }
            graphics.setColor(c);
            // Draws the text on the baseline of the given rectangle, moved by the UI's text shift
            // offset.
            graphics.drawString(text, rectangle.x + getTextShiftOffset(), rectangle.y + metrics.getAscent() + getTextShiftOffset());
        }

        public Dimension getPreferredSize(JComponent component) {
            // Returns the same fixed size whatever the button's text or icon.
            return PREFERRED_SIZE;
        }
    }
}
