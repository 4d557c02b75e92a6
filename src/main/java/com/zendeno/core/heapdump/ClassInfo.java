package com.zendeno.core.heapdump;

import com.zendeno.api.platform.descriptors.ClassDescriptor;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.collection.base.store.IdBitmap;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.messages.ComponentType;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.primitive.LongStoreFactory;
import com.zendeno.core.util.Disposable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A class of the profiled VM: its name, its fields, its place in the class hierarchy and, in a heap
 * dump, the statistics and ids of its instances.
 */
public class ClassInfo implements Request, ClassDescriptor {

    /**
     * Matched by exact class name against this class and each of its super classes. Hashtable is
     * listed because it does not extend AbstractMap.
     */
    private static final String[] MAP_CLASSES = {"java.util.AbstractMap", "java.util.Hashtable"};
    /**
     * Maps do not extend AbstractCollection, so isCollection also asks isMap.
     */
    private static final String[] COLLECTION_CLASSES = {"java.util.AbstractCollection"};

    protected ClassLookup<ClassInfo> classLookup;
    protected long classObjectId;
    protected String className;
    protected boolean javaLangClass;
    protected ClassHeapStats instanceInfo;
    protected ArrayList<FieldInfo> staticFields = new ArrayList<FieldInfo>();
    protected ArrayList<FieldInfo> instanceFields = new ArrayList<FieldInfo>();
    protected boolean fieldListsSet;
    private ArrayList<FieldInfo> allInstanceFields;
    private long superClassId;
    private long classLoaderId;
    private long signersId;
    private long protectionDomainId;
    private int instanceBytes;
    /**
     * Stays NONE until read sets it, so the array kind constructor leaves it NONE.
     */
    private ComponentType kind = ComponentType.NONE;
    private IdBitmap instances;

    public ClassInfo() {
        // The cast selects this constructor over the one taking an ObjectKind; a bare null would
        // be ambiguous.
        this((ClassLookup<ClassInfo>) null);
    }

    public ClassInfo(ClassLookup<ClassInfo> classLookup) {
        this.classLookup = classLookup;
    }

    /**
     * Stand-in for the class of an array kind that the dump does not describe. Its id is negative
     * so that it cannot collide with the id of a real class.
     */
    public ClassInfo(ObjectKind arrayKind) {
        classObjectId = -arrayKind.getCode();
        className = arrayClassName(arrayKind);
        // No lookup is set here, so getSuperClass of such a class is always null.
        instanceInfo = new ClassHeapStats(arrayKind, classObjectId);
    }

    private static String arrayClassName(ObjectKind kind) {
        switch (kind) {
            case BOOLEAN_ARRAY: return "[Z";
            case BYTE_ARRAY: return "[B";
            case CHAR_ARRAY: return "[C";
            case SHORT_ARRAY: return "[S";
            case INT_ARRAY: return "[I";
            case LONG_ARRAY: return "[J";
            case FLOAT_ARRAY: return "[F";
            case DOUBLE_ARRAY: return "[D";
            // Any other kind gets the object array name without a trailing ";";
            // getArrayDisplayName accepts both forms.
            default: return "[Ljava.lang.Object";
        }
    }

    /**
     * Reads the class record: id, name, component kind, the ids of super class, class loader,
     * signers and protection domain, the instance size and the static and instance fields.
     */
    public void read(DataInputStream2 in) throws IOException {
        // The values are read in the order of the record, so moving one read shifts every later
        // value.
        classObjectId = in.readId();
        className = in.readUTF();
        kind = ComponentType.fromCode(in.readInt());
        superClassId = in.readId();
        classLoaderId = in.readId();
        signersId = in.readId();
        protectionDomainId = in.readId();
        instanceBytes = in.readInt();
        staticFields = readFields(in);
        instanceFields = readFields(in);
        // This is set even when both lists are empty, so hasFieldData tells a read record from one
        // that was never read.
        fieldListsSet = true;
        // This must come before the next line, because getObjectKind uses javaLangClass to tell
        // class objects from plain instances.
        javaLangClass = className.equals("java.lang.Class");
        instanceInfo = new ClassHeapStats(getObjectKind(), classObjectId);
    }

    private ArrayList<FieldInfo> readFields(DataInputStream2 in) throws IOException {
        int count = in.readInt();
        // The list is presized to the count; a negative count makes the ArrayList constructor
        // throw.
        ArrayList<FieldInfo> fields = new ArrayList<FieldInfo>(count);
        for (int i = 0; i < count; i++) {
            // Each field gets this class as its owner.
            FieldInfo field = new FieldInfo(this);
            field.read(in);
            fields.add(field);
        }
        return fields;
    }

    public long getClassId() {
        return classObjectId;
    }

    public long getId() {
        return classObjectId;
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return getDisplayName();
    }

    /**
     * The class name as written in source, with array classes such as "[[I" shown as "int[][]".
     */
    public String getDisplayName() {
        return className.startsWith("[") ? getArrayDisplayName() : className;
    }

    public String getDisplayClassName() {
        return getDisplayName();
    }

    public String getDescription() {
        return getDisplayName();
    }

    /**
     * The name of an array of this class: for an array class its own source form ("[Ljava.lang.String"
     * gives "java.lang.String[]"), for any other class the name followed by "[]".
     */
    public String getArrayDisplayName() {
        if (!className.startsWith("[")) {
            return className + "[]";
        }
        int dimensions = 0;
        // Counts the leading '[': "[[I" has 2 dimensions and element 'I'.
        while (dimensions < className.length() && className.charAt(dimensions) == '[') {
            dimensions++;
        }
        String element;
        switch (className.charAt(dimensions)) {
            case 'Z': element = "boolean"; break;
            case 'B': element = "byte"; break;
            case 'C': element = "char"; break;
            case 'S': element = "short"; break;
            case 'I': element = "int"; break;
            case 'J': element = "long"; break;
            case 'F': element = "float"; break;
            case 'D': element = "double"; break;
            default:
                // Drops the 'L' before the element name and, below, the trailing ';':
                // "[[Ljava.lang.String;" gives "java.lang.String[][]".
                element = className.substring(dimensions + 1);
                if (element.endsWith(";")) {
                    element = element.substring(0, element.length() - 1);
                }
        }
        StringBuilder sb = new StringBuilder(element);
        for (int i = 0; i < dimensions; i++) {
            sb.append("[]");
        }
        return sb.toString();
    }

    /**
     * The kind of the arrays this class describes, or null if it is no array class.
     */
    public ObjectKind getArrayKind() {
        if (className == null || !className.startsWith("[") || className.length() < 2) {
            return null;
        }
        // Only the character after the first '[' counts, so "[[I" is an OBJECT_ARRAY: its elements
        // are int arrays, which are objects.
        switch (className.charAt(1)) {
            case 'Z': return ObjectKind.BOOLEAN_ARRAY;
            case 'B': return ObjectKind.BYTE_ARRAY;
            case 'C': return ObjectKind.CHAR_ARRAY;
            case 'S': return ObjectKind.SHORT_ARRAY;
            case 'I': return ObjectKind.INT_ARRAY;
            case 'J': return ObjectKind.LONG_ARRAY;
            case 'F': return ObjectKind.FLOAT_ARRAY;
            case 'D': return ObjectKind.DOUBLE_ARRAY;
            default: return ObjectKind.OBJECT_ARRAY;
        }
    }

    /**
     * The kind of the objects of this class.
     */
    public ObjectKind getObjectKind() {
        ObjectKind arrayKind = getArrayKind();
        if (arrayKind != null) {
            return arrayKind;
        }
        // Instances of java.lang.Class are class objects.
        return javaLangClass ? ObjectKind.CONCRETE_CLASS : ObjectKind.INSTANCE_OF_CLASS;
    }

    /**
     * True for array classes whose elements are objects.
     */
    public boolean isObjectType() {
        return getArrayKind() == ObjectKind.OBJECT_ARRAY;
    }

    public boolean isJavaLangClass() {
        return javaLangClass;
    }

    public ComponentType getKind() {
        return kind;
    }

    public ClassHeapStats getInstanceInfo() {
        return instanceInfo;
    }

    /**
     * The ids of the instances in the dump, or null if none were added.
     */
    public IdBitmap getInstances() {
        return instances;
    }

    public void addInstance(long heapId, HeapDumpReader reader) {
        // The store is created on the first instance, so a class without instances keeps null.
        if (instances == null) {
            instances = LongStoreFactory.createSpillingStore(reader.getSnapshotId(), HeapObjectList.DEFAULT_CACHE_SIZE);
        }
        instances.add(heapId);
    }

    /**
     * Drops the instance ids together with the files they were kept in.
     */
    public void release() {
        if (instances instanceof Disposable) {
            ((Disposable) instances).dispose();
        }
        // Afterwards getInstances returns null and addInstance starts a new store.
        instances = null;
    }

    public ArrayList<FieldInfo> getStaticFields() {
        return staticFields;
    }

    public ArrayList<FieldInfo> getInstanceFields() {
        return instanceFields;
    }

    /**
     * The instance fields of this class followed by those of its super classes, in the order their
     * values are laid out.
     */
    public ArrayList<FieldInfo> getAllInstanceFields() {
        // Computed once and cached; setSuperClassId clears only this class's cache.
        if (allInstanceFields == null) {
            ArrayList<FieldInfo> fields = new ArrayList<FieldInfo>(instanceFields);
            ClassInfo superClass = getSuperClass();
            // The check for this keeps a class naming itself as its super class from recursing
            // forever.
            if (superClass != null && superClass != this) {
                fields.addAll(superClass.getAllInstanceFields());
            }
            allInstanceFields = fields;
        }
        return allInstanceFields;
    }

    public boolean hasFieldData() {
        return fieldListsSet;
    }

    public void setSuperClassId(long superClassId) {
        this.superClassId = superClassId;
        // The cache includes the super class's fields, so it must be rebuilt.
        allInstanceFields = null;
    }

    public ClassInfo getSuperClass() {
        // An id of 0 stands for no super class.
        return superClassId == 0 || classLookup == null ? null : classLookup.get(superClassId);
    }

    public boolean isMap() {
        return extendsOneOf(MAP_CLASSES);
    }

    /**
     * True for collections and maps.
     */
    public boolean isCollection() {
        return extendsOneOf(COLLECTION_CLASSES) || isMap();
    }

    private boolean extendsOneOf(String[] classNames) {
        // The walk starts with this class itself, so a class named in the list matches too.
        for (ClassInfo c = this; c != null; c = c.getSuperClass()) {
            for (String name : classNames) {
                if (name.equals(c.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getInstanceBytes() {
        return instanceBytes;
    }

    public void setInstanceBytes(int instanceBytes) {
        this.instanceBytes = instanceBytes;
    }

    /**
     * Works out the size of an instance from the fields when the dump does not give it, as a JVM
     * with compressed references lays it out: an object header of a mark word of idSize bytes and
     * a 4-byte class pointer, the field values with 4-byte references, aligned to 8.
     */
    public void computeSizes(int idSize) {
        // A size given by the dump is kept, and arrays have no fixed instance size.
        if (instanceBytes > 0 || getArrayKind() != null) {
            return;
        }
        // The header is a mark word of idSize bytes plus a 4-byte class pointer; with idSize 8
        // that is 12.
        long size = idSize + 4L;
        for (FieldInfo field : getAllInstanceFields()) {
            size += field.sizeOf(4);
        }
        // Rounds up to a multiple of 8: a 12-byte header with an int and a reference gives 20,
        // which is stored as 24.
        instanceBytes = (int) ((size + 7) / 8 * 8);
    }

    public Long getClassLoaderId() {
        return classLoaderId;
    }

    public Long getSignersId() {
        return signersId;
    }

    public Long getProtectionDomainId() {
        return protectionDomainId;
    }

    public String toString() {
        return className;
    }
}
