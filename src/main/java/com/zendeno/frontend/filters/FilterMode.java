/*
 * Enumerates the two filter modes, each carrying a display label returned by toString, a key
 * string, and two icons loaded once through FrontendApplication.loadIcon when the enum is
 * initialised.
 */
package com.zendeno.frontend.filters;

import com.zendeno.frontend.FrontendApplication;
import com.ui.platform.EnumOptions;

import javax.swing.Icon;

public enum FilterMode implements EnumOptions<FilterMode> {
	INCLUSIVE("Included", "inclusive", "filter_inclusive_16.png", "package_inclusive_16.png"), EXCLUSIVE("Excluded",
			"exclusive", "filter_exclusive_16.png", "package_exclusive_16.png");

	private String label;
	private String key;
	private Icon filterIcon;
	private Icon packageIcon;

	FilterMode(String label, String key, String filterIconLiteral, String packageIconLiteral) {
		this.label = label;
		this.key = key;
		this.filterIcon = FrontendApplication.loadIcon(filterIconLiteral);
		this.packageIcon = FrontendApplication.loadIcon(packageIconLiteral);
	}

	public Icon getFilterIcon() {
		return this.filterIcon;
	}

	public Icon getPackageIcon() {
		return this.packageIcon;
	}

	@Override
	public String toString() {
		return this.label;
	}

	public String getKey() {
		return this.key;
	}

	/**
	 * Both getAll and getOptions return values(), a fresh array of both constants in declaration
	 * order on each call.
	 */
	public FilterMode[] getAll() {
		return values();
	}

	public FilterMode[] getOptions() {
		return values();
	}
}
