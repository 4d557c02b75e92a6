/*
 * Drives reference lookups for a heap snapshot view. A selection enables and labels a set of
 * actions, and the find methods send requests through the session controller, then block the
 * calling thread on a lock. dataAvailable receives each reply, hands the results to the subclass
 * hooks and wakes the waiter. objectsLock pairs with the per-item data requests kept in
 * pendingRequests, pathLock with the single reference-list request held in pathTarget, and
 * rootsLock with the GC root search held in gcRootsTarget. onStateChanged wakes all three waiters
 * when the view is disabled.
 */
package com.zendeno.frontend.references;

import com.ui.widgets.ProgressDialog2;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.messages.DescriptorResponse;
import com.zendeno.core.comm.messages.ListWrapperMessage;
import com.zendeno.core.comm.messages.RequestReply;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.IndexedReference;
import com.zendeno.core.heapdump.InterfaceReference;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.heapdump.TreeNode2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.heapgraph.actions.CollectionItemsAction;
import com.zendeno.frontend.heapgraph.actions.InstancesAction;
import com.zendeno.frontend.heapgraph.actions.MembersAction;
import com.zendeno.frontend.heapgraph.actions.PathToGcRootsAction;
import com.zendeno.frontend.heapgraph.actions.RetainedObjectsAction;
import com.zendeno.frontend.heapgraph.actions.RootPathAction;
import com.zendeno.frontend.heapgraph.actions.SelectedObjectsAction;
import com.zendeno.frontend.heapgraph.actions.ToggleAction;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.JPopupMenu;

/**
 * View class to display references of heap items.
 */
public abstract class AbstractReferenceView implements DataAvailableListener {

    /** frontend */
    private BaseTreeView frontend;

    /** map of all pending requests; request id is key, holding reference is value */
    private Map<Integer, HoldingReference> pendingRequests = new HashMap<Integer, HoldingReference>();

    /** target item, whose paths are being resolved */
    private HeapItem pathTarget;
    /**
     * Item whose GC root search is in flight. waitForGcRoots sets it under rootsLock before
     * sending the request, and dataAvailable clears it once the DescriptorResponse is handled;
     * that response is ignored while this is null.
     */
    private HeapItem gcRootsTarget;

    /**
     * Options panel for the GC root search, created on the first findGcRoots call and reused
     * afterwards. It is null until then, so onStateChanged and getRootsFinder must tolerate null.
     */
    private PathToRootOptionsPanel rootsFinder;

    /** synchronization objects */
    private final Object pathLock = new Object();
    /**
     * Guards pendingRequests: findReferences fills it and waits here, and dataAvailable removes
     * answered requests and notifies once the map is empty. Subclasses can also use this lock.
     */
    protected final Object objectsLock = new Object();
    /**
     * Pairs waitForGcRoots with the DescriptorResponse branch of dataAvailable.
     */
    private final Object rootsLock = new Object();

    /** "Show References" toggle button */
    private ToggleAction selectAction;

    /** whether the "Show references" toggle button is pushed */
    private boolean selected;

    /** "selected objects" action */
    private SelectedObjectsAction selectedObjectsAction;

    /** "members" action */
    private MembersAction membersAction;

    /** "instances" action */
    private InstancesAction instancesAction;

    /** "collection items" action */
    private CollectionItemsAction collectionAction;

    /** "retained objects" action */
    private RetainedObjectsAction retainedAction;

    /** "selected objects" menu item in value menu */
    private JMenuItem selectedObjectsItem;

    /** "items in selected collection" menu item in value menu */
    private JMenuItem collectionItem;

    /** "retained objects" menu item in value menu */
    private JMenuItem retainedItem;

    /** "path to gc roots" action */
    private PathToGcRootsAction pathAction;

    /** "root path" action */
    private RootPathAction rootPathAction;

    /**
     * Creates the view's actions and menu items and registers for the session's replies.
     */
    protected AbstractReferenceView(BaseTreeView frontend, SnapshotSettingsProvider config) {
        // Replies of these three message types all reach dataAvailable, which accepts only those
        // matching a pending request id or a pending target.
        this.frontend = frontend;
        FrontendSessionController sessionController = frontend.getSelectionState();
        sessionController.addListener(RequestReply.class, this);
        sessionController.addListener(ListWrapperMessage.class, this);
        sessionController.addListener(DescriptorResponse.class, this);

        selectAction = new ToggleAction(this);

        // The collection and retained actions start disabled until updateSelection finds a
        // selection they apply to.
        collectionAction = new CollectionItemsAction(this);
        collectionAction.setEnabled(false);
        retainedAction = new RetainedObjectsAction(this);
        retainedAction.setEnabled(false);

        selectedObjectsAction = new SelectedObjectsAction(this);
        membersAction = new MembersAction(this);
        instancesAction = new InstancesAction(this);

        // Each menu item wraps an action but replaces its text and drops its icon. The first item
        // wraps the frontend's use action, not selectedObjectsAction.
        selectedObjectsItem = new JMenuItem(frontend.getUseAction());
        selectedObjectsItem.setText("Selected Objects");
        selectedObjectsItem.setIcon(null);
        collectionItem = new JMenuItem(collectionAction);
        collectionItem.setText("Items in Selected Collection");
        collectionItem.setIcon(null);
        retainedItem = new JMenuItem(retainedAction);
        retainedItem.setText("Retained Objects");
        retainedItem.setIcon(null);

        pathAction = new PathToGcRootsAction(frontend, config);
        rootPathAction = new RootPathAction(frontend, config);
    }

    /**
     * Override this to update the object tree and/or enable/disable buttons.
     */
    protected abstract void updateView();

    /**
     * findGcRoots calls this after waitForGcRoots returns, so the graph can show the GC root
     * result.
     */
    protected abstract void updateGraph();

    /**
     * Supplies the toggle state that refresh and resetSelected push into the shared toggle model.
     */
    protected abstract boolean computeSelected();

    public abstract void setReferencesVisible(boolean visible);

    /**
     * findPaths checks this and canShowArrayRefs separately, so both lookups may run for one item.
     */
    protected abstract boolean canShowInstanceRefs();

    protected abstract boolean canShowArrayRefs();

    /**
     * Handles the result of a GC root search for the given heap item.
     */
    protected abstract void handleGcRoots(TreeNode2 picture, HeapItem heapItem);

    /**
     * Handles the item that was requested for a holding reference.
     *
     * @param reference
     *            holding reference (origin of the reference)
     * @param targetItem
     *            target heap item (the object being referenced)
     */
    protected abstract void handleReferenceResult(HoldingReference reference, HeapItem targetItem);

    /**
     * Handles the list of references found for a target item.
     *
     * @param references
     *            List of references
     * @param targetItem
     *            target heap item
     */
    protected abstract void handleReferenceList(List<HoldingReference> references, HeapItem targetItem);

    /**
     * Empty default; subclasses may override.
     */
    public void cleanup() {
    }

    /**
     * Returns the "selected objects" action.
     *
     * @return action object
     */
    public Action getSelectedObjectsAction() {
        return selectedObjectsAction;
    }

    /**
     * Returns the "members" action.
     *
     * @return action object
     */
    public MembersAction getMembersAction() {
        return membersAction;
    }

    /**
     * Returns the "instances" action.
     *
     * @return action object
     */
    public InstancesAction getInstancesAction() {
        return instancesAction;
    }

    /**
     * Returns the "collection items" action.
     *
     * @return action object
     */
    public CollectionItemsAction getCollectionAction() {
        return collectionAction;
    }

    /**
     * Returns the "retained objects" action.
     *
     * @return action object
     */
    public RetainedObjectsAction getRetainedAction() {
        return retainedAction;
    }

    /**
     * Returns the "path to gc roots" action.
     *
     * @return action object
     */
    public Action getPathAction() {
        return pathAction;
    }

    /**
     * Returns the "root path" action.
     *
     * @return action object
     */
    public Action getRootPathAction() {
        return rootPathAction;
    }

    /**
     * Returns the toggle action.
     *
     * @return action object
     */
    public ToggleAction getToggleAction() {
        return selectAction;
    }

    /**
     * Adds the "selected objects", "items in selected collection" and "retained
     * objects" menu items to a popup menu.
     *
     * @param menu
     *            popup menu
     */
    public void addMenuItems(JPopupMenu menu) {
        menu.add(selectedObjectsItem);
        menu.add(collectionItem);
        menu.add(retainedItem);
    }

    /**
     * Creates a new checkbox menu item bound to the selection toggle action.
     *
     * @return new menu item
     */
    public JCheckBoxMenuItem createToggleMenuItem() {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(selectAction);
        // Setting the action's shared toggle model keeps every checkbox created here in the same
        // checked state as the toggle button.
        item.setModel(selectAction.getToggleModel());
        return item;
    }

    /**
     * Sets the selection state.
     *
     * @param selected
     *            selection state
     */
    public void setSelected(boolean selected) {
        if (selected != this.selected) {
            this.selected = selected;
        }
    }

    /**
     * Returns the selection state.
     *
     * @return <code>true</code> if the toggle button is pushed
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Recomputes the toggle state from the subclass, mirrors it into the shared toggle model so
     * every bound checkbox matches, then lets the subclass update its view.
     */
    public void refresh() {
        setSelected(computeSelected());
        selectAction.getToggleModel().setSelected(selected);
        updateView();
    }

    /**
     * Returns the controller's frontend.
     *
     * @return frontend view
     */
    public BaseTreeView getFrontend() {
        return frontend;
    }

    public PathToRootOptionsPanel getRootsFinder() {
        return rootsFinder;
    }

    /**
     * Clears the list of pending requests.
     */
    public void clearPending() {
        // Replies to request ids dropped here no longer match in dataAvailable and are ignored.
        pendingRequests.clear();
    }

    /**
     * When the view is disabled, this hides the roots options panel and wakes every thread blocked
     * in findReferences, requestPath or waitForGcRoots, so they return even though no reply will
     * come. Enabling does nothing.
     */
    public void onStateChanged(boolean enabled) {
        if (enabled == false && rootsFinder != null) {
            rootsFinder.setViewVisible(false);
        }
        if (!enabled) {
            synchronized (objectsLock) {
                objectsLock.notifyAll();
            }
            synchronized (pathLock) {
                pathLock.notifyAll();
            }
            synchronized (rootsLock) {
                rootsLock.notifyAll();
            }
        }
    }

    /**
     * Updates the actions for a changed object selection.
     */
    public void updateSelection(List<BookmarkPair> referenceSelectionList) {
        // Derives which actions apply to the selection. Empty pairs are removed from the caller's
        // list in place, so the later size checks count only real entries and the list must
        // support removal.
        boolean hasObjects = false;
        boolean hasReferences = false;
        boolean hasSingleField = false;
        boolean hasCollection = false;
        Set<Long> selectedIds = new HashSet<Long>();

        Iterator<BookmarkPair> refIter = referenceSelectionList.iterator();
        while (refIter.hasNext()) {
            BookmarkPair selection = refIter.next();
            // Removal goes through the iterator because the list is being traversed.
            if (selection.isEmpty()) {
                refIter.remove();
                continue;
            }
            HeapItem item = selection.getBegin();
            HoldingReference reference = selection.getEnd();
            if (item != null) {
                selectedIds.add(item.getHeapId());
            }
            hasObjects |= (item != null);
            // Once any entry has an item, hasObjects stays true, so hasReferences becomes true
            // from that entry on. A reference-only entry counts only if isInstances() returns
            // true. Example: [reference without instances, item] gives false after the first entry
            // and true after the second.
            hasReferences |= (hasObjects || (reference != null && reference.isInstances()));
        }

        // The single-field and collection checks apply only to a one-entry selection; with several
        // entries both stay false.
        if (referenceSelectionList.size() == 1) {
            BookmarkPair selection = referenceSelectionList.get(0);
            HeapItem item = selection.getBegin();
            HoldingReference reference = selection.getEnd();
            // True for a class instance, or for a reference whose type is a field reference.
            hasSingleField = (item != null && item.getKind() == ObjectKind.INSTANCE_OF_CLASS) || (reference != null && reference.getType().isFieldReference());
            // A collection here is either a class instance whose class descriptor reports
            // isCollection(), or an object array.
            hasCollection = item != null
                    && ((item.getKind() == ObjectKind.INSTANCE_OF_CLASS && item.getClassDescriptor().isCollection()) || item.getKind() == ObjectKind.OBJECT_ARRAY);
        }

        // "selected objects" button
        frontend.getUseAction().setEnabled(hasReferences);

        // "retained objects" button
        retainedAction.setEnabled(hasReferences && getHeapWalker().isConnected());
        frontend.setUseEnabled(hasReferences);

        boolean multiSelected = referenceSelectionList.size() > 1;
        // Both path actions need exactly one entry that is a class instance or a field reference.
        pathAction.setEnabled(hasSingleField && !multiSelected);
        rootPathAction.setEnabled(hasSingleField && !multiSelected);

        collectionAction.setEnabled(hasCollection);

        if (hasObjects) {
            if (referenceSelectionList.size() == 1) {
                HeapItem item = referenceSelectionList.get(0).getBegin();
                ClassInfo classInfo = item.getClassDescriptor();
                String[] labels;
                String[] membersLabels;
                // Labels name the class unless the item is a concrete class or has no class
                // descriptor. Example: an instance of a class named Foo gets "Selected instance of
                // class Foo" and "Members of selected Foo".
                if (item.getKind() != ObjectKind.CONCRETE_CLASS && classInfo != null) {
                    labels = new String[] { "Selected instance of class " + classInfo.getClassName(), "", "" };
                    membersLabels = new String[] { "Members of selected " + classInfo.getClassName(), "", "" };
                } else {
                    labels = new String[] { "Selected instance", "", "" };
                    membersLabels = new String[] { "Members of class array", "", "" };
                }
                selectedObjectsAction.setInstance(item.getHeapId());
                selectedObjectsAction.setNames(labels);
                instancesAction.setSelectedObject(item.getHeapId());
                instancesAction.setFieldNames(labels);
                membersAction.setObjectId(item.getHeapId());
                // Keys are included only when the class descriptor reports a map.
                membersAction.setIncludeKeys(classInfo != null && classInfo.isMap());
                membersAction.setFieldNames(membersLabels);
            } else {
                // With several items, only the selected-objects and instances actions receive the
                // id set; the members action keeps its previous object.
                String[] labels = new String[] { "Selected instances", "", "" };
                selectedObjectsAction.setInstances(selectedIds);
                selectedObjectsAction.setNames(labels);
                instancesAction.setSelectedObjects(selectedIds);
                instancesAction.setFieldNames(labels);
            }
        } else if (referenceSelectionList.size() == 1) {
            // Reached only when no entry has an item and exactly one entry remains. Only a
            // ClassDump holder changes the selected-objects action, pointing it at that class's
            // instances.
            HeapItem holder = referenceSelectionList.get(0).getEnd().getHolder();
            if (holder != null && holder instanceof ClassDump) {
                selectedObjectsAction.setSelectedPath(holder.getClassDescriptor());
                selectedObjectsAction.setNames(new String[] { "instances of class " + holder.getClassDescriptor().getClassName(), "", "" });
            }
        }
    }

    /**
     * Like refresh, but assigns the field directly and does not call updateView.
     */
    public void resetSelected() {
        selected = computeSelected();
        selectAction.getToggleModel().setSelected(selected);
    }

    /**
     * Called when a requested item, a reference list or a GC root result arrives.
     *
     * @param event
     *            data available event
     */
    public void dataAvailable(DataAvailableEvent event) {
        // Exact class comparison, so subclasses of these message types match no branch.
        if (event.getData().getClass() == RequestReply.class) {
            synchronized (objectsLock) {
                // Removing by request id both finds the holding reference and marks the request
                // answered. Unknown ids yield null and are skipped.
                HoldingReference reference = pendingRequests.remove(event.getRequestId());
                if (reference != null) {
                    handleReferenceResult(reference, ((RequestReply) event.getData()).getFrame());
                    // Only the last of this view's own replies refreshes it; replies to other
                    // views' requests leave it alone.
                    if (pendingRequests.size() == 0) {
                        refreshContentLater();
                    }
                }
                // Notifies as soon as nothing is pending, waking a findReferences thread that
                // waits on this lock.
                if (pendingRequests.size() == 0) {
                    objectsLock.notifyAll();
                }
            }
        } else if (event.getData().getClass() == ListWrapperMessage.class && pathTarget != null) {
            // The list goes to the target captured by requestPath. Clearing pathTarget makes later
            // list messages skip this branch until the next request.
            synchronized (pathLock) {
                handleReferenceList(((ListWrapperMessage) event.getData()).getEntries(), pathTarget);
                pathTarget = null;
                refreshContentLater();
                pathLock.notifyAll();
            }
        } else if (event.getData().getClass() == DescriptorResponse.class && gcRootsTarget != null) {
            final DescriptorResponse response = (DescriptorResponse) event.getData();
            // When isComplete() returns true, a timeout warning is shown quoting getIndex() as the
            // processed percentage. invokeAndWait blocks this thread until that runnable has
            // finished on the event thread, and it throws an Error if called from the event thread
            // itself.
            if (response.isComplete()) {
                try {
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            FrontendApplication.showMessage(getHeapWalker().getModel().getWindow(), "A timeout has occurred.\n\nOnly " + response.getIndex()
                                    + "% of all garbage collector roots were processed.\n\n"
                                    + "You can increase the timeout in the view settings dialog of the heap walker.", JOptionPane.WARNING_MESSAGE);
                        }
                    });
                } catch (InterruptedException e) {
                    // A failure to show the warning is only printed, and the roots result is still
                    // handled below.
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            synchronized (rootsLock) {
                // The span is handed on whether or not the warning was shown, then the waiter in
                // waitForGcRoots is released.
                handleGcRoots(response.getSpan(), gcRootsTarget);
                gcRootsTarget = null;
                rootsLock.notifyAll();
            }
        }
    }

    /**
     * Runs the instance reference lookup, the array path lookup, or both, one after the other on
     * the calling thread. Each blocks until its reply is handled.
     */
    public void findPaths(HeapItem startItem) {
        if (canShowInstanceRefs()) {
            findInstanceReferences(startItem);
        }
        if (canShowArrayRefs()) {
            requestPath(startItem);
        }
    }

    /**
     * Requests the references of an object and waits until the result has been
     * handled.
     *
     * @param targetItem
     *            target heap item
     * @see #dataAvailable
     */
    public void requestPath(HeapItem targetItem) {
        // Returns at once without a request when the session is not connected, so the caller never
        // blocks in that case.
        if (!isPathSupported()) {
            return;
        }

        // The progress started here ends in refreshContentLater, when the reply has been handled.
        frontend.startShowTimer();
        synchronized (pathLock) {
            // Target and request are set while holding pathLock, and dataAvailable needs the same
            // lock. It can therefore handle the reply only after wait() has released the lock, so
            // the notify cannot arrive before the wait. There is a single wait with no loop, so a
            // wake-up from onStateChanged also returns without a result.
            pathTarget = targetItem;
            frontend.getSelectionState().requestSingleItemReferences(targetItem.getHeapId());
            try {
                pathLock.wait();
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    private boolean isPathSupported() {
        // Connection state comes from the heap walker model's session controller.
        return getHeapWalker().getModel().getSessionController().isConnected();
    }

    public HeapWalkerView getHeapWalker() {
        return frontend.getView().getHeapWalkerView();
    }

    /**
     * A null id set means every non-zero referenced id is requested.
     */
    public void findInstanceReferences(HeapItem targetItem) {
        findReferences(targetItem, null);
    }

    /**
     * Requests all outgoing references of an object and waits until all results
     * have been handled.
     *
     * @param targetItem
     *            target heap item
     * @see #dataAvailable
     */
    public void findReferences(HeapItem targetItem, Set<Long> selectedObjectIds) {
        if (!isPathSupported()) {
            return;
        }

        // One data request is sent per referenced id. Each request id maps to a HoldingReference
        // recording the holder, the reference kind and the slot index, so dataAvailable can pair
        // the reply with its origin.
        frontend.startShowTimer();
        synchronized (objectsLock) {
            FrontendSessionController controller = frontend.getSelectionState();
            if (targetItem.getKind() == ObjectKind.INSTANCE_OF_CLASS) {
                // Field descriptors are read at the same index as the field values, so both lists
                // must be in the same order and the value list must not be longer. Non-object
                // fields are skipped. Example: fields [int, Object, Object] with values [5, 42, 0]
                // send one request, for id 42 at index 1.
                List<FieldInfo> fields = targetItem.getClassDescriptor().getAllInstanceFields();

                for (int index = 0; index < targetItem.getFieldValues().size(); ++index) {
                    if (fields.get(index).isObjectType()) {
                        Long valueId = (Long) targetItem.getFieldValues().get(index);
                        if (isIncluded(valueId, selectedObjectIds)) {
                            pendingRequests.put(controller.requestSingleItemData(valueId), new HoldingReference(targetItem, getReferenceKind(targetItem), index));
                        }
                    }
                }
            } else if (targetItem.getKind() == ObjectKind.OBJECT_ARRAY) {
                // Every array slot is read as an id, so there is no field type check here.
                for (int index = 0; index < targetItem.getFieldValues().size(); ++index) {
                    Long valueId = (Long) targetItem.getFieldValues().get(index);
                    if (isIncluded(valueId, selectedObjectIds)) {
                        pendingRequests.put(controller.requestSingleItemData(valueId), new HoldingReference(targetItem, getReferenceKind(targetItem), index));
                    }
                }
            } else if (targetItem instanceof ClassDump) {
                // For a class dump, static fields, constants, interfaces and the class loader are
                // all requested. Static fields and constants record their own index, while
                // interfaces and the class loader record index 0.
                List<FieldInfo> fields = targetItem.getClassDescriptor().getStaticFields();

                for (int index = 0; index < targetItem.getFieldValues().size(); ++index) {
                    if (fields.get(index).isObjectType()) {
                        Long valueId = (Long) targetItem.getFieldValues().get(index);
                        if (isIncluded(valueId, selectedObjectIds)) {
                            pendingRequests.put(controller.requestSingleItemData(valueId), new HoldingReference(targetItem, ReferenceKind.STATIC_FIELD, index));
                        }
                    }
                }

                ClassDump classDump = (ClassDump) targetItem;
                for (int index = 0; index < classDump.getConstants().size(); ++index) {
                    Long valueId = classDump.getConstants().get(index).getTime();
                    if (isIncluded(valueId, selectedObjectIds)) {
                        pendingRequests.put(controller.requestSingleItemData(valueId), new HoldingReference(targetItem, ReferenceKind.CONSTANT, index));
                    }
                }

                for (int index = 0; index < classDump.getInterfaces().size(); ++index) {
                    Long valueId = classDump.getInterfaces().get(index).getTime();
                    if (isIncluded(valueId, selectedObjectIds)) {
                        pendingRequests.put(controller.requestSingleItemData(valueId), new HoldingReference(targetItem, ReferenceKind.INTERFACES, 0));
                    }
                }

                Long valueId = classDump.getClassLoader().getTime();
                if (isIncluded(valueId, selectedObjectIds)) {
                    pendingRequests.put(controller.requestSingleItemData(valueId), new HoldingReference(targetItem, ReferenceKind.CLASS_LOADER, 0));
                }
            }

            // Waits only while requests are pending. With none, no reply would wake this thread,
            // so the content is refreshed at once.
            if (pendingRequests.size() > 0) {
                try {
                    objectsLock.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            } else {
                refreshContentLater();
            }
        }
    }

    /**
     * Replies arrive on the communication thread; the view's menus and tool bar change on the
     * event thread. The progress that the request started ends here.
     */
    private void refreshContentLater() {
        // Hides progress on whichever thread calls, then runs refreshContent directly if already
        // on the event thread, or queues it there.
        frontend.hideProgress();
        if (SwingUtilities.isEventDispatchThread()) {
            frontend.refreshContent();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frontend.refreshContent();
                }
            });
        }
    }

    /**
     * Zero ids are skipped. Otherwise a null set admits every id, and a non-null set admits only
     * its members. Example: id 42 passes with the set {42, 7} but not with {7}.
     */
    private boolean isIncluded(Long valueId, Set<Long> selectedObjectIds) {
        return valueId != 0 && (selectedObjectIds == null || selectedObjectIds.contains(valueId));
    }

    private ReferenceKind getReferenceKind(HeapItem targetItem) {
        // findReferences calls this only for class instances and object arrays, so instances get
        // INSTANCE_FIELD and arrays get CLASS_ARRAY_CONTENT.
        return targetItem.getKind() == ObjectKind.INSTANCE_OF_CLASS ? ReferenceKind.INSTANCE_FIELD : ReferenceKind.CLASS_ARRAY_CONTENT;
    }

    /**
     * Asks for the root search options first and stops when the panel is not confirmed. The
     * blocking search and the graph update run in the progress dialog's runnable, and cancelling
     * the dialog cancels the heap walker selection.
     */
    public void findGcRoots(final HeapItem targetItem) {
        if (!isPathSupported()) {
            return;
        }
        if (!prepareRootsFinder()) {
            return;
        }

        Runnable runnable = new Runnable() {
            public void run() {
                waitForGcRoots(targetItem);
                updateGraph();
            }
        };
        ProgressDialog2 pd = new ProgressDialog2(getHeapWalker().getModel().getWindow(), "Please wait", false, "Calculating path to GC roots ...", null, true, null, runnable);
        pd.setVisible(true);
        pd.dispose();

        if (pd.isCancelled()) {
            getHeapWalker().cancelSelection();
        }
    }

    /**
     * The return value is the panel window's confirmation state after it has been shown.
     */
    private boolean prepareRootsFinder() {
        if (rootsFinder == null) {
            rootsFinder = new PathToRootOptionsPanel(getHeapWalker().getModel());
        }
        rootsFinder.setViewVisible(true);
        return rootsFinder.getWindow().isConfirmed();
    }

    private void waitForGcRoots(HeapItem targetItem) {
        synchronized (rootsLock) {
            gcRootsTarget = targetItem;
            // The search limits come from the options panel: the maximum root count, and whether
            // weak references and classes are included. The target is set before sending, under
            // the lock the reply handler also takes.
            getHeapWalker().requestObjectsOf(targetItem.getHeapId(), rootsFinder.getMaxRoots(), rootsFinder.isIncludeWeakReferences(), rootsFinder.isIncludeClasses());
            try {
                rootsLock.wait();
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }
}
