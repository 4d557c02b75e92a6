package com.welneria.obf.graphio;

import java.io.IOException;

public class ConfigurationException extends IOException {
    /**
     * Used when a stored version byte is not supported; the byte is shown as a signed decimal.
     */
    public ConfigurationException(byte vBad) {
        super("Incompatible version number found : " + vBad);
    }

    /**
     * Reports both the expected version byte and the one actually found.
     */
    public ConfigurationException(byte vExpected, byte vBad) {
        super("Expected version " + vExpected + " but found : " + vBad);
    }

    /**
     * Constructs a <code>ConfigurationException</code> with no detail message.
     */
    public ConfigurationException() {
        super();
    }

    /**
     * Constructs a <code>ConfigurationException</code> with the specified detail message.
     *
     * @param s the detail message.
     */
    public ConfigurationException(String s) {
        super(s);
    }
}
