package com.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * Text wraps at every break where the next word would overflow the width, also when it is set
 * before the panel is shown.
 */
class WrappedTextPanelTest {
    @Test
    void eachWordThatOverflowsStartsANewLine() throws Exception {
        final List<String> lines = new ArrayList<String>();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                WrappedTextPanel panel = new WrappedTextPanel("");
                frame.add(panel);
                frame.pack();
                // one word fits the width, two do not
                panel.setSize(panel.getFontMetrics(panel.getFont()).stringWidth("aaaaaaaaaa ") + 2, 200);
                panel.setText("aaaaaaaaaa bbbbbbbbbb cccccccccc dddddddddd");
                for (Component label : panel.getComponents())
                    lines.add(((JLabel)label).getText());
                frame.dispose();
            }
        });
        assertEquals(Arrays.asList("aaaaaaaaaa ", "bbbbbbbbbb ", "cccccccccc ", "dddddddddd"), lines);
    }

    @Test
    void textSetBeforeThePanelIsShownWrapsAtItsWidth() throws Exception {
        final List<String> lines = new ArrayList<String>();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                JPanel plain = new JPanel();
                WrappedTextPanel panel = new WrappedTextPanel("", plain.getFontMetrics(plain.getFont()).stringWidth("aaaaaaaaaa ") + 2, true);
                panel.setText("aaaaaaaaaa bbbbbbbbbb");
                for (Component line : panel.getComponents())
                    lines.add(((JLabel)line).getText());
            }
        });
        assertEquals(Arrays.asList("aaaaaaaaaa ", "bbbbbbbbbb"), lines);
    }
}
