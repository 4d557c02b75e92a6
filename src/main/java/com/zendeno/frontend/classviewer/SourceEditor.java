/*
 * A read-only Jide code editor configured with the Java language spec for showing source lines.
 */
package com.zendeno.frontend.classviewer;

import com.jidesoft.editor.CodeEditor;
import com.jidesoft.editor.language.LanguageSpec;
import com.jidesoft.editor.language.LanguageSpecManager;

public class SourceEditor extends CodeEditor
{
	public SourceEditor()
	{
		LanguageSpecManager manager = LanguageSpecManager.getInstance();
		LanguageSpec       spec    = manager.getLanguageSpec("Java");
		spec.configureCodeEditor(this);

		setEditable(false);
	}

	public void setLines(String[] lines)
	{
		StringBuffer buffer = new StringBuffer();
		for (String line : lines)
		{
			// Every line, the last included, gets a trailing newline; an empty array gives empty
			// text.
			buffer.append(line).append('\n');
		}
		setText(buffer.toString());
	}

	public void clear()
	{
		setText("");
	}
}
