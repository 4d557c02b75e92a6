/*
 * Stands in for jclasslib's BrowserComponent (the maker's, not to be used): shows the structure of the class file
 * that BrowserServices supplies as a tree (general information, interfaces, fields, methods, attributes) and the
 * details of the selected node, for a method its bytecode.
 */
package org.gjt.jclasslib.browser;

import org.gjt.jclasslib.structures.AttributeInfo;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;
import org.gjt.jclasslib.structures.attributes.CodeAttribute;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class BrowserComponent extends JPanel {

    private final BrowserServices services;
    private final BrowserTreePane treePane;
    private final BrowserHistory history;
    private final JTextArea detailArea = new JTextArea();

    public BrowserComponent(BrowserServices services) {
        this.services = services;
        history = new BrowserHistory(this);
        treePane = new BrowserTreePane(this);
        detailArea.setEditable(false);
        detailArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, detailArea.getFont().getSize()));
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, new JScrollPane(detailArea));
        splitPane.setDividerLocation(250);
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    public BrowserServices getServices() {
        return services;
    }

    public BrowserTreePane getTreePane() {
        return treePane;
    }

    public BrowserHistory getHistory() {
        return history;
    }

    /** Shows the class file that the services supply now, from its general information. */
    public void reset() {
        history.clear();
        treePane.rebuild(services.getClassFile());
    }

    /** The text shown for the selected node. */
    public String getDetailText() {
        return detailArea.getText();
    }

    void showDetails(BrowserTreePane.Entry entry) {
        String text;
        try {
            text = entry == null ? "" : describe(services.getClassFile(), entry);
        } catch (InvalidByteCodeException e) {
            text = "Invalid class file: " + e.getMessage();
        }
        detailArea.setText(text);
        detailArea.setCaretPosition(0);
    }

    private String describe(ClassFile classFile, BrowserTreePane.Entry entry) throws InvalidByteCodeException {
        StringBuilder out = new StringBuilder();
        switch (entry.kind) {
            case GENERAL:
                out.append("Minor version: ").append(classFile.getMinorVersion()).append('\n');
                out.append("Major version: ").append(classFile.getMajorVersion()).append('\n');
                out.append("Constant pool count: ").append(classFile.getConstantPoolCount()).append('\n');
                out.append("Access flags: ").append(AccessFlags.describe(classFile.getAccessFlags(), AccessFlags.CLASS)).append('\n');
                out.append("This class: ").append(classFile.getThisClassName()).append('\n');
                out.append("Super class: ").append(classFile.getSuperClassName()).append('\n');
                out.append("Interfaces count: ").append(classFile.getInterfaces().length).append('\n');
                out.append("Fields count: ").append(classFile.getFields().length).append('\n');
                out.append("Methods count: ").append(classFile.getMethods().length).append('\n');
                out.append("Attributes count: ").append(classFile.getAttributes().length).append('\n');
                break;
            case INTERFACE:
                out.append("Interface: ").append(classFile.getConstantPoolEntryName(classFile.getInterfaces()[entry.index])).append('\n');
                break;
            case FIELD:
            case METHOD:
                MethodInfo member = entry.kind == BrowserTreePane.Kind.FIELD ? classFile.getFields()[entry.index] : classFile.getMethods()[entry.index];
                out.append("Name: ").append(member.getName()).append('\n');
                out.append("Descriptor: ").append(member.getDescriptor()).append('\n');
                out.append("Access flags: ").append(AccessFlags.describe(member.getAccessFlags(),
                        entry.kind == BrowserTreePane.Kind.FIELD ? AccessFlags.FIELD : AccessFlags.METHOD)).append('\n');
                appendAttributes(out, member.getAttributes());
                CodeAttribute code = (CodeAttribute) member.findAttribute(CodeAttribute.class);
                if (code != null) {
                    out.append("\nMaximum stack size: ").append(code.getMaxStack()).append('\n');
                    out.append("Maximum local variables: ").append(code.getMaxLocals()).append('\n');
                    out.append("Code length: ").append(code.getCode().length).append("\n\n");
                    out.append(new Disassembler(classFile, code.getCode()).disassemble());
                }
                break;
            case ATTRIBUTE:
                AttributeInfo attribute = classFile.getAttributes()[entry.index];
                out.append("Attribute: ").append(attribute.getName()).append('\n');
                out.append("Length: ").append(attribute.getInfo().length).append('\n');
                break;
            default:
                break;
        }
        return out.toString();
    }

    private void appendAttributes(StringBuilder out, AttributeInfo[] attributes) throws InvalidByteCodeException {
        if (attributes.length == 0) {
            return;
        }
        out.append("Attributes:");
        for (AttributeInfo attribute : attributes) {
            out.append(' ').append(attribute.getName());
        }
        out.append('\n');
    }
}
