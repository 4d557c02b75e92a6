/* Stands in for JIDE Grids' EditingNotStoppedException (commercial, served by no registry): thrown when a validator keeps an edit open. */
package com.jidesoft.grid;

public class EditingNotStoppedException extends RuntimeException {
    public EditingNotStoppedException(String message) {
        super(message);
    }
}
