/*
 * Event object that carries an EdgeStyle value, with the component that produced it as the source.
 */
package com.zendeno.frontend.ui;

import com.zendeno.core.heapdump.EdgeStyle;

import java.util.EventObject;

import javax.swing.JComponent;

public class ValueEvent extends EventObject
{
    private EdgeStyle value;

    public ValueEvent(JComponent source, EdgeStyle value)
    {
        super(source);
        this.value = value;
    }

    public EdgeStyle getValue()
    {
        return value;
    }

}
