/*
 * Shows the class name, shallow and retained size, and allocation time of one heap item in a small
 * white panel. The constructor creates the labels before laying them out. setObjectInfo fills the
 * labels from an InstanceDataMessage's frame, formatting the address and time through the shared
 * BaseTreeView, and clear empties them. exportHtml writes the current label texts as an HTML
 * table, so the export reflects whatever was last shown.
 */
package com.zendeno.frontend.allocations.view;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.ui.widgets.StyledTextSplitter;
import com.ui.widgets.TooltipLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ObjectInfoPanel extends JPanel
{
    //~ Static Fields/Initializers -----------------------------------------------------------------

    private static final String SHALLOW_SIZE_TIP =
        "The size of the object in memory, this does not include referenced objects and arrays";
    private static final String RETAINED_SIZE_TIP =
        "<html>The size of the object and all objects that are exclusively referenced by this object.<br>" +
        "If this object were garbage collected, you would save this amount of memory.</html>";
    private static final String ALLOCATION_TIP =
        "<html>The allocation time is only available for recorded objects.<br>" +
        "You have to enable allocation time recording on the \"Features\" tab of the <br>" +
        "profiling settings in order to see allocation times.</html>";

    //~ Instance fields ----------------------------------------------------------------------------

    private BaseTreeView   model;
    private StyledLabel    classNameLabel;
    private JLabel         shallowLabel;
    private JLabel         retainedLabel;
    private JLabel         allocationLabel;

    //~ Constructors -------------------------------------------------------------------------------

    public ObjectInfoPanel(BaseTreeView model)
    {
        this.model = model;
        // The labels must exist before layoutComponents adds them.
        createLabels();
        layoutComponents();
    }

    //~ Methods ------------------------------------------------------------------------------------

    public void clear()
    {
        classNameLabel.setText("");
        shallowLabel.setText("");
        retainedLabel.setText("");
        allocationLabel.setText("");
    }

    public void setObjectInfo(InstanceDataMessage msg)
    {
        // A null frame leaves the class name unchanged and resets the size labels.
        HeapItem frame = msg.getFrame();

        updateClassName(frame);
        updateSizeLabels(frame);
    }

    private void updateClassName(HeapItem frame)
    {
        if (frame != null) {
            StringBuilder name = new StringBuilder();
            if (frame instanceof ClassDump) {
                // Class dumps are shown as "class " plus the described class's display name; other
                // items use their display name, resolved through the class lookup.
                ClassInfo clazz = frame.getClassDescriptor();
                name.append("class ");
                name.append(clazz.getDisplayClassName());
            } else {
                name.append(frame.getDisplayName(model.getView().getHeapWalker().getSectionPanel().getClassLookup()));
            }
            name.append(" {");
            name.append(model.formatAddress(frame));
            // This is StyledLabelBuilder markup: the braces make the formatted address a styled
            // range after the name, with a (128,128,128) gray foreground.
            name.append(":f:(128,128,128)}");

            if (frame.isString()) {
                String value = model.getView().getHeapWalker().resolveName(frame);
                name.append(" [");
                // The value is escaped so that characters in the string value are not read as
                // style markup.
                name.append(StyledTextSplitter.escape(value));
                name.append(']');
            }
            // Old style ranges are removed before the new styled text is applied.
            classNameLabel.clearStyleRanges();
            StyledLabelBuilder.setStyledText(classNameLabel, name.toString());
        }
    }

    private void updateSizeLabels(HeapItem frame)
    {
        if (frame != null) {
            retainedLabel.setText(HeapWalkerView.formatSize(frame.getRetainedSize()));
            shallowLabel.setText(HeapWalkerView.formatSize(frame.getShallowSize()));
            allocationLabel.setText(model.formatDuration(frame.getDepth()));
        } else {
            // A null frame shows formatted zero sizes and an empty allocation time.
            retainedLabel.setText(HeapWalkerView.formatSize(0L));
            shallowLabel.setText(HeapWalkerView.formatSize(0L));
            allocationLabel.setText("");
        }
    }

    public void exportHtml(PrintWriter writer, File exportDir)
    {
        // Rows follow the on-screen order, and each label's current text is written, so an empty
        // label exports an empty row.
        writer.print("<table border=\"0\">\n");
        AbstractGraphExporter.writeInfoRow(writer, new ToolItem("Class name",
                                                                classNameLabel.getText()), exportDir);
        AbstractGraphExporter.writeInfoRow(writer, new ToolItem("Shallow size",
                                                                shallowLabel.getText()), exportDir);
        AbstractGraphExporter.writeInfoRow(writer, new ToolItem("Retained size",
                                                                retainedLabel.getText()), exportDir);
        AbstractGraphExporter.writeInfoRow(writer, new ToolItem("Allocation time",
                                                                allocationLabel.getText()), exportDir);
        writer.print("</table>");
        writer.print("<br />");
    }

    private void createLabels()
    {
        classNameLabel = new StyledLabel();
        shallowLabel = new JLabel();
        retainedLabel = new JLabel();
        allocationLabel = new JLabel();
    }

    private void layoutComponents()
    {
        // There are three columns (captions, a growing value column and a trailing one) separated
        // by an unrelated gap, and each of the three rows is vertically centered.
        setLayout(new MigLayout("insets 3, gapy 2", "[]unrel[grow][]",
                                "[align center][align center][align center]"));
        setBackground(Color.WHITE);
        add(createTitleLabel("Class name:"));
        add(classNameLabel, "growx, wrap");

        add(createTitleLabel("Size:"));
        // "split" puts the shallow value, its caption and tooltip, the ≤ sign, and the retained
        // value, caption and tooltip into one cell; gapright 0 and gapleft 0 keep each number
        // flush with its unit word.
        add(shallowLabel, "split, gapright 0");
        add(createTitleLabel(" shallow"), "gapleft 0");
        add(new TooltipLabel(SHALLOW_SIZE_TIP));

        // The sign makes the row read as "shallow ≤ retained".
        add(new JLabel("\u2264"));
        add(retainedLabel, "gapright 0");
        add(createTitleLabel(" retained"), "gapleft 0");
        add(new TooltipLabel(RETAINED_SIZE_TIP));

        // "newline" starts the third row, where the allocation label and its tooltip share a split
        // cell.
        add(createTitleLabel("Allocation time:"), "newline");
        add(allocationLabel, "split");
        add(new TooltipLabel(ALLOCATION_TIP));
    }

    private Component createTitleLabel(String text)
    {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }
}
