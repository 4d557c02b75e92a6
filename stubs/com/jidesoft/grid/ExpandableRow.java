/* Stands in for JIDE Grids' ExpandableRow (commercial, served by no registry): a row with child rows. */
package com.jidesoft.grid;

public interface ExpandableRow extends Row, Expandable {
}
