/*
 * Keeps a union-find forest of Element2 nodes, each carrying a value: find returns a tree's root
 * and shortens the path it walked, union links one root under another by rank, and detach cuts a
 * single node from its parent.
 */
package com.welneria.obf.paths;

import java.util.Collection;
import java.util.Iterator;

class DisjointSets {
    //---------------------------------------------------------------
    //### Initialization
    //---------------------------------------------------------------
    public DisjointSets() {

    }

    public Element2 makeSet(Object value) {
        return new Element2(value);
    }

    /**
     * Two passes: the first climbs to the root, the second walks the same path again and points
     * each node straight at the root, so later finds on them take one step.
     */
    public Element2 find(Element2 element) {

        // check if element is a Root
        Element2 parent = element.parent;
        if (parent == null) // yes
            return element;

        // find Root-Node
        Element2 rootNode = element;
        while (rootNode.parent != null)
            rootNode = rootNode.parent;

        // let the nodes on the path point directly to the root
        while (parent != rootNode) {
            element.parent = rootNode;
            element = parent;
            parent = element.parent;
        }
        return rootNode;
    }

    public boolean same(Element2 elem1, Element2 elem2) {

        return find(elem1) == find(elem2);
    }

    /**
     * A larger set1 rank keeps set1's root; ties and smaller ranks hang set1's root under set2's
     * root. The kept root's rank grows by the absorbed one, so two singletons give set2's root
     * rank 2.
     */
    public void union(Element2 set1, Element2 set2) {

        Element2 takeRoot = find(set1);
        Element2 getRoot = find(set2);

        if (takeRoot == getRoot)
            return;

        if (takeRoot.rank > getRoot.rank) {
            getRoot.parent = takeRoot;
            takeRoot.rank += getRoot.rank;
        } else {
            takeRoot.parent = getRoot;
            getRoot.rank += takeRoot.rank;
        }
    }

    /**
     * Makes elem a root and resets its former parent's rank to 1; nodes below elem still point to
     * it.
     */
    void detach(Element2 elem) {

        Element2 parent = elem.parent;
        if (parent != null) {
            parent.rank = 1;
            elem.parent = null;
        }
    }

    /**
     * Every item must be an Element2, or the cast fails.
     */
    public void detachAll(Collection elements) {
        Iterator it = elements.iterator();
        Element2 current;

        while (it.hasNext()) {
            current = (Element2) it.next();
            detach(current);
        }
    }

    public Object getValue(Element2 elem) {
        return elem.value;
    }

    //###############################################################
    //### class Element2
    //###############################################################

    /* package */static class Element2 {
        /**
         * Null marks a root.
         */
        Element2 parent;
        int          rank;
        Object       value;

        protected Element2(Object v) {
            parent = null;
            rank = 1;
            value = v;
        }
    }
}
