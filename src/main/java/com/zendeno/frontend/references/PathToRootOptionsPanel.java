/*
 * Modal options dialog for the path to GC root analysis: how many root paths to find, whether to
 * include weak references and whether classes count as roots. getMaxRoots turns the radio buttons
 * into one number: 1 for a single root, the typed count for a limited search and 0 for all roots.
 * Editing the count field selects the limited option.
 */
package com.zendeno.frontend.references;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.table.TitledFormPanel;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.ValidatingPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PathToRootOptionsPanel extends TitledFormPanel
{
	private static final String OPTIONS_KEY = "zendeno.views.heapwalker.references.pathToRootOptions";
	private static final String CALC_DESCRIPTION = "Calculating a single path to a garbage collector root is faster and often sufficient for memory leak detection. ";
	/**
	 * Used only as the preferred height returned to the base form.
	 */
	private static final int NO_LIMIT = -1;
	private static final int PREFERRED_WIDTH = 350;

	private JRadioButton singleRootButton;
	private JRadioButton limitedRootsButton;
	private JRadioButton allRootsButton;
	private ButtonGroup rootGroup;
	private CompactTextArea description;
	private JTextField depthField;
	private JCheckBox useClassesCheck;
	private JCheckBox includeWeakCheck;

	public PathToRootOptionsPanel(SessionWindow frontend)
	{
		super(frontend, "Path To GC Root Options");
		setModal(true);
	}

	public int getMaxRoots()
	{
		if (singleRootButton.isSelected()) {
			return 1;
		}

		if (limitedRootsButton.isSelected()) {
			// The text is parsed as it stands: "5" gives 5, while text that is not an integer,
			// such as "5a" or an empty field, gives 0, the same value as all roots. No range check
			// is made, so "-3" gives -3.
			try {
				return Integer.parseInt(depthField.getText());
			}
			catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public boolean isIncludeClasses()
	{
		return useClassesCheck.isSelected();
	}

	public boolean isIncludeWeakReferences()
	{
		return includeWeakCheck.isSelected();
	}

	protected int getPreferredHeight()
	{
		return NO_LIMIT;
	}

	protected int getPreferredWidth()
	{
		return PREFERRED_WIDTH;
	}

	protected void createComponents()
	{
		super.createComponents();
		description = new CompactTextArea();
		description.setText(CALC_DESCRIPTION);
		// The count starts at 2 while the single root option is selected.
		depthField = new JTextField("2");
		singleRootButton = new JRadioButton("Single root", true);
		limitedRootsButton = new JRadioButton("Up to ", false);
		allRootsButton = new JRadioButton("All roots", false);
		rootGroup = new ButtonGroup();
		rootGroup.add(singleRootButton);
		rootGroup.add(limitedRootsButton);
		rootGroup.add(allRootsButton);
		includeWeakCheck = new JCheckBox("Include weak references", false);
		useClassesCheck = new JCheckBox("Use classes as roots", true);
	}

	protected void bindListeners()
	{
		super.bindListeners();
		// On resize the wrapping description is invalidated so its height is recomputed for the
		// new width.
		addViewListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e)
			{
				description.invalidate();
				revalidateLayout();
			}
		});

		// Any edit of the count selects the limited option. The initial "2" was set before this
		// listener existed, so it leaves single root selected.
		depthField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e)
			{
				limitedRootsButton.setSelected(true);
			}

			public void insertUpdate(DocumentEvent e)
			{
				limitedRootsButton.setSelected(true);
			}

			public void removeUpdate(DocumentEvent e)
			{
				limitedRootsButton.setSelected(true);
			}
		});
	}

	protected JComponent createContent()
	{
		JPanel p = new ValidatingPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		p.add(description, c);
		c.gridy ++;
		// The extra top inset separates groups of options; it is set back to 0 for rows within a
		// group.
		c.insets.top = 10;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		p.add(singleRootButton, c);

		c.insets.top = 0;
		JPanel depthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		depthPanel.add(limitedRootsButton);
		Dimension d = depthField.getPreferredSize();
		// Only the width is forced, to 30 pixels; the height stays the field's own preferred
		// height.
		d.width = 30;
		depthField.setPreferredSize(d);
		depthPanel.add(depthField);
		depthPanel.add(new JLabel("  roots"));

		c.gridy ++;
		p.add(depthPanel, c);

		c.gridy ++;
		p.add(allRootsButton, c);

		c.gridy ++;
		c.insets.top = 10;
		p.add(includeWeakCheck, c);

		c.gridy ++;
		c.insets.top = 0;
		p.add(useClassesCheck, c);

		c.gridy ++;
		// Indents the hint by the width of an empty check box so it lines up under the check box
		// text.
		c.insets.left += new JCheckBox().getPreferredSize().width;
		p.add(new JLabel(" (uncheck only if you have classloader issues)"), c);

		c.gridy ++;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0;

		// A filler that takes all extra space, keeping the rows above at the top left.
		p.add(new JPanel(), c);

		return p;
	}

	protected String getTitle()
	{
		return "Select options for the path to root analysis:";
	}

	protected String getOptionsKey()
	{
		return OPTIONS_KEY;
	}
}
