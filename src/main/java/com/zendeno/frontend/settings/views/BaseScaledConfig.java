/*
 * Fixes ScaledConfig's scale type to SizeUnit for the size-based views that extend it.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.SizeUnit;

public abstract class BaseScaledConfig extends ScaledConfig<SizeUnit> {
}
