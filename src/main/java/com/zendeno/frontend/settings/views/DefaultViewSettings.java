/*
 * A SettingsBase subclass with no fields, methods or overrides of its own.
 */
package com.zendeno.frontend.settings.views;

public class DefaultViewSettings extends SettingsBase
{
}
