/*
 * Adds a logarithmic-values flag, on by default, to the chart settings for a caller-named element.
 * saveExtra and loadExtra write and read the flag under the logarithmicValues tag of the element
 * they receive.
 */
package com.zendeno.frontend.settings.views;

import org.jdom.Element;

public class LogarithmicGraphConfig extends ChartViewSettings {
    private static final String LOGARITHMIC_VALUES_TAG = "logarithmicValues";
    private boolean logarithmicValues = true;

    public LogarithmicGraphConfig(String elementName) {
        super(elementName);
    }

    public boolean isLogarithmicValues() {
        return this.logarithmicValues;
    }

    public void setLogarithmicValues(boolean logarithmicValues) {
        this.logarithmicValues = logarithmicValues;
    }

    @Override
    public void saveExtra(Element el) {
        writeBoolean(el,LOGARITHMIC_VALUES_TAG,this.logarithmicValues);
    }

    @Override
    public void loadExtra(Element el) {
        // Reads the flag back under the same tag that saveExtra wrote.
        this.logarithmicValues = readBoolean(el,LOGARITHMIC_VALUES_TAG,this.logarithmicValues);
    }
}
