package com.lanretra;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A JTable that implements the <code>HighlightPainter</code>
 * interface.  Simply add this component in place of
 * any existing JTable and your table will 'wobble'
 * to reveal overflowing cells.
 */
public class RolloverTable
    extends JTable
    implements HighlightPainter {


  /**
   * One TreeSupport per table. Every method below delegates to it.
   */
  private TreeSupport rollover;


  /**
  * Constructs a <code>RolloverTable</code> with default
   * model, column model, and selection model.
   */
  public RolloverTable() {
    // JTable's no-argument constructor runs first, so the model exists before the rollover is
    // installed.
    installRollover();
  }

  /**
   * Constructs a <code>RolloverTable</code> with
   * the specified data model.  A default column model
   * and selection model is created.
   *
   * @param dm          the data model for the table
   */
  public RolloverTable(TableModel dm) {
    super(dm);
    installRollover();
  }

  /**
   * Constructs a <code>RolloverTable</code> with
   * the specified data model and column model.
   * A default selection model is created.
   *
   * @param dm          the data model for the table
   * @param cm          the column model for the table
   */
  public RolloverTable(TableModel dm, TableColumnModel cm) {
    super(dm, cm);
    installRollover();
  }

  /**
   * Constructs a <code>RolloverTable</code> with
   * the specified data model, column model, and selection model.
   *
   * @param dm          the data model for the table
   * @param cm          the column model for the table
   * @param sm          the selection model for the table
   */
  public RolloverTable(TableModel dm, TableColumnModel cm,
               ListSelectionModel sm) {
    super(dm, cm, sm);
    installRollover();
  }

  /**
   * Constructs a <code>RolloverTable</code> with
   * <code>numRows</code> and <code>numColumns</code> of empty cells
   * using <code>DefaultTableModel</code>. The columns will have
   * names of the form "A", "B", "C", etc.
   *
   * @param numRows             the number of rows the table holds
   * @param numColumns          the number of columns the table holds
   */
  public RolloverTable(int numRows, int numColumns) {
    super(numRows, numColumns);
    installRollover();
  }

  /**
   * Constructs a <code>RolloverTable</code> to display
   * the values in the two dimensional array,
   * <code>rowData</code>, with column names, <code>columnNames</code>.
   * <code>rowData</code> is an array of rows, i.e. the first dimension
   * of the array is the rows, which contain the values in each column.
   * This constructor will create a default table model which is a
   * <code>DefaultTableModel</code> initialized with
   * the <code>rowData</code> and <code>columnNames</code> arrays.  The
   * underlying <code>DefaultTableModel</code> treats cells as of type
   * <code>Object</code> so the default editor Renderer is a
   * <code>DefaultCellEditor</code> set for the class <code>Object</code>.
   *
   * @param rowData             the data for the new table
   * @param columnNames         names of each column
   */
  public RolloverTable(final Object[][] rowData, final Object[] columnNames) {
    super(rowData, columnNames);
    installRollover();
  }

  /**
   * Constructs a <code>RolloverTable</code> to display
   * the Vector of rows, with column names, <code>columnNames</code>.
   * This constructor will create a default table model which is a
   * <code>DefaultTableModel</code> initialized with
   * the Vector items and <code>columnNames</code> arrays.  The
   * underlying <code>DefaultTableModel</code> treats cells as of type
   * <code>Object</code> so the default editor Renderer is a
   * <code>DefaultCellEditor</code> set for the class <code>Object</code>.
   *
   * @param rowData             the data for the new table
   * @param columnNames         names of each column
   */
  public RolloverTable(Vector rowData, Vector columnNames) {
    super(rowData, columnNames);
    installRollover();
  }

  /**
   * Every constructor must end with this call, after JTable's constructor has set the model and
   * renderers. TreeSupport reads the table and adds its listeners at once. A constructor without
   * it leaves rollover null, and each delegating method would then throw NullPointerException.
   */
  private void installRollover() {
    rollover = new TreeSupport(this);
  }

  /**
   * Enables or disables hover.
   */
  public void setHoverEnabled(boolean b) {
    rollover.setHoverEnabled(b);
  }

  /**
   * Returns true if hover is enabled.
   */
  public boolean isHoverEnabled() {
    return rollover.isHoverEnabled();
  }

  /**
   * Returns the truncation mode.
   */
  public int getMode() {
    return rollover.getMode();
  }

  /**
   * hides curent popup if it is visible
   */
  public void hidePopup(){
    rollover.hidePopup();
  }
  /**
   * Sets the truncation mode; 1 for width only,
   * 2 for height, any other value for both.
   */
  public void setMode(int m) {
    // 1 is width only, 2 is height, and any other value means both. Read on the next hover check.
    rollover.setMode(m);
  }

  /**
   * Sets the appearance delay in milliseconds.
   */
  public void setPopupDelay(int d) {
    rollover.setPopupDelay(d);
  }

}
