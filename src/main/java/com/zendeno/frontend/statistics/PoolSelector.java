/*
 * Labelled combo box whose entries come from a PoolModel that each subclass supplies. refresh
 * empties the model, restores its default entries, selects the first and notifies the subclass
 * once, and populate adds the further entries. Each fetched row also sets the shared renderer's
 * end-of-group flag, and entries are deduplicated by telemetry identity.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.core.charts.TelemetryBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class PoolSelector extends JPanel implements ActionListener
{
	private JComboBox combo = new JComboBox();
	private PoolModel model;
	private PoolCellRenderer renderer;
	/**
	 * True only inside refresh; actionPerformed ignores combo events while it is set, so a refresh
	 * notifies onSelectionChanged once, through its own call.
	 */
	private boolean updating;

	public PoolSelector()
	{
		// The renderer is assigned before the model because getElementAt writes to it. createModel
		// and getLabel run in this constructor, before subclass constructors assign their fields,
		// so a model must not read those fields when it is created.
		combo.setRenderer(renderer = new PoolCellRenderer());
		combo.setModel(model = createModel());
		setLayout(new MigLayout("insets 3", "[][fill, grow]", "[]"));
		add(new JLabel(getLabel()));
		add(combo);
		combo.addActionListener(this);
	}

	protected abstract String getLabel();

	protected abstract PoolModel createModel();

	protected abstract void onSelectionChanged();

	public void actionPerformed(ActionEvent e)
	{
		if (!updating)
		{
			onSelectionChanged();
		}
	}

	public void populate()
	{
		model.loadEntries();
	}

	public void refresh()
	{
		updating = true;
		try
		{
			model.reset();
			onSelectionChanged();
		}
		finally
		{
			updating = false;
		}
	}

	public TelemetryBase getSelectedValue()
	{
		Object selectedItem = model.getSelectedItem();
		// Stays null until something has been selected, for example by the first refresh.
		if (selectedItem == null)
		{
			return null;
		}
		PoolEntry entry = (PoolEntry) selectedItem;
		return entry.value;
	}

	public static class PoolEntry
	{
		private TelemetryBase value;
		private String label;
		private boolean total;

		protected PoolEntry(TelemetryBase value, String label, boolean total)
		{
			this.value = value;
			this.label = label;
			this.total = total;
		}

		public TelemetryBase getValue()
		{
			return value;
		}

		public String getLabel()
		{
			return label;
		}

		public boolean isTotal()
		{
			return total;
		}

		@Override
		public boolean equals(Object obj)
		{
			// Equality compares only the telemetry reference, so two entries with the same
			// telemetry but different labels are equal.
			return (obj instanceof PoolEntry) && ((PoolEntry) obj).value == value;
		}

		@Override
		public String toString()
		{
			return label;
		}
	}

	protected abstract class PoolModel extends AbstractListModel implements ComboBoxModel
	{
		private List<PoolEntry> entries = new ArrayList<PoolEntry>();
		private Object selected;

		public int getSize()
		{
			return entries.size();
		}

		protected abstract void loadEntries();

		protected abstract void addDefaultEntries();

		protected List<PoolEntry> getEntries()
		{
			return entries;
		}

		public Object getElementAt(int index)
		{
			// Sets the shared renderer's flag as a side effect, which relies on each row being
			// fetched right before it is rendered.
			renderer.setIndented(isLast(index));
			return entries.get(index);
		}

		public void setSelectedItem(Object obj)
		{
			selected = obj;
		}

		public Object getSelectedItem()
		{
			return selected;
		}

		protected boolean isLast(int index)
		{
			return (index == entries.size() - 1);
		}

		protected boolean addEntry(TelemetryBase value, String label, int index)
		{
			// A telemetry object that is already listed is rejected with false and no event, and
			// callers use this result to keep their own counts.
			for (PoolEntry entry : entries)
			{
				if (entry.value == value)
				{
					return false;
				}
			}
			entries.add(index, new PoolEntry(value, label, false));
			fireIntervalAdded(this, index, index);
			return true;
		}

		public void reset()
		{
			int size = entries.size();
			if (size > 0)
			{
				entries.clear();
				fireIntervalRemoved(this, 0, size - 1);
			}
			addDefaultEntries();
			// addDefaultEntries must add at least one entry, or get(0) throws
			// IndexOutOfBoundsException.
			selected = entries.get(0);
		}
	}
}
