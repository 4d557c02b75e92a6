/*
 * Extracts the objects held inside a collection or object array in a heap dump into a new object
 * list by walking the internal fields of known java.util classes. referencesOf looks up the
 * requested object and picks a walker by exact class name. Each walker reads fields by name
 * through getField, which turns the stored id back into a heap item through the reader. Map
 * walkers take two flags that choose keys, values or both, while set walkers always ask for keys
 * only. Classes not listed, and items of other kinds, yield an empty list.
 */
package com.zendeno.core.dominator;

import com.zendeno.core.comm.message.ThreadDumpRequest;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.heapdump.ArrayRecord;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.InstanceDump;
import com.zendeno.core.heapdump.ObjectKind;

import java.io.IOException;
import java.util.Stack;

public class DatasetBuilder {
    private HeapDumpReader reader;

    public DatasetBuilder(HeapDumpReader reader) {
        this.reader = reader;
    }

    /**
     * Finds the field's position in the class's full instance field list and reads the value at
     * the same position, so field values must be parallel to getAllInstanceFields. The value is
     * cast to Long as an object id and resolved through the reader. Returns null when no field has
     * the name; if the name occurs more than once, the first position wins.
     */
    private HeapItem getField(InstanceDump parent, String name) throws IOException {
        ClassInfo desc = parent.getClassDescriptor();
        for (int i = 0; i < desc.getAllInstanceFields().size(); i++) {
            if (desc.getAllInstanceFields().get(i).getName().equals(name)) {
                return reader.getItemById((Long)parent.getFieldValues().get(i));
            }
        }
        return null;
    }

    /**
     * Every slot of the array is passed to the list, each value taken as an object id and loaded
     * with loadObject rather than getItemById.
     */
    private void addArrayElements(HeapObjectList dataset, HeapItem array) throws IOException {
        for (Object value : array.getFieldValues()) {
            dataset.addObject(reader.loadObject((Long)value));
        }
    }

    /**
     * Walks a circular list with a sentinel, starting at header.next and following next until the
     * walk returns to the header, adding each node's element field. An empty list has header.next
     * pointing back at the header, so nothing is added. The != test compares identity, so the loop
     * ends only if the reader returns the same header instance for the same id.
     */
    private void addLinkedListElements(HeapObjectList dataset, InstanceDump linkedList) throws IOException {
        InstanceDump header = (InstanceDump)getField(linkedList, "header");
        InstanceDump node = (InstanceDump)getField(header, "next");
        while (node != header) {
            dataset.addObject(getField(node, "element"));
            node = (InstanceDump)getField(node, "next");
        }
    }

    /**
     * Hash maps keep the key in a field named key; WeakHashMap is handled by calling
     * addHashEntriesByField with referent instead.
     */
    private void addHashEntries(HeapObjectList dataset, HeapItem parent, boolean addKeys, boolean addValues) throws IOException {
        addHashEntriesByField(dataset, parent, addKeys, addValues, "key");
    }

    /**
     * Visits every slot of the bucket array in table and follows each chain through next until the
     * lookup yields null. The field named fieldName is added when addKeys is set and value when
     * addValues is set. With both flags false nothing is added; with both true each entry adds its
     * key and then its value.
     */
    private void addHashEntriesByField(HeapObjectList dataset, HeapItem parent, boolean addKeys, boolean addValues, String fieldName) throws IOException {
        ArrayRecord table = (ArrayRecord)getField((InstanceDump)parent, "table");
        for (Object value : table.getFieldValues()) {
            InstanceDump entry = (InstanceDump)reader.getItemById((Long)value);
            while (entry != null) {
                if (addKeys) {
                    dataset.addObject(getField(entry, fieldName));
                }
                if (addValues) {
                    dataset.addObject(getField(entry, "value"));
                }
                entry = (InstanceDump)getField(entry, "next");
            }
        }
    }

    /**
     * Traverses the binary tree from root with an explicit stack instead of recursion, so a deep
     * tree cannot overflow the call stack. Left is pushed before right, so right subtrees are
     * popped first and the result is a depth-first preorder, not the map's key order. A null root,
     * as in an empty map, adds nothing.
     */
    private void addTreeEntries(HeapObjectList dataset, HeapItem itemParent, boolean addKeys, boolean addValues) throws IOException {
        InstanceDump parent = (InstanceDump)itemParent;
        Stack<InstanceDump> stack = new Stack<InstanceDump>();
        InstanceDump root = (InstanceDump)getField(parent, "root");
        if (root != null) {
            stack.push(root);
        }
        while (!stack.empty()) {
            InstanceDump item = stack.pop();
            if (addKeys) {
                dataset.addObject(getField(item, "key"));
            }
            if (addValues) {
                dataset.addObject(getField(item, "value"));
            }
            InstanceDump left = (InstanceDump)getField(item, "left");
            if (left != null) {
                stack.push(left);
            }
            InstanceDump right = (InstanceDump)getField(item, "right");
            if (right != null) {
                stack.push(right);
            }
        }
    }

    /**
     * Collects the elements, keys or values held by a known collection
     * instance or by an object array.
     */
    public HeapObjectList referencesOf(ThreadDumpRequest request) throws IOException {
        // The list is returned even when nothing matched.
        HeapObjectList dataset = reader.newSet(true);

        // The request's thread id is used as the id of the object to inspect; its include-stacks
        // flag selects keys and its include-locks flag selects values.
        HeapItem item = reader.getItemById(request.getThreadId());
        boolean addKeys = request.isIncludeStacks();
        boolean addValues = request.isIncludeLocks();
        // Matching is by exact class name, so subclasses of these types fall through and add
        // nothing.
        if (item.getKind() == ObjectKind.INSTANCE_OF_CLASS) {
            InstanceDump instance = (InstanceDump)item;
            String className = instance.getClassDescriptor().getClassName();
            if (className.equals("java.util.ArrayList") || className.equals("java.util.Vector")) {
                HeapItem array = getField(instance, "elementData");
                addArrayElements(dataset, array);
            }
            else if (className.equals("java.util.LinkedList")) {
                addLinkedListElements(dataset, instance);
            }
            else if (className.equals("java.util.TreeMap")) {
                addTreeEntries(dataset, instance, addKeys, addValues);
            }
            else if (className.equals("java.util.HashSet") || className.equals("java.util.LinkedHashSet")) {
                // HashSet and LinkedHashSet hold their elements as the keys of an inner map in
                // field map, so only keys are taken, whatever the request's flags.
                addHashEntries(dataset, getField(instance, "map"), true, false);
            }
            else if (className.equals("java.util.TreeSet")) {
                // TreeSet keeps its elements as the keys of the inner map in field m.
                addTreeEntries(dataset, getField(instance, "m"), true, false);
            }
            else if (className.equals("java.util.HashMap") || className.equals("java.util.Hashtable") || className.equals("java.util.LinkedHashMap")) {
                addHashEntries(dataset, instance, addKeys, addValues);
            }
            else if (className.equals("java.util.WeakHashMap")) {
                // WeakHashMap entries hold their key in referent rather than key.
                addHashEntriesByField(dataset, instance, addKeys, addValues, "referent");
            }
        }
        else if (item.getKind() == ObjectKind.OBJECT_ARRAY) {
            addArrayElements(dataset, item);
        }
        return dataset;
    }
}
