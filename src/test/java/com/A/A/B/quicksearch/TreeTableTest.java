package com.A.A.B.quicksearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTableModel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableCellRenderer;

import org.junit.jupiter.api.Test;

/**
 * A tree table shows the top-level rows; a press on a row's handle expands it, and sorting by a
 * column orders every level while the selection stays on its rows.
 */
class TreeTableTest {
    static class Item extends DefaultExpandableRow {
        final String name;
        final int size;

        Item(String name, int size, Item... children) {
            this.name = name;
            this.size = size;
            for (Item child : children) addChild(child);
        }

        public Object getValueAt(int column) {
            // Column 0 is the name; every other column is the size.
            return column == 0 ? name : Integer.valueOf(size);
        }
    }

    static class Model extends TreeTableModel<Row> {
        public int getColumnCount() {
            return 2;
        }
    }

    static class Table extends SearchableTreeTable {
        protected SearchColumn[] getSearchColumns() {
            // The table has no search columns, as this test does not search.
            return new SearchColumn[0];
        }
    }

    private static List<Object> names(Table table) {
        Object[] names = new Object[table.getRowCount()];
        for (int i = 0; i < names.length; i++) names[i] = table.getValueAt(i, 0);
        return Arrays.asList(names);
    }

    private static MouseEvent press(Table table, int x, int y) {
        return new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    void aPressOnTheHandleExpandsTheRowAndSortingOrdersEachLevel() {
        Item b = new Item("b", 5, new Item("b2", 1), new Item("b1", 3));
        Model model = new Model();
        model.setOriginalRows(Arrays.asList(new Item("c", 1), b, new Item("a", 9)));
        Table table = new Table();
        table.setModel(model);
        table.setSize(300, 200);
        table.doLayout();
        // Until a sort column is set, the order given to the model is kept, and b starts
        // collapsed.
        assertEquals(List.of("c", "b", "a"), names(table));

        // the handle of row "b" lies in the 16 pixels before the cell's text
        TableCellRenderer renderer = table.getCellRenderer(1, 0);
        Component cell = table.prepareRenderer(renderer, 1, 0);
        assertTrue(cell instanceof TreeExpandablePanel);
        // Indentation minus 8 is the middle of the 16-pixel handle that precedes the text.
        int handleX = ((TreeExpandablePanel) cell).getIndentation() - 8;
        Rectangle r = table.getCellRect(1, 0, false);
        table.dispatchEvent(press(table, r.x + handleX, r.y + r.height / 2));
        assertTrue(b.isExpanded());
        // The children appear directly under b in the order they were added: b2, then b1.
        assertEquals(List.of("c", "b", "b2", "b1", "a"), names(table));

        // Before sorting, row 3 is b1.
        table.getSelectionModel().setSelectionInterval(3, 3);
        table.setSortColumn(0);
        // Sorting by name orders the top level and b's children separately, and children stay
        // directly below their parent.
        assertEquals(List.of("a", "b", "b1", "b2", "c"), names(table));
        assertSame(b.getChildAt(0), table.getRowAt(table.getSelectedRow()));
        table.setSortAscending(false);
        // Descending order reverses each level, yet the children still follow b.
        assertEquals(List.of("c", "b", "b2", "b1", "a"), names(table));
        table.setSortColumn(1);
        // Sorting by size descending gives a 9, b 5, c 1 at the top and b1 3, b2 1 under b.
        assertEquals(List.of("a", "b", "b1", "b2", "c"), names(table));

        // b is still row 1 after the sorts, so the same handle x, 2 pixels into row 1, collapses
        // it.
        table.dispatchEvent(press(table, r.x + handleX, table.getCellRect(1, 0, false).y + 2));
        assertFalse(b.isExpanded());
        // Only the three top-level rows remain once b is collapsed.
        assertEquals(3, table.getRowCount());
    }

    @Test
    void rowsAddedRemovedAndMovedKeepTheShownRowsInStep() {
        Item parent = new Item("p", 0, new Item("x", 0));
        Model model = new Model();
        model.setOriginalRows(Arrays.asList(parent, new Item("q", 0)));
        // p is expanded so that x and added children are shown and get row indexes.
        model.expandRow(parent, true);
        Item y = new Item("y", 0);
        model.addRow(parent, y);
        // The rows are p 0, x 1, y 2, with y appended after x.
        assertEquals(2, model.getRowIndex(y));
        assertEquals(1, y.getLevel()); // top-level rows are level 0 (FilterRow.isTopLevel, TreeIndentPanel)
        model.moveUpRow(y);
        // Moving y up swaps it with its sibling x, which puts y at row 1.
        assertEquals(1, model.getRowIndex(y));
        model.removeRow(parent);
        assertEquals(1, model.getRowCount());
        // Removing p also drops its shown children, so y has no row and the index is -1.
        assertEquals(-1, model.getRowIndex(y));
        ExpandableRow root = model.getRoot();
        // Only q remains under the root.
        assertEquals(1, root.getChildrenCount());
    }
}
