package com.welneria.obf.editor;

/**
 * This is a string option item that differs only in reporting the type name Password.
 */
public class PasswordEntry extends StringOptionItem {
	public PasswordEntry(String name, String value)
	{
		super(name, value);
	}
	
    public String getTypeName() { return "Password"; }
}
