/*
 * Lets callers fetch a view's scale choice as a ChoiceMarker without knowing the concrete
 * configuration class.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.ChoiceMarker;

public interface ReferenceSelection {
    public ChoiceMarker getScale();
}
