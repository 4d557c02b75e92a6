/*
 * Wizard page that lets the user pick heap or non-heap memory with a radio group, where each type
 * has its own panel for choosing one specific pool. applyProperties selects the type and optional
 * pool from a Properties set, and addResultParameters writes them into the comparison context's
 * settings. The pool lists arrive through setSelectedPools. Until they do, ticking a pool checkbox
 * asks the user to analyse all snapshots and then schedules that analysis. Only the panel of the
 * selected type is enabled; this is refreshed on activation, on radio clicks and after the
 * analysis.
 */
package com.zendeno.frontend.compare.options;

import com.ui.widgets.MessageDialogs;
import com.ui.widgets.EnumRadioGroup;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.compare.PageValidator;
import com.zendeno.frontend.compare.wizard.SegmentCoordinates;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget.ExportFormat;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 	A wizard page for selecting the type of memory to be compared and for
 * selecting a specific memory pool of the selected memory type.
 */

public class MemoryTypeComparison extends WizardPage
{
	public static final String MEMORY_TYPE_PROPERTY = "memoryType";
	public static final String MEMORY_POOL_PROPERTY = "memoryPool";

	private static final String className = MemoryTypeComparison.class.getName();

	private static final String LOOKUP_MEMORY_TYPE = "memorytype";
	private static final String LOOKUP_MEMORY_POOL = "memorypool";

	private EnumRadioGroup<MemoryArea> memoryTypeSelector;

	/**
	 * Becomes true once setSelectedPools gets a non-null heap list. It decides whether ticking a
	 * pool checkbox first needs the snapshot analysis or just updates the panels.
	 */
	private boolean poolsSelected = false;

	private SpecialPoolPanel heapSelector;
	private SpecialPoolPanel nonHeapSelector;


	public MemoryTypeComparison(TelemetryComparison parent)
	{
		super(parent, className);
		setupPage();
	}

	public void addParameters(List<Descriptor2> parameters)
	{
		parameters.add(new Descriptor2(LOOKUP_MEMORY_TYPE, AbstractGraphExporter.joinWithPipes(MemoryArea.values()), "Type of the memory that should be analyzed. Default is 'heap'."));
		parameters.add(new Descriptor2(LOOKUP_MEMORY_POOL, "If a special memory pool should be analyzed, its name can be specified with this parameter. The default is empty, i.e. no special memory pool."));
	}

	public boolean applyProperties(Properties properties, ExportFormat format)
	{
		String memoryTypeName = properties.getProperty(LOOKUP_MEMORY_TYPE, null);
		MemoryArea memoryType = MemoryArea.fromKey(memoryTypeName);
		// An unrecognised type name makes the whole call fail before any selector is touched, so
		// the pool property is not read at all.
		if (memoryType == null)
		{
			System.err.println("Could not find memory type with name \"" + memoryTypeName + "\"");
			return false;
		}

		// The type must be selected before getActiveSelector runs below, so that the pool goes
		// into the panel of the type just chosen.
		memoryTypeSelector.select(memoryType);

		String memoryPool = properties.getProperty(LOOKUP_MEMORY_POOL, null);
		// An empty pool string is treated like an absent one, and the panel's special-pool state
		// is left unchanged.
		if (memoryPool != null && memoryPool.length() > 0)
		{
			SpecialPoolPanel selector = getActiveSelector();
			selector.setUseSpecialPool(true);
			// The panel's items are replaced by a one-entry list holding only the named pool, so
			// the name can be selected without pool lists from an analysis.
			selector.setItems(Arrays.asList(memoryPool));
			selector.setSelectedValue(memoryPool);
		}

		return true;
	}

	private SpecialPoolPanel getActiveSelector()
	{
		MemoryArea type = memoryTypeSelector.getSelectedValue();
		// Any value other than HEAP, including no selection, maps to the non-heap panel.
		return type == MemoryArea.HEAP ? heapSelector : nonHeapSelector;
	}

	public void addResultParameters(ComparisonContext context)
	{
		MemoryArea type = getMemoryType();
		Map map = context.getSettings();
		map.put(MEMORY_TYPE_PROPERTY, new SettingsMap("Memory type", type));

		SpecialPoolPanel selector = getActiveSelector();
		// The pool entry is written only when the active type's checkbox is on; the other panel's
		// state is ignored.
		if (selector.isUseSpecialPool())
			map.put(MEMORY_POOL_PROPERTY, new SettingsMap("Memory pool", selector.getSelectedValue()));
	}

	public MemoryArea getMemoryType()
	{
		return memoryTypeSelector.getSelectedValue();
	}

	public void setSelectedPools(LinkedList<String> heapPools, LinkedList<String> nonHeapPools)
	{
		// A null heap list resets both panels whatever nonHeapPools holds; otherwise both lists
		// are installed together and the flag is set.
		if (heapPools == null)
		{
			heapSelector.resetItems();
			nonHeapSelector.resetItems();
			poolsSelected = false;
		}
		else
		{
			heapSelector.setItems(heapPools);
			nonHeapSelector.setItems(nonHeapPools);
			poolsSelected = true;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		if (heapSelector.isCheckSource(source) || nonHeapSelector.isCheckSource(source))
		{
			if (!poolsSelected)
			{
				int choice = FrontendApplication.askOption2(this, "All snapshots have to be analyzed in order to determine the suitable memory pools.\n\nDo you wish to proceed?",
						MessageDialogs.OPTIONS, 3);
				// Any answer other than the first option unticks both checkboxes and abandons the
				// toggle.
				if (choice != 0)
				{
					heapSelector.setUseSpecialPool(false);
					nonHeapSelector.setUseSpecialPool(false);
					return;
				}

				// Proceeding schedules the analysis; the panels' enabled state is refreshed in its
				// post action instead of here.
				analyzeMissingSnapshots();
			}
			else
			{
				heapSelector.updateEnabled();
				nonHeapSelector.updateEnabled();
			}
		}
		else if (memoryTypeSelector.containsButton(source))
		{
			updateEnabledState();
		}
		else
		{
			super.actionPerformed(event);
		}
	}

	/**
	 * Builds a task with one step that runs the comparison's analysis and a post action that
	 * re-applies enabled states. A ProfileException is shown as an error, and the step still
	 * returns true.
	 */
	private void analyzeMissingSnapshots()
	{
		AnalysisTask task = createAnalysisTask();
		task.addStep(new SegmentCoordinates()
		{
			@Override
			public boolean analyze(AnalysisTask task)
			{
				try
				{
					MemoryTypeComparison.this.getComparison().analyze();
				}
				catch (ProfileException e)
				{
					showError("Error analyzing snapshots: " + e.getMessage());
				}

				return true;
			}
		});

		task.addPostAction(new Runnable()
		{
			public void run()
			{
				updateEnabledState();
			}
		});
	}

	@Override
	protected PageValidator createValidator()
	{
		return new PageValidator(getName())
		{
			@Override
			public boolean validate(AnalysisTask task)
			{
				// The && short-circuits, so when the heap check fails, only its message is shown
				// and the non-heap panel is not checked.
				return checkSelector(MemoryArea.HEAP, heapSelector) && checkSelector(MemoryArea.NONHEAP, nonHeapSelector);
			}

			private boolean checkSelector(MemoryArea type, SpecialPoolPanel selector)
			{
				// A panel is checked only when its type is the selected radio value, so an invalid
				// pool on the unselected side never blocks the page.
				if (memoryTypeSelector.isValueSelected(type) && !selector.isSelectionValid())
				{
					showError("Please select a memory pool.");
					focusComponent(selector.getComboBox());
					return false;
				}

				return true;
			}
		};
	}

	@Override
	public String getTitle()
	{
		return "Memory type";
	}

	@Override
	protected String getDescription()
	{
		return "Choose the compared memory type";
	}

	@Override
	protected void init()
	{
		super.init();

		memoryTypeSelector = new EnumRadioGroup<MemoryArea>(MemoryArea.values());

		heapSelector = new SpecialPoolPanel();
		nonHeapSelector = new SpecialPoolPanel();
	}

	@Override
	protected void onActivated()
	{
		super.onActivated();
		// Re-applied on every activation so the panels match the radio choice made before leaving
		// the page.
		updateEnabledState();
	}

	@Override
	protected void addListeners()
	{
		super.addListeners();
		memoryTypeSelector.addActionListenerToAll(this);

		heapSelector.addToggleListener(this);
		nonHeapSelector.addToggleListener(this);
	}

	@Override
	protected void layoutComponents(GridBagConstraints constraints)
	{
		addParagraph("For 1.5+ JVMs, ZendeNo records various memory pools"
					+ " including non-heap memory. Only memory pools that exist"
					+ " in all snapshots are shown.\n\n"
					+ "Please select what kind of memory should be compared:\n",
					constraints);

		addSelectorRow(constraints, MemoryArea.HEAP, heapSelector);
		addSelectorRow(constraints, MemoryArea.NONHEAP, nonHeapSelector);
	}

	/**
	 * Adds the radio button, then the panel on the next row, indented and with no top inset. It
	 * then restores the insets and advances gridy. For example, a left inset L becomes L+INDENT
	 * for the panel and then L again, and the top inset goes 0 then 5, so the next row starts
	 * below with normal spacing.
	 */
	private void addSelectorRow(GridBagConstraints constraints, MemoryArea type, SpecialPoolPanel selector)
	{
		constraints.fill = GridBagConstraints.NONE;
		add(memoryTypeSelector.getButton(type), constraints);

		constraints.gridy++;
		constraints.insets.left += INDENT;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.top = 0;
		add(selector, constraints);

		constraints.insets.top = 5;
		constraints.insets.left -= INDENT;
		constraints.gridy++;
	}

	private void updateEnabledState()
	{
		heapSelector.setEnabled(memoryTypeSelector.isValueSelected(MemoryArea.HEAP));
		nonHeapSelector.setEnabled(memoryTypeSelector.isValueSelected(MemoryArea.NONHEAP));
	}

	/**
	 * True only when the checkbox of the currently selected type's panel is on.
	 */
	public boolean hasPoolSelection()
	{
		return getActiveSelector().isUseSpecialPool();
	}
}
