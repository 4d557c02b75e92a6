/*
 * Hot spot table model for ComparisonEntry rows that uses each entry's description as the name,
 * its primary delta as self and its secondary delta as total. Before the base filtering runs, it
 * rewrites every description. The signature is added when the settings ask for it or when another
 * row has the same class and method name.
 */
package com.zendeno.frontend.hotspot;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.comparisons.values.ComparisonEntry;
import com.zendeno.frontend.comparisons.values.ValueDelta;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Hot spot table model whose rows are {@link ComparisonEntry} objects.
 */
public abstract class MethodHotSpotTableModel extends AbstractHotSpotTableModel
{
	private HotSpotView hotSpotView;
	
	protected MethodHotSpotTableModel(HotSpotView dataView) {
		super(dataView);
		this.hotSpotView = dataView;
	}
	
	protected String getNameColumnTitle() {
		return "Hot spot";
	}
	
	protected String getRowName(Object row) {
		return ((ComparisonEntry) row).getDescription();
	}
	
	protected ValueDelta getSelfData(Object row) {
		return ((ComparisonEntry) row).getPrimaryDelta();		
	}
	
	protected ValueDelta getTotalData(Object row) {
		return ((ComparisonEntry) row).getSecondaryDelta();
	}
	
	protected ArrayList<?> filterRows(ArrayList<?> combinedList) {
		boolean showSignature = hotSpotView.getCurrentItem().isAlwaysShowSignature();
		GroupingMode aggregation = hotSpotView.getDataView().getAggregation();
		
		// Descriptions are updated first because the base filterRows filters rows by these names.
		// Every entry passed in is updated and checked, including entries that are filtered out
		// afterwards.
		for (ComparisonEntry entry : (ArrayList<ComparisonEntry>) combinedList) {
			entry.updateDescription(showSignature || hasSameNamedMethod(entry, combinedList), true, aggregation);
		}
		
		return super.filterRows(combinedList);
	}
	
	private boolean hasSameNamedMethod(ComparisonEntry entry, ArrayList<?> combinedList) {
		MethodInfo2 methodInfo = entry.getComparison().findMethod(entry.getNode());
		// Entries without method info or an owning class never count as sharing a name, and other
		// entries without them are skipped. Each call scans the whole list.
		if (methodInfo == null)
			return false;
		
		ClassInfo owningClass = methodInfo.getOwningClass();
		if (owningClass == null)
			return false;
		
		for (Iterator<?> it = combinedList.iterator(); it.hasNext();) {
			ComparisonEntry otherEntry = (ComparisonEntry) it.next();
			if (entry == otherEntry)
				continue;
			
			MethodInfo2 otherMethodInfo = otherEntry.getComparison().findMethod(otherEntry.getNode());
			if (otherMethodInfo == null)
				continue;
			
			ClassInfo otherOwningClass = otherMethodInfo.getOwningClass();
			if (otherOwningClass == null)
				continue;
			
			// A match needs equal class names and equal method names; the entry itself is skipped
			// by identity.
			if (otherOwningClass.getClassName().equals(owningClass.getClassName())) {
				if (otherMethodInfo.getMethodName().equals(methodInfo.getMethodName()))
					return true;
			}
		}
		
		return false;
	}
}
