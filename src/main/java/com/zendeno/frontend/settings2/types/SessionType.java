/*
 * Lists the session kinds, each with a short code, a display text returned by toString, and an
 * icon loaded when the enum is initialised. UNKNOWN has an empty code and uses the shared empty
 * icon instead of loading one. getKey returns the code, and getOptions and allValues both return
 * every entry.
 */
package com.zendeno.frontend.settings2.types;

import com.zendeno.frontend.FrontendApplication;

import com.ui.platform.EnumOptions;

import javax.swing.Icon;

public enum SessionType implements EnumOptions<SessionType>
{
    
    
    // enum entries ------------------------------------------------------------

    UNKNOWN(      "","unknown",       null),
    LOCAL(        "1","Local",        "session_local_16.png"),
    REMOTE(       "2","Remote",       "session_remote_16.png"),
    APPLET(       "3","Applet",       "session_applet_16.png"),
    WEBSTART(     "5","Web Start",    "session_webstart_16.png");


	private String code, description;
	private Icon icon;

	private SessionType (String code, String description, String icon_path)
	{
	    this.code = code;
	    this.description = description;
	    if (icon_path == null)
	    	this.icon = FrontendApplication.EMPTY_ICON;
	    else
		    this.icon = FrontendApplication.loadIcon(icon_path);
	}	

	public Icon getIcon() {
		return this.icon;
	}

	public String getCode() {
		return code;
	}
	
	public SessionType[] allValues() {
		return SessionType.values();
	}

	public String toString() {
		return description;
	}

	public String getKey() {
		return getCode();
	}

	public SessionType[] getOptions() {
		return values();
	}
}
