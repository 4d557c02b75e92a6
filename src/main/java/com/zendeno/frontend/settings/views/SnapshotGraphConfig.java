/*
 * Adds a snapshot marker shape, CIRCLE by default, to the chart settings for a caller-named
 * element. It turns scale-to-fit on in the constructor. saveExtra and loadExtra write and read the
 * marker under the snapshotSymbol tag.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.MarkerShape;

import org.jdom.Element;

public class SnapshotGraphConfig extends ChartViewSettings {
    private static final String SNAPSHOT_SYMBOL_TAG = "snapshotSymbol";
    private MarkerShape snapshotSymbol = MarkerShape.CIRCLE;

    public SnapshotGraphConfig(String elementName) {
        super(elementName);
        this.setScaleToFit(true);
    }

    public MarkerShape getSnapshotSymbol() {
        return this.snapshotSymbol;
    }

    public void setSnapshotSymbol(MarkerShape snapshotSymbol) {
        this.snapshotSymbol = snapshotSymbol;
    }

    @Override
    protected boolean hidesTimeGridlines() {
        return true;
    }

    @Override
    protected void saveExtra(Element el) {
        writeEnum(el,SNAPSHOT_SYMBOL_TAG,this.snapshotSymbol);
    }

    @Override
    protected void loadExtra(Element el) {
        this.snapshotSymbol = readEnum(el,SNAPSHOT_SYMBOL_TAG,this.snapshotSymbol);
    }
}
