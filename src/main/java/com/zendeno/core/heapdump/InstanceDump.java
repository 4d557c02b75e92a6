/*
 * Base for heap objects that are instances of a class: parse reads the common header in a fixed
 * order and hands the rest of the stream to the subclass's readFields. Field values are kept in a
 * list that lines up by position with the class descriptor's full instance field list. That same
 * position is the index carried by ObjectReference and HoldingReference, and the referrer-label
 * methods use it to look up the field's name, type and declaring class.
 */
package com.zendeno.core.heapdump;

import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;
import com.zendeno.core.heap.HeapDumpReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class InstanceDump extends HeapItem {

    public InstanceDump(ClassLookup<ClassInfo> classLookup, HeapObjectRef ref) {
        super(classLookup, ref);
        setKind(ObjectKind.INSTANCE_OF_CLASS);
    }

    protected abstract void readFields(DeepSizeCalculator dsc) throws IOException;


    /**
     * Pads with nulls up to the descriptor's field count and stores the list back, so later get(i)
     * calls for any field index stay in range. A list already longer than the field count is left
     * as is.
     */
    public ArrayList<Object> getFieldValues() {
        ArrayList<Object> fieldValues = super.getFieldValues();
        if (fieldValues == null)
            fieldValues = new ArrayList<Object>();
        // padding
        while (fieldValues.size() < getClassDescriptor().getAllInstanceFields().size())
            fieldValues.add(null);
        this.fieldValues = fieldValues;
        return fieldValues;
    }

    /**
     * Returns true as soon as any object-typed field holds a non-zero id. Primitive fields are
     * skipped but still advance the index, so positions stay aligned.
     */
    public boolean hasLiveReferences() {
        try {
            int index = 0;
            for (FieldInfo fo : getClassDescriptor().getAllInstanceFields()) {
                if (fo.isObjectType() && ((Long) getFieldValues().get(index)) != 0)
                    return true;
                index++;
            }
            return false;
        }
        catch (IndexOutOfBoundsException e) {
            System.err.println("InstanceDump.hasReferences: " + e);
            return false;
        }
    }

    /**
     * Reads must follow the stream order: object id, heap id, address, shallow size, depth, then
     * the subclass fields.
     */
    public void parse(HeapDumpReader reader, DeepSizeCalculator dsc, boolean includingHiddenFields) throws IOException {
        dumpReader = reader.getStore();
        objectId = reader.sizeOf(dumpReader.readLongObject());
        heapId = dumpReader.readLongObject();
        address = dumpReader.readLongObject();

        shallowSize = dumpReader.readInt();

        // A recorded size of zero falls back to the class's instance byte count.
        if (shallowSize == 0)
            shallowSize = getClassDescriptor().getInstanceBytes();

        depth = dumpReader.readInt();

        readFields(dsc);
    }

    public String getReferrerName(ObjectReference ref) {
        FieldInfo fo = getClassDescriptor().getAllInstanceFields().get(ref.getIndex());
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append(SignatureParser.getVerbose(fo.getSignature()));
        sb.append(" <b>");
        sb.append(fo.getName());
        sb.append("</b>");

        ClassInfo ci = fo.getDefiningClass();
        // Compares this object's id with the declaring class's id to decide whether to add the
        // gray declared-by note.
        if (objectId != ci.getClassId()) {
            sb.append(" <font color=\"808080\">(declared by ");
            sb.append(ci.getClassName());
            sb.append("</font>)");
        }
        return sb.toString();
    }


    public String getReferrerDescription(ObjectReference ref, boolean includeDeclaredBy) {
        FieldInfo fo = getClassDescriptor().getAllInstanceFields().get(ref.getIndex());
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(fo.getName());
        sb.append(":bold} of ");
        sb.append(getLabel());
        // Identity check on the descriptor: a field inherited from another class adds a gray note
        // in the same brace markup, e.g. "{next:bold} of X {(declared by Y):f:(128,128,128)}".
        if (includeDeclaredBy && getClassDescriptor() != fo.getDefiningClass()) {
            sb.append(" {(declared by ");
            sb.append(fo.getDefiningClass().getClassName());
            sb.append(')');
            sb.append(":f:(128,128,128)}");
        }

        return sb.toString();
    }

    
    public String getReferrerLabel(ObjectReference ref, boolean transparent, boolean includeDeclaredBy) {
        FieldInfo fo = getClassDescriptor().getAllInstanceFields().get(ref.getIndex());
        StringBuilder sb = new StringBuilder();

        // Transparent output drops the brace markup and shows the plain name. In either case a
        // trailing space ends the label.
        if (transparent) {
            sb.append(fo.getName());
        }
        else {
            sb.append("{");
            sb.append(fo.getName());
            sb.append(":bold}");
        }

        if (includeDeclaredBy && getClassDescriptor() != fo.getDefiningClass()) {
            sb.append(" {(declared by ");
            sb.append(fo.getDefiningClass().getClassName());
            sb.append(')');
            sb.append(":f:(128,128,128)}");
        }

        sb.append(' ');

        return sb.toString();
    }


    public String getDisplayLabel(boolean referred) {
        if (referred)
            return "{" + getLabel() + ":bold}";
        else
            return getLabel();
    }


    /**
     * Returns the class that declares the referenced field, which may differ from this object's
     * own class descriptor.
     */
    public ClassInfo getCachedClassDescriptor(ObjectReference ref) {
        FieldInfo fo = getClassDescriptor().getAllInstanceFields().get(ref.getIndex());
        return fo.getDefiningClass();        
    }


    /**
     * index always equals i, so each match reports the field's position. The unboxed Long compare
     * picks out fields whose stored id equals the given id.
     */
    public void addReferencesTo(long id, List<HoldingReference> result) {
        try {
            int index = 0;
            for (int i = 0; i < getClassDescriptor().getAllInstanceFields().size(); i++) {
                if (getClassDescriptor().getAllInstanceFields().get(i).isObjectType() && ((Long) getFieldValues().get(i)) == id)
                    result.add(new HoldingReference(ReferenceKind.INSTANCE_FIELD, objectId, index, this));
                index++;
            }
        }
        catch (IndexOutOfBoundsException e) {
            System.err.println("InstanceDump.addReferencesTo: " + e);
        }
    }

}
