/*
 * Empty marker interface; SizeUnit and TimeUnit implement it alongside EnumOptions.
 */
package com.zendeno.frontend.choices;

public interface ChoiceMarker {
}
