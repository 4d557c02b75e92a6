package com.zendeno.core.heapdump;

import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The class object of a class: its static field values, the objects its constant pool refers to,
 * its interfaces and its class loader. The described class is the one the object id names.
 */
public abstract class ClassDump extends HeapItem {

    protected List<IndexedReference> constants = new ArrayList<IndexedReference>();
    protected List<InterfaceReference> interfaces = new ArrayList<InterfaceReference>();
    protected BasicNode classLoader = new BasicNode();

    public ClassDump(ClassLookup<ClassInfo> classLookup, HeapObjectRef ref) {
        super(classLookup, ref);
        // Every class object has the kind CONCRETE_CLASS from construction on.
        setKind(ObjectKind.CONCRETE_CLASS);
    }

    public List<IndexedReference> getConstants() {
        // The result is discarded; the call makes sure the record has been loaded before the list
        // is handed out.
        getFieldValues();
        return constants;
    }

    public List<InterfaceReference> getInterfaces() {
        getFieldValues();
        return interfaces;
    }

    public BasicNode getClassLoader() {
        getFieldValues();
        return classLoader;
    }

    /**
     * Reads the rest of the record and hands every reference it holds to the calculator: object
     * values of static fields, constants, interfaces and the class loader.
     */
    protected void visitReferences(DeepSizeCalculator calculator) throws IOException {
        // Cleared first so the values of an earlier load are not kept twice.
        fieldValues.clear();
        loadFields(dumpReader);
        fieldsLoaded = true;
        List<FieldInfo> statics = getStaticFieldList();
        // Values and static fields are paired by position, and only the shorter length is walked.
        // Without a class descriptor no static field is visited.
        for (int i = 0; i < fieldValues.size() && i < statics.size(); i++) {
            // Only object-typed statics hold ids; null values are skipped.
            if (statics.get(i).isObjectType() && fieldValues.get(i) != null) {
                calculator.visit(this, (Long) fieldValues.get(i), false);
            }
        }
        for (IndexedReference constant : constants) {
            calculator.visit(this, constant.getTime(), false);
        }
        for (InterfaceReference reference : interfaces) {
            calculator.visit(this, reference.getTime(), false);
        }
        // The loader slot may be empty, so it is checked before visiting.
        if (classLoader.getTime() != null) {
            calculator.visit(this, classLoader.getTime(), false);
        }
    }

    private List<FieldInfo> getStaticFieldList() {
        ClassInfo classInfo = getClassDescriptor();
        // Without a class descriptor an empty list stands in, so static fields are simply not
        // looked at.
        return classInfo == null ? new ArrayList<FieldInfo>() : classInfo.getStaticFields();
    }

    /**
     * Both null and 0 count as no reference.
     */
    private static boolean isSet(Long id) {
        return id != null && id != 0;
    }

    /**
     * Returns true at the first slot holding a nonzero id.
     */
    public boolean hasLiveReferences() {
        List<FieldInfo> statics = getStaticFieldList();
        List values = getFieldValues();
        for (int i = 0; i < values.size() && i < statics.size(); i++) {
            if (statics.get(i).isObjectType() && isSet((Long) values.get(i))) {
                return true;
            }
        }
        for (IndexedReference constant : constants) {
            if (isSet(constant.getTime())) {
                return true;
            }
        }
        for (InterfaceReference reference : interfaces) {
            if (isSet(reference.getTime())) {
                return true;
            }
        }
        return isSet(classLoader.getTime());
    }

    /**
     * Adds one reference for each static field, constant, interface and class loader slot that
     * holds the given id.
     */
    public void addReferencesTo(long id, List<HoldingReference> result) {
        List<FieldInfo> statics = getStaticFieldList();
        List values = getFieldValues();
        for (int i = 0; i < values.size() && i < statics.size(); i++) {
            if (statics.get(i).isObjectType() && values.get(i) != null && (Long) values.get(i) == id) {
                // The index is the field's position in the static field list.
                result.add(new HoldingReference(ReferenceKind.STATIC_FIELD, objectId, i, this));
            }
        }
        for (int i = 0; i < constants.size(); i++) {
            if (isSet(constants.get(i).getTime()) && constants.get(i).getTime() == id) {
                // Constants carry their own pool index rather than their list position.
                result.add(new HoldingReference(ReferenceKind.CONSTANT, objectId, constants.get(i).getIndex(), this));
            }
        }
        for (int i = 0; i < interfaces.size(); i++) {
            if (isSet(interfaces.get(i).getTime()) && interfaces.get(i).getTime() == id) {
                // Interfaces are numbered by list position.
                result.add(new HoldingReference(ReferenceKind.INTERFACES, objectId, i, this));
            }
        }
        if (isSet(classLoader.getTime()) && classLoader.getTime() == id) {
            // The loader is a single slot, always index 0.
            result.add(new HoldingReference(ReferenceKind.CLASS_LOADER, objectId, 0, this));
        }
    }

    private String slotName(ObjectReference ref) {
        switch (ref.getType()) {
            case STATIC_FIELD:
                List<FieldInfo> statics = getStaticFieldList();
                // An index past the known statics yields a placeholder instead of failing.
                return ref.getIndex() < statics.size() ? statics.get(ref.getIndex()).getName() : "<unknown field>";
            case CONSTANT:
                return "constant";
            case INTERFACES:
                return "interface";
            case CLASS_LOADER:
                return "class loader";
            default:
                return ref.getType().toString();
        }
    }

    private String describedClassName() {
        ClassInfo classInfo = getClassDescriptor();
        return classInfo == null ? "<unknown class>" : classInfo.getClassName();
    }

    public String getReferrerName(ObjectReference ref) {
        // Known static fields get an HTML label with the verbose type. Every other slot falls back
        // to the plain slot name.
        if (ref.getType() == ReferenceKind.STATIC_FIELD && ref.getIndex() < getStaticFieldList().size()) {
            FieldInfo field = getStaticFieldList().get(ref.getIndex());
            return "<html>static " + SignatureParser.getVerbose(field.getSignature()) + " <b>" + field.getName() + "</b>";
        }
        return slotName(ref);
    }

    public String getReferrerDescription(ObjectReference ref, boolean includeDeclaredBy) {
        // The slot name is wrapped in the same {…:bold} form the display labels use.
        return "{" + slotName(ref) + ":bold} of " + describedClassName();
    }

    public String getReferrerLabel(ObjectReference ref, boolean transparent, boolean includeDeclaredBy) {
        String name = slotName(ref);
        // The transparent form leaves out the bold markup. A trailing space is always added.
        return (transparent ? name : "{" + name + ":bold}") + ' ';
    }

    public String getDisplayLabel(boolean referred) {
        if (referred)
            return "{" + getLabel() + ":bold}";
        else
            return getLabel();
    }

    /**
     * The lists are copied, so adding to the clone's lists leaves this object's lists alone; the
     * entries themselves are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        ClassDump copy = (ClassDump) super.clone();
        copy.constants = new ArrayList<IndexedReference>(constants);
        copy.interfaces = new ArrayList<InterfaceReference>(interfaces);
        // A new loader node keeps the clone from sharing this one. The id is carried over only
        // when it is set.
        copy.classLoader = new BasicNode();
        if (classLoader.getTime() != null) {
            copy.classLoader.setTime(classLoader.getTime());
        }
        return copy;
    }
}
