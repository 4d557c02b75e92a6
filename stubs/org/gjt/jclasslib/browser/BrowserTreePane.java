/*
 * Stands in for jclasslib's BrowserTreePane (the maker's, not to be used): the tree of the class file browser,
 * with a node for the general information and for each interface, field, method and attribute.
 */
package org.gjt.jclasslib.browser;

import org.gjt.jclasslib.browser.config.window.BrowserPath;
import org.gjt.jclasslib.structures.AttributeInfo;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class BrowserTreePane extends JPanel {

    enum Kind { CATEGORY, GENERAL, INTERFACE, FIELD, METHOD, ATTRIBUTE }

    /** What a tree node stands for; index is the position in the class file's list of that kind. */
    static class Entry {
        final Kind kind;
        final int index;
        final String title;

        Entry(Kind kind, int index, String title) {
            this.kind = kind;
            this.index = index;
            this.title = title;
        }

        public String toString() {
            return title;
        }
    }

    private final BrowserComponent browser;
    private final JTree tree;
    private final DefaultTreeModel model;

    BrowserTreePane(BrowserComponent browser) {
        this.browser = browser;
        model = new DefaultTreeModel(new DefaultMutableTreeNode("Class file"));
        tree = new JTree(model);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(e -> selectionChanged());
        setLayout(new BorderLayout());
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    public JTree getTree() {
        return tree;
    }

    /** Selects the method with the given name and descriptor; a null descriptor takes the first of that name. */
    public void showMethod(String methodName, String methodSignature) {
        ClassFile classFile = browser.getServices().getClassFile();
        if (classFile == null) {
            return;
        }
        MethodInfo[] methods = classFile.getMethods();
        for (int i = 0; i < methods.length; i++) {
            try {
                if (methods[i].getName().equals(methodName)
                        && (methodSignature == null || methods[i].getDescriptor().equals(methodSignature))) {
                    DefaultMutableTreeNode node = findNode(Kind.METHOD, i);
                    if (node != null) {
                        select(node);
                    }
                    return;
                }
            } catch (InvalidByteCodeException e) {
                return;
            }
        }
    }

    void rebuild(ClassFile classFile) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Class file");
        if (classFile != null) {
            try {
                // Unlike jclasslib's tree, this one has no constant pool node, and members get no
                // child nodes for their attributes.
                root.add(new DefaultMutableTreeNode(new Entry(Kind.GENERAL, 0, "General Information")));
                DefaultMutableTreeNode interfaces = category(root, "Interfaces");
                int[] interfaceIndices = classFile.getInterfaces();
                for (int i = 0; i < interfaceIndices.length; i++) {
                    interfaces.add(new DefaultMutableTreeNode(new Entry(Kind.INTERFACE, i, classFile.getConstantPoolEntryName(interfaceIndices[i]))));
                }
                addMembers(category(root, "Fields"), Kind.FIELD, classFile.getFields());
                addMembers(category(root, "Methods"), Kind.METHOD, classFile.getMethods());
                DefaultMutableTreeNode attributes = category(root, "Attributes");
                AttributeInfo[] attributeInfos = classFile.getAttributes();
                for (int i = 0; i < attributeInfos.length; i++) {
                    attributes.add(new DefaultMutableTreeNode(new Entry(Kind.ATTRIBUTE, i, attributeInfos[i].getName())));
                }
            } catch (InvalidByteCodeException e) {
                root.add(new DefaultMutableTreeNode("Invalid class file: " + e.getMessage()));
            }
        }
        model.setRoot(root);
        if (root.getChildCount() > 0) {
            select((DefaultMutableTreeNode) root.getFirstChild());
        } else {
            browser.showDetails(null);
        }
    }

    void selectPath(BrowserPath path) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getRoot();
        for (String title : path.getTitles()) {
            DefaultMutableTreeNode next = null;
            for (int i = 0; i < node.getChildCount() && next == null; i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                if (title.equals(String.valueOf(child.getUserObject()))) {
                    next = child;
                }
            }
            if (next == null) {
                return;
            }
            node = next;
        }
        select(node);
    }

    private DefaultMutableTreeNode category(DefaultMutableTreeNode root, String title) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Entry(Kind.CATEGORY, 0, title));
        root.add(node);
        return node;
    }

    private void addMembers(DefaultMutableTreeNode parent, Kind kind, MethodInfo[] members) throws InvalidByteCodeException {
        for (int i = 0; i < members.length; i++) {
            parent.add(new DefaultMutableTreeNode(new Entry(kind, i, members[i].getName() + members[i].getDescriptor())));
        }
    }

    private DefaultMutableTreeNode findNode(Kind kind, int index) {
        Enumeration<?> nodes = ((DefaultMutableTreeNode) model.getRoot()).depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.getUserObject() instanceof Entry) {
                Entry entry = (Entry) node.getUserObject();
                if (entry.kind == kind && entry.index == index) {
                    return node;
                }
            }
        }
        return null;
    }

    private void select(DefaultMutableTreeNode node) {
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    private void selectionChanged() {
        TreePath selection = tree.getSelectionPath();
        Entry entry = null;
        if (selection != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) selection.getLastPathComponent();
            if (node.getUserObject() instanceof Entry) {
                entry = (Entry) node.getUserObject();
            }
            List<String> titles = new ArrayList<String>();
            for (int i = 1; i < selection.getPathCount(); i++) {
                titles.add(String.valueOf(((DefaultMutableTreeNode) selection.getPathComponent(i)).getUserObject()));
            }
            browser.getHistory().updateHistory(new BrowserPath(titles));
        }
        browser.showDetails(entry);
    }
}
