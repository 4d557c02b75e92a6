/*
 * Adds a graph style, AREA unless set otherwise, to the chart settings for the element name given
 * to the constructor. saveExtra and loadExtra write and read it under the graphType tag of the
 * element they receive.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.GraphStyle;

import org.jdom.Element;

public final class GraphTypeConfig extends ChartViewSettings {
    private static final String GRAPH_TYPE_TAG = "graphType";
    private GraphStyle graphType = GraphStyle.AREA;

    public GraphTypeConfig(String elementName) {
        super(elementName);
    }

    public GraphStyle getGraphType() {
        return this.graphType;
    }

    public void setGraphType(GraphStyle graphType) {
        this.graphType = graphType;
    }

    @Override
    public void saveExtra(Element el) {
        writeEnum(el,GRAPH_TYPE_TAG,this.graphType);
    }

    @Override
    public void loadExtra(Element el) {
        this.graphType = readEnum(el,GRAPH_TYPE_TAG,this.graphType);
    }
}
