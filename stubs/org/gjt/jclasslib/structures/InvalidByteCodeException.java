/* Stands in for jclasslib's InvalidByteCodeException (the maker's, not to be used): a class file that can't be read. */
package org.gjt.jclasslib.structures;

public class InvalidByteCodeException extends Exception {
    public InvalidByteCodeException(String message) {
        super(message);
    }
}
