/*
 * Three dialog answers; each prints its capitalized label, so CANCEL prints as 'Cancel'.
 */
package com.ui.widgets;

public enum ConfirmChoice {
    YES ("Yes"),
    NO ("No"),
    CANCEL ("Cancel");
    
    private String label;
    
    private ConfirmChoice(String label) {
        this.label = label;
    }
    
    @Override
    public String toString() {
        return label;
    }
}
