/*
 * Shows the newest sample of one series as label text, formatted by a line graph, and rewrites it
 * on the event thread whenever the series' model reports a data change.
 */
package com.zendeno.frontend.chart;

import com.zendeno.core.timeline.DataEvent;
import com.zendeno.core.timeline.DataListener;
import com.zendeno.core.timeline.SampleBuffer;
import com.zendeno.core.timeline.Series;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.JLabel;

/** GUI object that displays the latest value of a series. */
public class SeriesLabel extends JLabel implements DataListener
{
    private Series source;
    private LineGraph<?> formatter;

    public SeriesLabel(Series source, LineGraph<?> formatter)
    {
        this.source = source;
        this.formatter = formatter;
        // The text is set once before listening, so the label is filled from the start.
        updateText();
        source.getModel().addListener(this);
    }

    @Override
    public void onDataChanged(DataEvent evt)
    {
        FrontendApplication.runOnEventThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateText();
            }
        });
    }

    private void updateText()
    {
        SampleBuffer.Storage buffer = source.getBuffer();

        int size = buffer.getSize();
        // An empty buffer blanks the label; otherwise the last stored value is formatted.
        if(size == 0)
        {
            setText("");
            return;
        }

        int value = buffer.getValues()[size - 1];
        String text = formatter.formatSample(value);

        setText(text);
    }
}
