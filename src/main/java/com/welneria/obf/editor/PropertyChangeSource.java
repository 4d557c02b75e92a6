/*
 * Contract for objects that report property changes to listeners registered either for all changes
 * or for a single key.
 */
package com.welneria.obf.editor;

import java.beans.PropertyChangeListener;

public interface PropertyChangeSource {
    void addChangeListener(PropertyChangeListener l);
    void removeChangeListener(PropertyChangeListener l);

    void addKeyedChangeListener(String key, PropertyChangeListener l);
    void removeKeyedChangeListener(String key, PropertyChangeListener l);
}
