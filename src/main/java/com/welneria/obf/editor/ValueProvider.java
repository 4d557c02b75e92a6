/*
 * Single-method source that supplies a value on request and takes no arguments.
 */
package com.welneria.obf.editor;

public interface ValueProvider {
    Object provideValue();
}
