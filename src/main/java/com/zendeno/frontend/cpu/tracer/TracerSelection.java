package com.zendeno.frontend.cpu.tracer;

import com.jidesoft.grid.Row;
import com.zendeno.frontend.cpu.tracer.rows.ThreadNode;

import java.util.List;

/**
 * Holds a list of thread nodes together with a row and an index.
 */
public class TracerSelection {

  //---Attributes------------------------------------------------------------

  private int index;

  private Row row;

  /**
   * The thread nodes of the selection; row and index are kept alongside them unchanged.
   */
  private List<ThreadNode> rows;

  //---Constructors----------------------------------------------------------

  public TracerSelection(List<ThreadNode> rows, Row row, int index) {
    this.index = index;
    this.rows = rows;
    this.row = row;
  }

  //---Public methods--------------------------------------------------------

  public List<ThreadNode> getRows() {
    return rows;
  }

  public Row getRow() {
    return row;
  }

  public int getIndex() {
    return index;
  }


}
