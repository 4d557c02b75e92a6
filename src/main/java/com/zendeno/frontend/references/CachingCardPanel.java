/*
 * Shows one card per heap item in a CardLayout and keeps the components of recently shown items,
 * so that returning to an item reuses its card. showSnapshot files the outgoing component in
 * PanelCache, then either shows the cached card or creates a component, runs the searches on a new
 * thread and adds the card on the event thread. The handle methods send results to whichever
 * component is current. cleanup and retainCurrent set one-shot flags that the next showSnapshot
 * consumes.
 */
package com.zendeno.frontend.references;

import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.TreeNode2;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.settings.views.HeapWalkerReferencesConfig;
import com.zendeno.frontend.ui.DockableView;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class CachingCardPanel<C extends JComponent & ReferenceViewListener,V extends DockableView & ChronoViewHost> extends AbstractReferenceView
{
	/**
	 * Each of the two key lists in PanelCache holds at most this many items; adding one more drops
	 * the oldest key of that list and removes its card.
	 */
	private static final int MAX_CACHED_PANELS = 100;
	private static final String EMPTY_CARD = "empty";

	private V view;
	private PanelCache<C> cache = new PanelCache<>();
	private C currentComponent;
	private HeapItem currentSnapshot;
	/**
	 * One-shot flag: set by retainCurrent, it makes the next showSnapshot build a fresh component
	 * even when the item has a cached one, then it is cleared.
	 */
	private boolean keepCurrent = false;
	private CardLayout cardLayout;
	private JPanel cardPanel;
	/**
	 * Set by cleanup; the next showSnapshot files the outgoing component in the dirty key list
	 * instead of the clean one and clears the flag.
	 */
	private boolean dirty;

	protected abstract C createComponent();

	protected CachingCardPanel(BaseTreeView heapView, V view)
	{
		super(heapView, view);
		this.view = view;
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.setBackground(Color.WHITE);
		JPanel emptyCard = new JPanel();
		emptyCard.setBackground(Color.WHITE);
		cardPanel.add(emptyCard, EMPTY_CARD);
	}

	public void cleanup()
	{
		dirty = true;
	}

	protected void updateView()
	{
		JComponent selected = getCurrentComponent();
		if (selected != null) {
			((ReferenceViewListener) selected).reset();
		}

		// The current component is reset, while every other cached component is closed, i.e.
		// marked to reload when it is shown again.
		for (JComponent component : cache.values()) {
			if (component != selected) {
				((ReferenceViewListener) component).close();
			}
		}
	}

	public JPanel getCardPanel()
	{
		return cardPanel;
	}

	public V getView()
	{
		return view;
	}

	public C getCurrentComponent()
	{
		return currentComponent;
	}

	public HeapItem getCurrentSnapshot()
	{
		return currentSnapshot;
	}

	public void retainCurrent()
	{
		keepCurrent = true;
	}

	private String keyFor(HeapItem item)
	{
		return String.valueOf(item.hashCode());
	}

	public void onStateChanged(boolean visible)
	{
		super.onStateChanged(visible);

		if (currentComponent != null) {
			currentComponent.setEnabledState(visible);
		}
	}

	public void resetSelected()
	{
		super.resetSelected();
		// Cards of all cached components except the current one leave the panel, and the cache
		// starts empty; the current component stays in the panel but is no longer cached.
		dropCachedCards();
		showEmptyCard();
	}

	private void dropCachedCards()
	{
		for (JComponent component : cache.values()) {
			if (component != currentComponent) {
				cardPanel.remove(component);
			}
		}
		cache = new PanelCache<>();
	}

	public void showEmptyCard()
	{
		cardLayout.show(cardPanel, EMPTY_CARD);
	}

	public void showSnapshot(final InstanceDataMessage data)
	{
		if (currentComponent != null) {
			// The outgoing component is saved under its own item before currentSnapshot changes; a
			// cached item that is put again moves to the tail of its list.
			cache.put(currentSnapshot, currentComponent, dirty);
			dirty = false;
		}

		final HeapItem item = data.getFrame();
		currentSnapshot = item;

		currentComponent = cache.get(item);
		// A new component is built on a cache miss or when retainCurrent asked for one.
		if (currentComponent == null || keepCurrent) {
			keepCurrent = false;
			final C component = createComponent();
			Runnable show = new Runnable() {
				public void run()
				{
					final String key = keyFor(item);
					cardPanel.add(component, key);
					showCard(key);
					if (component.getWidth() == 0) {

						// force a layout pass if the new card has not been laid out yet
						cardPanel.invalidate();
						cardPanel.validate();
					}
					getFrontend().setUseEnabled(currentSnapshot != null);
					component.setLoading(true);
				}
			};

			// The thread and the show runnable act on the component created for this call.
			currentComponent = component;
			view.prepareView();
			// The searches run off the event thread; only after they return and clearResults is
			// called is the show runnable posted, so the new card joins the panel after the
			// searches.
			new Thread() {
				public void run()
				{
					if (canShowInstanceRefs()) {
						findInstanceReferences(item);
					}

					if (canShowArrayRefs()) {
						requestPath(item);
					}
					component.clearResults();
					SwingUtilities.invokeLater(show);
				}
			}.start();
		}
		else {
			// Cache hit: the cached card is re-enabled and shown with loading off, directly when
			// already on the event thread, otherwise posted to it.
			currentComponent.setEnabledState(true);
			view.prepareView();
			final Runnable show = new Runnable() {
				public void run()
				{
					String key = keyFor(item);
					showCard(key);
					getFrontend().setUseEnabled(currentSnapshot != null);
					currentComponent.setLoading(false);
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				show.run();
			}
			else {
				SwingUtilities.invokeLater(show);
			}
		}
		// The view's menus and tool bar change on the event thread.
		if (SwingUtilities.isEventDispatchThread()) {
			getFrontend().refreshContent();
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getFrontend().refreshContent();
				}
			});
		}
	}

	private void showCard(String key)
	{
		cardLayout.show(cardPanel, key);
	}

	protected void updateGraph()
	{
		currentComponent.clearResults();
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				currentComponent.setLoading(false);
			}
		});
	}

	/**
	 * The three handlers pass results to currentComponent, so they need showSnapshot to have set
	 * one.
	 */
	protected void handleGcRoots(TreeNode2 result, HeapItem targetInstance)
	{
		currentComponent.showGcRootPath(result, targetInstance);
	}

	protected void handleReferenceResult(HoldingReference reference, HeapItem targetInstance)
	{
		currentComponent.showReference(reference, targetInstance);
	}

	protected void handleReferenceList(List<HoldingReference> references, HeapItem targetInstance)
	{
		currentComponent.showReferences(references, targetInstance);
	}

	public HeapWalkerReferencesConfig getOptions()
	{
		return getFrontend().getView().getHeapWalker().getModel().getSession().getHeapWalkerReferencesView();
	}

	/**
	 * Cache of components keyed by heap item, with clean and dirty keys in separate lists, oldest
	 * first; the map holds the components of both lists.
	 */
	private class PanelCache<C extends JComponent & ReferenceViewListener>
	{
		private List<HeapItem> keys = new ArrayList<>();
		private List<HeapItem> dirtyKeys = new ArrayList<>();
		private Map<HeapItem,C> components = new HashMap<>();

		public void put(HeapItem item, C component, boolean isDirty)
		{
			// Removing the item from both lists first keeps each key in one list only: an item
			// filed clean and later put as dirty moves to the dirty tail.
			keys.remove(item);
			dirtyKeys.remove(item);
			components.put(item, component);
			addAndEvict(item, isDirty ? dirtyKeys : keys);
		}

		private void addAndEvict(HeapItem item, List<HeapItem> tail)
		{
			tail.add(item);
			// Only the list just added to is trimmed: with 100 clean keys, putting a 101st clean
			// item evicts the oldest clean key and its card, whatever the dirty list holds.
			if (tail.size() > MAX_CACHED_PANELS) {
				HeapItem key = tail.remove(0);
				JComponent component = components.remove(key);
				if (component != null) {
					cardPanel.remove(component);
				}
			}
		}

		public C get(HeapItem item)
		{
			return components.get(item);
		}

		public Collection<C> values()
		{
			return components.values();
		}
	}
}
