/*
 * Builds the graph view's menu from its owner: the panel's selection action, then the graph
 * exporter, then the help action, split by separators and all at medium priority.
 */
package com.zendeno.frontend.lockgraph;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.ui.InitializableMenu;

public class MonitorToolbar extends InitializableMenu {
	protected MonitorGraphView owner;

	public MonitorToolbar(MonitorGraphView owner) {
		super();
		this.owner = owner;
		// initialize runs last, so buildMenu can read the owner already stored.
		initialize();
	}

	@Override
	protected void buildMenu(MenuBuilder menuBuilder) {
		menuBuilder.createItemLast(owner.getOwnerPanel().getToolbar(), MenuBuilder.PRIORITY_MEDIUM);
		menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

		menuBuilder.createItemLast(owner.getExporter(), MenuBuilder.PRIORITY_MEDIUM);

		menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(owner.getOwnerPanel().getModel().getHelpContentsAction(), MenuBuilder.PRIORITY_MEDIUM);

	}
}
