/*
 * Tallies and follows object references slot by slot, where a slot is a reference kind plus an
 * owner id and an index (a class id and field position, or zero for array content and extra
 * records). visitObject and visitClass turn each heap object into visitReference calls on a
 * ReferenceVisitor, and the hooks accepts, firstVisit, referencesOf and emit decide which slots
 * count and what each emits. Map-based visitors accumulate ReferenceCount entries per slot, which
 * finishEntries resets before they go into a reply. Set-based visitors add the reached objects to
 * a new HeapObjectList. Both root-bound visitors share the one cursor held in cache.
 */
package com.zendeno.core.dominator;

import com.zendeno.core.collection.base.set.IdBitmap;
import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.message.Direction;
import com.zendeno.core.comm.message.FlagPacket;
import com.zendeno.core.comm.message.ReferenceRequestMessage;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.RecordListReply;
import com.zendeno.core.comm.messages.RecordListWrapper;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.ClassReference;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.IndexedReference;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.ObjectReference;
import com.zendeno.core.heapdump.ReferenceCount;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.hprof.heap.ExtraRecord;
import com.zendeno.core.primitive.IteratorLongCursor;
import com.zendeno.core.primitive.LongStoreFactory;
import com.zendeno.core.primitive.SingleValueCursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CumulativeReferences {

    HeapDumpReader heap;

    /**
     * One cursor shared by ChildSetVisitor and SingleRootVisitor, and each referencesOf call
     * resets it to the current root. The iterator it returns must therefore be drained before the
     * next such call, which visitReference does by finishing its loop before returning.
     */
    private SingleValueCursor cache = new SingleValueCursor();
    
    public CumulativeReferences(HeapDumpReader heap) {
        this.heap = heap;
    }

    private abstract class ReferenceVisitor {

        protected boolean includeAll; // emit the referring object itself instead of the referenced ones

        /**
         * Scratch slot reused and overwritten on every call, so any hook that keeps a slot, such
         * as getOrCreateEntry or SingleRootVisitor.firstVisit, stores a fresh copy.
         */
        private ObjectReference ref = new ObjectReference();
        
		public ReferenceVisitor(boolean includeAll) {
			this.includeAll = includeAll;
		}

		protected abstract LongIterator referencesOf(HeapItem item);
		
		protected abstract void emit(ObjectReference ref, HeapItem item);
		
		protected abstract boolean accepts(long referencedId);
		
		protected abstract boolean firstVisit(ObjectReference ref);
		
		/**
		 * A null referencedId marks array content and skips the accepts check; any other id must
		 * be accepted. When the slot passes firstVisit, one of two things happens. Each element of
		 * the parent array is loaded and emitted, or a single object is emitted: the parent itself
		 * when includeAll is set, otherwise the referenced object. Ids that loadObject does not
		 * resolve to an item are skipped without emitting.
		 */
		public void visitReference(ReferenceKind type, long objId, int id, HeapItem parentObject, Long referencedId) throws IOException {
            if(referencedId == null || accepts(referencedId)) {
                ref.assign(type, objId, id);
				if (firstVisit(ref)) {
					if(!includeAll && referencedId == null) {
						LongIterator it = referencesOf(parentObject);
						while(it.hasNext()) {
							HeapItem item = heap.loadObject(it.next());
							if(item == null) {
							    continue;
							}
							emit(ref, item);
						}
					} else {
					    HeapItem referencedItem = includeAll ? parentObject : heap.loadObject(referencedId);
							if(referencedItem == null)
								return;
							emit(ref, referencedItem);
					}
				}                
			}
		}
	}
	
	abstract class MapReferenceVisitor extends ReferenceVisitor {
		protected Map<ObjectReference, ReferenceCount> entries;

		public MapReferenceVisitor(Map<ObjectReference, ReferenceCount> entries, boolean includeAll) {
			super(includeAll);
			this.entries = entries;
		}

		/**
		 * Counts the item under its slot, creating the entry on first use; the recursive flag
		 * comes from isRecursive, which subclasses may override.
		 */
		protected void emit(ObjectReference ref, HeapItem item) {
			getOrCreateEntry(ref, entries).visit(isRecursive(), item, heap.getSnapshotId());
		}

		protected boolean isRecursive() {
            return true;
        }
		
        protected boolean firstVisit(ObjectReference ref) {
        	return true;
        }
	}
	
    /**
     * Dispatches on the loaded object's kind: instances report each object-typed field, object
     * arrays report one content slot, class dumps go through visitClass, and any other kind
     * reports nothing.
     */
    private void visitObject(ReferenceVisitor visitor, long objId) throws IOException {
        HeapItem obj = heap.loadObject(objId);

	    switch(obj.getKind()) {
	    case INSTANCE_OF_CLASS:
	    	ClassInfo classDesc = obj.getClassDescriptor();
	    	List<FieldInfo> fields = classDesc.getAllInstanceFields();
			List<Long> values = obj.getFieldValues();
			for (int i = 0; i < fields.size(); i++) {
				FieldInfo field = fields.get(i);
				if(field.isObjectType()) {
					// The slot is the class id plus the field's position in getAllInstanceFields,
					// so values must line up with that list index by index.
					visitor.visitReference(ReferenceKind.INSTANCE_FIELD, classDesc.getClassId(), i, obj, values.get(i));
				}
			}
	    	break;
	    case OBJECT_ARRAY:
	    	// Owner and index are both 0, so all object arrays share one content slot; passing
	    	// null makes visitReference walk the elements through referencesOf.
	    	visitor.visitReference(ReferenceKind.CLASS_ARRAY_CONTENT, 0, 0, obj, null);
	    	break;
	    case CONCRETE_CLASS:
	    	visitClass(visitor, (ClassDump)obj);
	    	break;
	    }	
    }

    
    /**
     * Builds per-slot counts for references held by dataSet's objects and by the static data of
     * its classes. With prefetchIds null, that is all it scans and every referenced id is
     * accepted. Otherwise the heap's main set and every class are scanned too, and only references
     * to ids in prefetchIds count.
     */
    private Map<ObjectReference, ReferenceCount> collectGraph(final HeapObjectList dataSet, HeapObjectList prefetchIds, boolean includeAll) throws IOException {    	
        Map<ObjectReference, ReferenceCount> entries = new HashMap<ObjectReference, ReferenceCount>();
    	
        ReferenceVisitor visitor = new MapReferenceVisitor(entries, includeAll) {
        	public boolean accepts(long referencedId) {
        		return prefetchIds == null || prefetchIds.containsId(referencedId);
        	};
			protected LongIterator referencesOf(HeapItem obj) {
				assert obj.getKind() == ObjectKind.OBJECT_ARRAY;
				if(prefetchIds == null) {
    		    	List<Long> items = obj.getFieldValues();
    		    	return new IteratorLongCursor(items.iterator()); // todo eliminate boxing
				}
				// Collecting into a set drops duplicate ids, so an array holding the same accepted
				// id twice emits it once here, while the unfiltered path above yields every
				// element.
				IdBitmap filtered = LongStoreFactory.createLongSet(heap.getSnapshotId());
				for(long entry: (List<Long>) obj.getFieldValues()) {
					if(accepts(entry)) {
						filtered.add(entry);
					}
				}
				return filtered.iterator();
			}
        };

        Collection<ClassInfo> classes = prefetchIds == null ? dataSet.getClasses() : heap.getClasses().all();
        // Progress uses a long counter scaled by 100 before dividing; with 50 objects and 10
        // classes, the 30th step reports 30 * 100 / 60 = 50.
        int total = dataSet.size() + classes.size();
        long counter = 0;

        if(prefetchIds != null) {
        	total += heap.getMainSet().size();
        	for(LongIterator it = heap.getMainSet().openCursor(); it.hasNext(); ) {
        		long objId = it.next();
        		heap.reportProgress(ProgressState.COLLECTING_DATA, ++counter * 100l / total);
        		visitObject(visitor, objId);
        	}	
        }
        
        for(LongIterator it = dataSet.openCursor(); it.hasNext(); ) {
            long objId = it.next();
            heap.reportProgress(ProgressState.COLLECTING_DATA, ++counter * 100l / total);
            visitObject(visitor, objId);
        }
        
        for(ClassInfo entry: classes) {
            // Classes without an instance copy are skipped and report no progress.
            ClassDump classDump = heap.getInstanceCopies().get(entry);
            if(classDump != null) {
                heap.reportProgress(ProgressState.COLLECTING_DATA, ++counter * 100l / total);
                visitClass(visitor, classDump);
            }
        }
        
        return finishEntries(entries);
    }
    
    /**
     * Calls reset on each entry once every visit is done and returns the same map.
     */
    private Map<ObjectReference, ReferenceCount> finishEntries(Map<ObjectReference, ReferenceCount> entries) {
		for(ReferenceCount entry: entries.values()) {        	
			entry.reset();
        }
		return entries;
	}

	/**
	 * Reports static object fields indexed by their position in getStaticFields, then each
	 * constant, each interface and the class loader, all under the class id.
	 */
	private void visitClass(ReferenceVisitor result, ClassDump obj) throws IOException {
        ClassInfo classDesc = obj.getClassDescriptor();
        List<FieldInfo> fields = classDesc.getStaticFields();
        List<Long> values = obj.getFieldValues();
		for (int i = 0; i < fields.size(); i++) {
			FieldInfo field = fields.get(i);
			if(field.isObjectType()) {
				result.visitReference(ReferenceKind.STATIC_FIELD, classDesc.getClassId(), i, obj, values.get(i));
			}
		}

        for(IndexedReference item: obj.getConstants()) {
        	// Every constant uses index 0, so all constants of a class fold into one CONSTANT
        	// slot; interfaces and the class loader below likewise use index 0.
        	result.visitReference(ReferenceKind.CONSTANT, classDesc.getClassId(), 0, obj, item.getTime());
        }

        for(ClassReference item: obj.getInterfaces()) {
        	result.visitReference(ReferenceKind.INTERFACES, classDesc.getClassId(), 0, obj, item.getTime());
        }

        result.visitReference(ReferenceKind.CLASS_LOADER, classDesc.getClassId(), 0, obj, obj.getClassLoader().getTime());
	}
    
	/**
	 * When the slot is absent, stores a new ReferenceCount under a copy of the slot, because
	 * callers pass a reused, mutable ObjectReference that would otherwise change the map key
	 * later.
	 */
	private static ReferenceCount getOrCreateEntry(ObjectReference ref, Map<ObjectReference, ReferenceCount> entries) {
		ReferenceCount refCount = entries.get(ref);
		if(refCount == null) {
			refCount = new ReferenceCount(ref.getType(), ref.getObjectId(), ref.getIndex()); 
			entries.put(new ObjectReference(ref.getType(), ref.getObjectId(), ref.getIndex()), refCount);
		}
		return refCount;
	}

	/**
	 * Counts references held by the given set and its classes, accepting every referenced id and
	 * emitting referenced objects rather than referrers.
	 */
	public BaseReply buildGraph(int objectSet) throws IOException {
        Map<ObjectReference, ReferenceCount> entries = collectGraph(heap.getSet(objectSet), null, false);
        
        return new RecordListWrapper(new ArrayList<ReferenceCount>(entries.values()));
    }
    
    /**
     * For each object in the requested set, counts the slots through which its recorded referrers
     * point to it. Each referrer is visited with the visitor rooted at that object, so only slots
     * whose value equals the root are counted. Objects marked as referenced by an extra record are
     * gathered here and counted afterwards under the record's type. The request flag selects
     * includeAll mode.
     */
    public BaseReply buildSnapshot(FlagPacket req) throws IOException {
        IdBitmap objectIds = LongStoreFactory.createLongSet(heap.getSnapshotId());
        Map<ObjectReference, ReferenceCount> entries = new HashMap<ObjectReference, ReferenceCount>();
        HeapObjectList dataSet = heap.getSet(req.getTypeId());
        
        boolean includeAll = req.isEnabled();
        SingleRootVisitor visitor = new SingleRootVisitor(entries, includeAll);

        // When the set is empty the loop does not run, so a total of 0 is never a divisor.
        int total = dataSet.size();
        long counter = 0;
        for(LongIterator it = dataSet.openCursor(); it.hasNext(); ) {
            long objId = it.next();
            // Rooting the visitor also clears its per-root visited slots unless includeAll is set.
            visitor.reset(objId);
            heap.reportProgress(ProgressState.COLLECTING_DATA, ++counter * 100l / total);
        	
			// read the recorded references
			for (LongIterator referenceIterator = heap.openReferences(objId, true); referenceIterator.hasNext(); ) {
				long referenceObjID = referenceIterator.next();

				// special reference that indicates this object is referenced by an extra record
				if (referenceObjID == 1) {
					objectIds.add(objId); 
					continue;
				}
				
				visitObject(visitor, referenceObjID);
			}
        }

        ObjectReference ref = new ObjectReference();
        
        // Each extra record whose id was marked above adds one count to a slot keyed by the record
        // type, with owner and index 0; in includeAll mode no item is loaded and null is passed.
        for (ExtraRecord record: heap.getExtraItems()) {
        	long id = record.getId();
        	if (objectIds.contains(id)) {
        		HeapItem item = includeAll ? null : heap.loadObject(id);
        		getOrCreateEntry(ref.assign(record.getType(), 0L, 0), entries).visit(true, item, heap.getSnapshotId());
        	}
        }
        
        finishEntries(entries);
        
        return new RecordListReply(new ArrayList<ReferenceCount>(entries.values()));
    }
    
    /**
     * Builds a new set from the requested set by following the slots listed in the request. It
     * goes towards referrers for Direction.INCOMING and towards referenced objects otherwise.
     * Progress is computed as in collectGraph, and an empty input set skips every division.
     */
    public HeapObjectList createDataSet(ReferenceRequestMessage req) throws IOException {
    	HeapObjectList incomingSet = heap.getSet(req.getTypeId());
    	
        HeapObjectList outgoingSet;
        
        long counter = 0;
        int total = incomingSet.size();

        if (req.getDirection() == Direction.INCOMING) {
        	outgoingSet = heap.newSet(req.isRecursive());
            // With recursive off, the root itself is added when a referrer holds it in a wanted
            // slot, and after that first addition field slots stop being accepted. With recursive
            // on, that flag becomes includeAll, so each referrer holding the root in a wanted slot
            // is added instead.
            ChildSetVisitor visitor = new ChildSetVisitor(req.isRecursive(), outgoingSet, req.getObjects());
            for(LongIterator it = incomingSet.openCursor(); it.hasNext(); ) {
            	heap.reportProgress(ProgressState.CREATING_DATA_SET, ++counter * 100l / total);
            	
            	long objId = it.next();
            	visitor.setRoot(objId);
            	
				// read the recorded references
				for (LongIterator referenceIterator = heap.openReferences(objId, true); referenceIterator.hasNext(); ) {
					long referenceObjID = referenceIterator.next();
					
					// special reference that indicates this object is referenced by an extra record
					if (referenceObjID == 1) 
						continue;
				
					visitObject(visitor, referenceObjID);
				}
            }
        } else {
        	total += incomingSet.getClasses().size();
        	outgoingSet = heap.newSet(true);
            // includeAll is false, so each wanted slot adds the object it references, or every
            // element for array content.
            SetFilterVisitor visitor = new SetFilterVisitor(false, outgoingSet, req.getObjects());
            for(LongIterator it = incomingSet.openCursor(); it.hasNext(); ) {
            	heap.reportProgress(ProgressState.CREATING_DATA_SET, ++counter * 100l / total);
            	visitObject(visitor, it.next());
            }
            
            
            for(ClassInfo classInfo: incomingSet.getClasses()) {
            	heap.reportProgress(ProgressState.CREATING_DATA_SET, ++counter * 100l / total);

            	ClassDump classRecord = heap.getInstanceCopies().get(classInfo);
	            if(classRecord != null) {
	            	visitObject(visitor, classRecord.getHeapId()); 
	            }
            }
        }
        
        return outgoingSet;
    }

    
    /**
     * Adds objects reached through wanted slots to dataSet; it accepts every referenced id and
     * uses firstVisit only as the slot filter.
     */
    private class SetFilterVisitor extends ReferenceVisitor {

		private HeapObjectList dataSet;
		private Set<ObjectReference> wanted;

		public SetFilterVisitor(boolean includeAll, HeapObjectList dataSet, Set<ObjectReference> wanted) {
			super(includeAll);
			this.dataSet = dataSet;
			this.wanted = wanted;
		}

		protected void emit(ObjectReference ref, HeapItem item) {
			dataSet.addObject(item);
		}

		protected boolean accepts(long referencedId) {
			return true;
		}
		
		protected LongIterator referencesOf(HeapItem obj) {
    		assert obj.getKind() == ObjectKind.OBJECT_ARRAY;
    		List<Long> items = obj.getFieldValues();
    		return new IteratorLongCursor(items.iterator()); // todo eliminate boxing
		}
		
		/**
		 * True only for slots in wanted, so references through any other slot emit nothing.
		 */
		protected boolean firstVisit(ObjectReference ref) {
    		return wanted.contains(ref);
		}
	}

    /**
     * Rooted variant for incoming references: setRoot must be called before visiting each root's
     * referrers, because accepts and referencesOf read currentId and emitted.
     */
    private class ChildSetVisitor extends SetFilterVisitor {

		private boolean emitted;
		private long currentId;
		public ChildSetVisitor(boolean includeAll, HeapObjectList dataSet, Set<ObjectReference> wanted) {
			super(includeAll, dataSet, wanted);
		}

		public void setRoot(long currentId) {
			this.emitted = false;
			this.currentId = currentId;
		}

		protected void emit(ObjectReference ref, HeapItem item) {
			emitted = true;
			super.emit(ref, item);
		}

		/**
		 * The array's elements are not read; the root itself is the single element yielded.
		 */
		protected LongIterator referencesOf(HeapItem obj) {
            return cache.reset(currentId);
        }

		/**
		 * Accepts only the root id, and once something has been emitted for this root further ids
		 * are refused unless includeAll is set; array content never reaches this check.
		 */
		protected boolean accepts(long referencedId) {
			return (!emitted || includeAll) && currentId == referencedId;
		}
	}

    /**
     * Counts slots that point at a single root; reset must be called with each root before its
     * referrers are visited.
     */
    private class SingleRootVisitor extends MapReferenceVisitor {

        private long rootId;
		private Set<ObjectReference> visited = new HashSet<ObjectReference>();
		
		public SingleRootVisitor(Map<ObjectReference, ReferenceCount> entries, boolean includeAll) {
			super(entries, includeAll);
		}

		/**
		 * With includeAll set, visited is neither cleared nor consulted.
		 */
		public ReferenceVisitor reset(long rootId) {
			this.rootId = rootId;
			if(!includeAll) {
			    visited.clear();
			}

            return this;
		}
		
		protected LongIterator referencesOf(HeapItem obj) {
            return cache.reset(rootId);
        }

        protected boolean accepts(long referencedId) {
            return referencedId == rootId;
        }

        /**
         * Copies the reused slot into visited, so each slot counts a root once even when several
         * referrers use it; includeAll skips this and counts every reference.
         */
        protected boolean firstVisit(ObjectReference ref) {			
			return includeAll || visited.add(new ObjectReference(ref.getType(), ref.getObjectId(), ref.getIndex()));
        }
		
        /**
         * The flag passed to ReferenceCount.visit follows includeAll, where the base class always
         * passes true.
         */
        protected boolean isRecursive() {
        	return includeAll;
        }
	}

}
