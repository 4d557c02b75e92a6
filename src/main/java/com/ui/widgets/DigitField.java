/*
 * Text field that filters typed characters. A key passes if it lies in the minChar..maxChar range,
 * or matches an enabled dot, underscore or single-decimal-point option. It must also leave the
 * text within maxLength, unless a selection is about to be replaced. A rejected key beeps and is
 * consumed, so it never reaches the text.
 */
package com.ui.widgets;

import com.A.A.B.undo.BaseTextField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class DigitField extends BaseTextField {
    /**
     * Both bounds are inclusive; for example, setMaxChar('1') limits input to 0 and 1.
     */
    private char minChar = '0';
    
    private char maxChar = '9';
    
    private boolean allowDot;
    
    private boolean allowUnderscore;
    
    /**
     * Unlike allowDot, this accepts a dot only while the text contains none yet.
     */
    private boolean allowDecimal;
    
    public DigitField(final int maxLength) {
        super();
        
        // The field is sized with one space and maxLength+1 columns, and the minimum size is
        // pinned to that preferred size before the text is cleared.
        setText(" ");
        setColumns(maxLength+1);
        
        setMinimumSize(getPreferredSize());
        setText("");
        
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char typedChar = e.getKeyChar();
                
                if (typedChar == '\b' || typedChar == '\u007f') return; // backspace and delete

                // digits, dots and underscores
                boolean allowTyping = typedChar >= minChar && typedChar <= maxChar 
                        || allowDot && typedChar == '.'
                        || allowUnderscore && typedChar == '_'
                        || allowDecimal && typedChar == '.' && getText().indexOf('.') == -1;
                
                // without a selection, the length limit applies
                if (getSelectedText() == null) {
                    // Example: with maxLength 4, text '1234' and nothing selected, 4 < 4 is false,
                    // so a fifth digit is rejected.
                    allowTyping &= getText().length() < maxLength;
                }
                
                if (!allowTyping) {
                    getToolkit().beep();
                    // Consuming the keyTyped event stops the field from inserting the character.
                    e.consume();
                }
            }
        });
    }
    
    public char getMinChar() {
        return minChar;
    }

    public void setMinChar(char minChar) {
        this.minChar = minChar;
    }

    public char getMaxChar() {
        return maxChar;
    }

    public void setMaxChar(char maxChar) {
        this.maxChar = maxChar;
    }

    public boolean isAllowDot() {
        return allowDot;
    }

    public void setAllowDot(boolean allowDot) {
        this.allowDot = allowDot;
    }

    public boolean isAllowUnderscore() {
        return allowUnderscore;
    }

    public void setAllowUnderscore(boolean allowUnderscore) {
        this.allowUnderscore = allowUnderscore;
    }

    public void setAllowDecimal(boolean allowDecimal) {
        this.allowDecimal = allowDecimal;
    }
}
