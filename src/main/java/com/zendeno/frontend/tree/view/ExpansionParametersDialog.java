/*
 * Shows a small dialog in which the user picks how many tree levels to expand, read back through
 * getExpansionDepth. create finds the window that holds the tree panel and picks the matching
 * constructor. Both constructors store the panel and then build the dialog. The spinner is made in
 * createButtons and placed later by createDepthPanel, so the content depends on createButtons
 * having run first.
 */
package com.zendeno.frontend.tree.view;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.LafUtils;
import com.ui.widgets.ThemedDialog;

import java.awt.Window;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ExpansionParametersDialog extends ButtonDialog
{
    private BaseTreePanel treeNode;
    private JSpinner depthSpinner;

    private static final int DEFAULT_DEPTH = 20;

    public static ExpansionParametersDialog create(BaseTreePanel treeNode)
    {
        // Any owner that is not a BaseFrame is cast to ThemedDialog, so the panel must sit inside
        // one of those two window types.
        Window owner = (Window)SwingUtilities.getAncestorOfClass(Window.class, treeNode);
        if (owner instanceof BaseFrame)
            return new ExpansionParametersDialog((BaseFrame)owner, treeNode);
        else
            return new ExpansionParametersDialog((ThemedDialog)owner, treeNode);
    }

    protected ExpansionParametersDialog(ThemedDialog owner, BaseTreePanel treeNode)
    {
        super(owner);
        setTreeNode(treeNode);
    }

    protected ExpansionParametersDialog(BaseFrame owner, BaseTreePanel treeNode)
    {
        super(owner);
        setTreeNode(treeNode);
    }

    private void setTreeNode(BaseTreePanel treeNode)
    {
        // Stored before initDialog so that overrides called during setup find it already set.
        this.treeNode = treeNode;
        initDialog();
    }

    public int getExpansionDepth()
    {
        // Reads the current spinner value, which with the model from createDepthSpinner lies
        // between 1 and 9999.
        return ((Integer)depthSpinner.getValue()).intValue();
    }

    protected BaseTreePanel getTreeNode()
    {
        return treeNode;
    }

    @Override
    protected String getHelpKey()
    {
        return treeNode.getViewId();
    }

    @Override
    protected String getDialogTitle()
    {
        return "Expansion Parameters";
    }

    @Override
    protected void createButtons()
    {
        super.createButtons();

        // 4 text columns, steps of 10, values from 1 to 9999, starting at 20: one click up from
        // the default gives 30.
        depthSpinner = createDepthSpinner(4, 10, 9999, DEFAULT_DEPTH);
    }

    @Override
    protected JPanel createContent()
    {
        JPanel out = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]"));
        out.add(createDepthPanel(), "wmin 250");
        return out;
    }

    private JPanel createDepthPanel()
    {
        JPanel out = LafUtils.createTitledPanel("Expansion Depth");
        out.setLayout(new MigLayout("insets 0", "[][]", "[]"));

        out.add(new JLabel("Expand levels:"));
        // depthSpinner must already exist here, since it is built in createButtons rather than in
        // this method.
        out.add(depthSpinner, "wrap");

        return out;
    }

    protected JSpinner createDepthSpinner(int columns, int stepSize, int max, int initialDepth)
    {
        SpinnerNumberModel model = new SpinnerNumberModel();
        model.setMinimum(Integer.valueOf(1));
        model.setMaximum(Integer.valueOf(max));
        model.setStepSize(Integer.valueOf(stepSize));
        model.setValue(Integer.valueOf(initialDepth));
        JSpinner out = new JSpinner(model);
        JFormattedTextField textField = ((JSpinner.DefaultEditor)out.getEditor()).getTextField();
        textField.setColumns(columns);
        return out;
    }

    @Override
    protected int getBaseWidth()
    {
        return -1;
    }

    @Override
    protected int getBaseHeight()
    {
        return -1;
    }
}
