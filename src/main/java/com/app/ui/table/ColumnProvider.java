/*
 * Supplies one column's definition; the panel lists providers in column order.
 */
package com.app.ui.table;

public interface ColumnProvider {

	ColumnDefinition getColumnDefinition();

}
