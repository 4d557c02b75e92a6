/*
 * Decides for each ClassEntry whether it is kept; deciding may throw IOException.
 */
package com.app.ui.classpath;

import java.io.IOException;

public interface ClassFilter2 {
   boolean accept(ClassEntry classEntry) throws IOException;
}
