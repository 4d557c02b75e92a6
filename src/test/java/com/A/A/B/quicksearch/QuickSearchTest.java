package com.A.A.B.quicksearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

/**
 * Typing into a list or a tree starts the quick search, which selects and marks the first item
 * whose text contains what was typed, in any case.
 */
class QuickSearchTest {
    /** The border colour of the match mark. */
    private static final Color MARK = new Color(200, 140, 0);

    /** The component sits in a root pane, as in a window, so the search bar has a place to show. */
    private static void host(JComponent c) {
        JRootPane root = new JRootPane();
        root.getContentPane().add(new JScrollPane(c));
        // No window is shown, so an explicit size and layout are what give the scroll pane and
        // component real bounds.
        root.setSize(300, 200);
        root.doLayout();
    }

    private static void type(JComponent c, QuickSearchKeyListener keys, String text) {
        for (char ch : text.toCharArray()) {
            // Only KEY_TYPED events carry characters. Their key code must be VK_UNDEFINED, or the
            // KeyEvent constructor throws IllegalArgumentException.
            keys.keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
        }
    }

    /** Whether the renderer component, painted on white, shows the match mark. */
    private static boolean showsMark(Component renderer) {
        // The renderer is set 20 pixels wider than its preferred width and 20 pixels high, so its
        // content is painted fully.
        renderer.setSize(renderer.getPreferredSize().width + 20, 20);
        renderer.doLayout();
        // TYPE_INT_RGB has no alpha, so getRGB returns opaque values that compare directly with
        // MARK.getRGB().
        BufferedImage image = new BufferedImage(renderer.getWidth(), renderer.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // On a white background, no unpainted pixel can equal MARK.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        renderer.paint(g);
        g.dispose();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == MARK.getRGB()) return true;
            }
        }
        return false;
    }

    @Test
    void typingInAListSelectsAndMarksTheMatch() {
        SearchableList list = new SearchableList(new Object[]{"Apple", "Banana", "Cherry", "Blueberry"});
        host(list);
        // Case is ignored, so upper-case "BERR" matches only "Blueberry" at index 3.
        type(list, list.getKeyHandler().getKeyListener(), "BERR");
        assertEquals(3, list.getSelectedIndex());
        // The renderer is called directly for the selected match and for a non-matching cell. Only
        // the match may show the mark.
        Component cell = list.getCellRenderer().getListCellRendererComponent(list, "Blueberry", 3, true, false);
        assertTrue(showsMark(cell));
        Component other = list.getCellRenderer().getListCellRendererComponent(list, "Cherry", 2, false, false);
        assertFalse(showsMark(other));
    }

    @Test
    void typingInATreeSelectsAndMarksTheMatchInsideCollapsedNodes() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode fruit = new DefaultMutableTreeNode("fruit");
        DefaultMutableTreeNode kiwi = new DefaultMutableTreeNode("Kiwi");
        fruit.add(new DefaultMutableTreeNode("Apple"));
        fruit.add(kiwi);
        root.add(fruit);
        root.add(new DefaultMutableTreeNode("vegetables"));
        QuickSearchTree tree = new QuickSearchTree(new DefaultTreeModel(root));
        tree.setRootVisible(false);
        host(tree);
        // The quick search listener is expected to be the last key listener on the tree.
        QuickSearchKeyListener keys = (QuickSearchKeyListener) tree.getKeyListeners()[tree.getKeyListeners().length - 1];
        // Kiwi lies under fruit, which starts collapsed, so the search has to look into nodes that
        // are not expanded.
        type(tree, keys, "wi");
        assertEquals(kiwi, tree.getSelectionPath().getLastPathComponent());
        int row = tree.getRowForPath(tree.getSelectionPath());
        Component cell = tree.getCellRenderer().getTreeCellRendererComponent(tree, kiwi, true, false, true, row, false);
        assertTrue(showsMark(cell));
    }

    @Test
    void escapeEndsTheSearchAfterTheMatchWasCollapsed() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode food = new DefaultMutableTreeNode("food");
        DefaultMutableTreeNode fruit = new DefaultMutableTreeNode("fruit");
        fruit.add(new DefaultMutableTreeNode("Kiwi"));
        food.add(fruit);
        root.add(food);
        QuickSearchTree tree = new QuickSearchTree(new DefaultTreeModel(root));
        tree.setRootVisible(false);
        host(tree);
        QuickSearchKeyListener keys = (QuickSearchKeyListener) tree.getKeyListeners()[tree.getKeyListeners().length - 1];
        type(tree, keys, "wi");
        // the user clicks the handle of "fruit", which hides the match
        Rectangle fruitRow = tree.getRowBounds(1);
        // Ten pixels left of the row bounds is where the expand handle of fruit is placed.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
            fruitRow.x - 10, fruitRow.y + fruitRow.height / 2, 1, false, MouseEvent.BUTTON1));
        assertFalse(tree.isExpanded(1));
        // Escape has to end the search even though the selected match is no longer visible.
        keys.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        assertFalse(tree.getQuickSearch().isActive());
    }

    @Test
    void steppingFindsTheNextMatchAndEscapeEndsTheSearch() {
        SearchableList list = new SearchableList(new Object[]{"cat", "dog", "catfish", "bobcat"});
        host(list);
        QuickSearchKeyListener keys = list.getKeyHandler().getKeyListener();
        type(list, keys, "cat");
        // The first match in list order is "cat" at 0, ahead of "catfish" and "bobcat".
        assertEquals(0, list.getSelectedIndex());
        keys.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
        // Down skips "dog" and goes to the next match, 2, and then to 3. Up goes back to 2.
        assertEquals(2, list.getSelectedIndex());
        keys.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
        assertEquals(3, list.getSelectedIndex());
        keys.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        assertEquals(2, list.getSelectedIndex());
        keys.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        assertFalse(list.getKeyHandler().isActive());
        // Once the search has ended, the former match shows no mark, even when rendered as
        // selected.
        Component cell = list.getCellRenderer().getListCellRendererComponent(list, "catfish", 2, true, false);
        assertFalse(showsMark(cell));
    }

    @Test
    void wildcardsMatchInOrderAndCaseMattersOnlyWhenAsked() {
        // Parts split by * must appear in that order. Without the case flag, "map" matches "Map".
        assertTrue(TextMatcher.matches("java.util.HashMap", "util*map", false));
        assertFalse(TextMatcher.matches("java.util.HashMap", "map*util", false));
        // With the case flag on, "hashmap" does not match "HashMap".
        assertFalse(TextMatcher.matches("java.util.HashMap", "hashmap", true));
        TextMatcher.MatchRange range = TextMatcher.findRange("java.util.HashMap", "UTIL*hash", null, false);
        // "java." is 5 characters, so the range starts at 'u' (5). It ends after "Hash": 5 + 9 =
        // 14, exclusive.
        assertEquals(5, range.getStart());
        assertEquals(14, range.getEnd());
        // "name" before the '(' separator matches, and "int" after it does not.
        assertTrue(TextMatcher.matchesWord("name(int)", new char[]{'('}, "name", false));
        assertFalse(TextMatcher.matchesWord("name(int)", new char[]{'('}, "int", false));
    }
}
