/*
 * Three-column tree-table model (name, time, percent) that joins the name and time cells of each
 * RowNode row into one two-column span, while other rows keep separate cells.
 */
package com.zendeno.frontend.cpu.tracer;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanModel;
import com.jidesoft.grid.TreeTableModel;
import com.zendeno.frontend.cpu.tracer.rows.RowNode;

public class TraceTableModel extends TreeTableModel<Row> implements SpanModel
{

	public static final int NAME_COLUMN = 0;

	public static final int TIME_COLUMN = 1;

	public static final int PERCENT_COLUMN = 2;

	private CellSpan cellSpan;

	public TraceTableModel()
	{
		cellSpan = new CellSpan(0, 0, 1, 2);
	}

	public int getColumnCount()
	{
		return 3;
	}

	/**
	 * Creates span for name and time columns for RowNode row objects.
	 */
	public CellSpan getCellSpanAt(int row, int col)
	{
		if ((col == NAME_COLUMN || col == TIME_COLUMN) && getRowAt(row) instanceof RowNode)
		{
			// One CellSpan object is reused and moved to the queried row, so a returned span is
			// only valid until the next call.
			cellSpan.setRow(row);
			return cellSpan;
		} else
		{
			return null;
		}
	}

	public boolean isCellSpanOn()
	{
		return true;
	}

}
