/*
 * Builds a request for chosen instances, or for all instances of one class, and hands it with an
 * InstanceDescription to the tree view's useResult. Before the action fires, callers set either
 * instance ids (setInstance or setInstances) or a class (setSelectedPath), plus the three name
 * parts.
 */
package com.zendeno.frontend.view.actions;

import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.comm.message.FilterRequest;
import com.zendeno.core.comm.message.FlagRequest;
import com.zendeno.core.comm.message.Message;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.view.descriptions.InstanceDescription;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;

public class ShowInstancesAction extends ControllerAction
{
	private Collection<Long> instances;
	private String[] names;
	private ClassInfo selectedPath;

	public ShowInstancesAction(BaseTreeView controller)
	{
		super(controller);
	}

	public void setInstance(Long instance)
	{
		setInstances(Collections.singletonList(instance));
	}

	/**
	 * Clearing the class here makes the instance ids count. setSelectedPath does not clear the
	 * ids, so a class set afterwards takes precedence in actionPerformed.
	 */
	public void setInstances(Collection<Long> instances)
	{
		selectedPath = null;
		this.instances = instances;
	}

	public void setNames(String[] names)
	{
		this.names = names;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (instances == null || instances.size() == 0)
		{
			if (selectedPath == null)
			{
				return; // neither instances nor a class selected
			}
		}

		super.actionPerformed(e);

		BaseTreeView controller = getController();
		Message message;
		// When a class is set, the filter covers every instance of that class id, whatever ids are
		// also held.
		if (selectedPath == null)
		{
			message = new FlagRequest(controller.getSnapshotId(), instances, false, false);
		} else
		{
			message = new FilterRequest(0, Collections.singletonList(new ClassHeapStats(ObjectKind.INSTANCE_OF_CLASS,
					selectedPath.getClassId())), true);
		}
		// names must hold at least three entries, since InstanceDescription reads indexes 0 to 2
		// when laid out or written.
		controller.useResult(message,
				new InstanceDescription(names, controller.getView().getHeapWalkerView()));
	}

	public void setSelectedPath(ClassInfo selectedPath)
	{
		this.selectedPath = selectedPath;
	}
}
