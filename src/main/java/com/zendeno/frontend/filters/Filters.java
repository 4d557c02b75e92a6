/*
 * Concrete FilterList with no behaviour of its own beyond the filters tag constant.
 */
package com.zendeno.frontend.filters;

public class Filters extends FilterList {

	public static final String FILTERS_TAG = "filters";
}
