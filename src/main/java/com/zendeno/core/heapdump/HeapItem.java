package com.zendeno.core.heapdump;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;
import com.zendeno.core.storage.DataReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One object of a heap dump. The inherited kind and object id give its type: for instances and
 * object arrays the object id is the id of the class, so field references name their declaring
 * class through it. Field values are read lazily from the dump, starting at the identity position.
 */
public abstract class HeapItem extends HeapObjectRef implements Cloneable {

    protected ClassLookup<ClassInfo> classLookup;
    protected DataReader dumpReader;
    protected long heapId;
    protected long address;
    protected int shallowSize;
    protected int depth;
    protected long identity;
    protected boolean fieldsLoaded;
    protected boolean marked;
    protected long retainedSize;
    /**
     * Filled by getFieldValues; clone gives each copy its own list.
     */
    protected ArrayList<Object> fieldValues = new ArrayList<Object>();
    private String stringValue;

    public HeapItem(ClassLookup<ClassInfo> classLookup, HeapObjectRef ref) {
        super(ref);
        this.classLookup = classLookup;
    }

    /**
     * Reads the record at the reader's position. With a calculator, every reference the record
     * holds is handed to it.
     */
    public abstract void parse(HeapDumpReader reader, DeepSizeCalculator calculator, boolean root) throws IOException;

    /**
     * Reads the field values from the identity position into fieldValues.
     */
    protected abstract void loadFields(DataInputStream2 in) throws IOException;

    public abstract boolean hasLiveReferences();

    public abstract void addReferencesTo(long id, List<HoldingReference> result);

    public abstract String getReferrerName(ObjectReference ref);

    public abstract String getReferrerDescription(ObjectReference ref, boolean includeDeclaredBy);

    public abstract String getReferrerLabel(ObjectReference ref, boolean transparent, boolean includeDeclaredBy);

    public abstract String getDisplayLabel(boolean referred);

    /**
     * Prepares a reused record for the next object: the lookup is set and what was derived from
     * the previous object is dropped.
     */
    public void rebind(ClassLookup<ClassInfo> classLookup) {
        this.classLookup = classLookup;
        // The label and string value belong to the previous object; left in place they would be
        // shown for the new one.
        setLabel(null);
        stringValue = null;
        retainedSize = 0;
    }

    /**
     * The class of an instance or object array, the described class of a class object; null for
     * primitive arrays.
     */
    public ClassInfo getClassInfo() {
        // objectId is a class id for instances, object arrays and class objects. Without a lookup
        // there is no class.
        return classLookup == null ? null : classLookup.get(objectId);
    }

    public ClassInfo getClassDescriptor() {
        return getClassInfo();
    }

    /**
     * The class declaring the referenced slot.
     */
    public ClassInfo getCachedClassDescriptor(ObjectReference ref) {
        return getClassDescriptor();
    }

    /**
     * Loads the values on first use; the reader's position is restored afterwards.
     */
    public ArrayList getFieldValues() {
        // Values load only once. Without a reader the list is returned as it is.
        if (!fieldsLoaded && dumpReader != null) {
            // The reader is shared, so its position is saved and restored in finally, even when
            // loading fails.
            long position = dumpReader.getPosition();
            try {
                dumpReader.setPosition(identity);
                // Cleared so that a retry after a failed load does not append to a partial list.
                fieldValues.clear();
                loadFields(dumpReader);
            } catch (IOException e) {
                // Unchecked so the getter keeps its signature. fieldsLoaded stays false, so the
                // next call reads again.
                throw new RuntimeException(e);
            } finally {
                dumpReader.setPosition(position);
            }
            fieldsLoaded = true;
        }
        return fieldValues;
    }

    public boolean hasOutgoingReferences() {
        return hasLiveReferences();
    }

    public String getLabel() {
        return getLabel(classLookup);
    }

    public String getDisplayName(ClassLookup<ClassInfo> classLookup) {
        return getLabel(classLookup);
    }

    public long getHeapId() {
        return heapId;
    }

    public long getAddress() {
        return address;
    }

    public int getShallowSize() {
        return shallowSize;
    }

    public int getDepth() {
        return depth;
    }

    public long getRetainedSize() {
        return retainedSize;
    }

    public void setRetainedSize(long retainedSize) {
        this.retainedSize = retainedSize;
    }

    public boolean getMarked() {
        return marked;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isString() {
        // Only plain instances count. For a class object, objectId names the described class, so
        // otherwise String's Class object would match.
        ClassInfo classInfo = kind == ObjectKind.INSTANCE_OF_CLASS ? getClassDescriptor() : null;
        return classInfo != null && "java.lang.String".equals(classInfo.getClassName());
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * A copy with its own value list, so changing the copy's values leaves this item unchanged.
     */
    public Object clone() throws CloneNotSupportedException {
        HeapItem copy = (HeapItem) super.clone();
        // super.clone copies only the reference, so without this line the copy and the original
        // would share one list.
        copy.fieldValues = new ArrayList<Object>(fieldValues);
        return copy;
    }

    /**
     * Items are the same object when their heap ids are.
     */
    public boolean equals(Object other) {
        // Only the heap id counts, so two records of the same object are equal whatever else
        // differs.
        return other instanceof HeapItem && ((HeapItem) other).heapId == heapId;
    }

    public int hashCode() {
        // Folds both halves of the 64-bit id into the hash, as Long.hashCode does.
        return (int) (heapId ^ (heapId >>> 32));
    }

    public String toString() {
        return getLabel() + " @" + Long.toHexString(heapId);
    }
}
