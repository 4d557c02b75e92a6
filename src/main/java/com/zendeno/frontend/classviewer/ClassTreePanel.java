/*
 * Builds the class-and-method tree offered in a drop-down selector and turns each selection into
 * updates of the host's bytecode and source panels. showMethod starts from the host's class file,
 * adds the source file's own class first when that differs, recurses through the InnerClasses
 * attribute, and hangs sorted method nodes under each class. It then preselects the requested
 * class or method and calls updateSelection, which sends method nodes to showMethodSource and
 * class nodes to showClassSource. Source lines come from a method's LineNumberTable and a backward
 * walk through the host's source lines; results are 1-based, and -1 or Integer.MAX_VALUE mean not
 * found.
 */
package com.zendeno.frontend.classviewer;

import com.jidesoft.swing.JideButton;
import com.zendeno.frontend.FrontendApplication;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.gjt.jclasslib.structures.MethodInfo;
import org.gjt.jclasslib.structures.attributes.CodeAttribute;
import org.gjt.jclasslib.structures.attributes.InnerClassesAttribute;
import org.gjt.jclasslib.structures.attributes.InnerClassesEntry;
import org.gjt.jclasslib.structures.attributes.LineNumberTableAttribute;
import org.gjt.jclasslib.structures.attributes.LineNumberTableEntry;


public class ClassTreePanel extends JPanel implements ItemListener, ActionListener
{
	private static final Icon startIcon = FrontendApplication.loadIcon("start_16.png");

	private ClassViewer host;

	private SnapshotTreeComboBox selector;
	private JideButton          sourceButton;

	public ClassTreePanel(ClassViewer host)
	{
		this.host = host;

		createWidgets();
		layoutComponents();
		addListeners();
	}

	private void createWidgets()
	{
		selector = new SnapshotTreeComboBox();
		selector.setEditable(false);

		sourceButton = new JideButton(startIcon);
		sourceButton.setButtonStyle(JideButton.FLAT_STYLE);
		sourceButton.setEnabled(false);
		sourceButton.setToolTipText("Show the selected element in the source viewer");
	}

	private void layoutComponents()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		add(new JLabel("Show: "), BorderLayout.WEST);
		add(selector, BorderLayout.CENTER);
		add(sourceButton, BorderLayout.EAST);
	}

	private void addListeners()
	{
		selector.addItemListener(this);
		sourceButton.addActionListener(this);
	}

	public void itemStateChanged(ItemEvent event)
	{
		// Only the SELECTED half of a change is handled, so switching items updates the panels
		// once and not also for the deselected item.
		if (event.getStateChange() == ItemEvent.SELECTED)
		{
			updateSelection();
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		// Re-applies the current selection, pushing it to the bytecode and source panels again.
		if (event.getSource() == sourceButton)
		{
			updateSelection();
		}
	}

	public void clearTree()
	{
		selector.setTreeModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
		selector.setSelectedItem(null);
	}

	public void showMethod(String method, String signature)
	{
		ClassFile classFile = host.getClassFile();
		ClassFile sourceClassFile = null;

		if (classFile == null)
		{
			clearTree();
		}
		else
		{
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
			SourceLocation sourceLocation = host.getSourceFile();
			String sourceClassName = null;
			if (sourceLocation != null)
			{
				sourceClassName = com.A.A.B.chooser.NameUtils.getQualifiedName(sourceLocation.getPackageName(), sourceLocation.getClassName());
			}
			try
			{
				// Class file names use slashes, so they are turned into dots before the
				// comparison. For example, source class a.Outer with class file a/Outer$Inner
				// differ, so a.Outer is read and the tree reaches the shown class through its
				// inner classes.
				if (sourceLocation != null
						&& !sourceClassName.equals(classFile.getThisClassName().replace('/', '.')))
				{
					sourceClassFile = SourceLocation.readClassFile(sourceLocation
							.getPackageName(), sourceLocation.getClassName(), sourceLocation
							.getClassPath(), host.getFrame());
				}

				List<String> classList = new ArrayList<String>();

				if (sourceClassFile != null)
				{
					host.updateTitle(sourceClassFile.getThisClassName().replace('/', '.'));
					addClassNodes(sourceClassFile, rootNode, classList);
				}

				// classList holds the slash-form names of every class added so far. The shown
				// class gets its own top-level node only when no source class was read or the
				// inner-class walk did not reach it.
				if (sourceClassFile == null || !classList.contains(classFile.getThisClassName()))
				{
					addClassNodes(classFile, rootNode, classList);
				}
			}
			catch (InvalidByteCodeException e)
			{
				// Only printed; the nodes added before the failure are still installed as the
				// model below.
				e.printStackTrace();
			}

			DefaultTreeModel model = new DefaultTreeModel(rootNode);
			selector.setTreeModel(model);
			selectTreeNode(method, signature);
			updateSelection();
		}
	}

	private void addClassNodes(ClassFile classFile, DefaultMutableTreeNode parentNode, List<String> classList) throws InvalidByteCodeException
	{
		// Inner classes are added before methods, so nested class nodes come first among a class's
		// children. The name is recorded only after its inner classes are done.
		ClassTreeNode classNode = new ClassTreeNode(classFile);
		parentNode.add(classNode);
		addInnerClasses(classFile, classNode, classList);
		addMethodNodes(classFile, classNode);
		classList.add(classFile.getThisClassName());
	}

	private void addInnerClasses(ClassFile parentClassFile, ClassTreeNode parentClassNode, List<String> classList) throws InvalidByteCodeException
	{
		InnerClassesAttribute innerClassesAttribute =
				(InnerClassesAttribute) parentClassFile.findAttribute(InnerClassesAttribute.class);
		if (innerClassesAttribute == null)
		{
			return;
		}

		InnerClassesEntry[] innerClassesEntries = innerClassesAttribute.getClasses();
		String parentClassName = parentClassFile.getThisClassName();

		for (InnerClassesEntry entry : innerClassesEntries)
		{
			String outerClassName = parentClassFile.getConstantPoolEntryName(entry.getOuterClassInfoIndex());
			String innerName = parentClassFile.getConstantPoolEntryName(entry.getInnerNameIndex());
			// This skips entries whose outer class or inner name resolves to null, and entries for
			// classes nested in another outer class. Under the class file format, local and
			// anonymous classes lack an outer class index and anonymous ones lack an inner name.
			if (innerName != null && outerClassName != null && outerClassName.equals(parentClassName))
			{
				String innerClassName = parentClassFile.getConstantPoolEntryName(entry.getInnerClassInfoIndex());
				ClassFile innerClassFile;
				// The host's own ClassFile instance is reused and not read again, because
				// selectTreeNode finds the node to select by identity against that instance.
				if (innerClassName.equals(host.getClassFile().getThisClassName()))
				{
					innerClassFile = host.getClassFile();
				}
				else
				{
					String fullInnerClassName = innerClassName.replace('/', '.');
					innerClassFile = SourceLocation.readClassFile(com.A.A.B.chooser.NameUtils.getPackageName(fullInnerClassName),
							com.A.A.B.chooser.NameUtils.getClassName(fullInnerClassName), host.getClassPath(), null);
				}
				// A class that could not be read from the host's class path comes back null and
				// adds no node.
				if (innerClassFile != null)
				{
					addClassNodes(innerClassFile, parentClassNode, classList);
				}
			}
		}
	}

	private void addMethodNodes(ClassFile classFile, ClassTreeNode classNode) throws InvalidByteCodeException
	{
		MethodInfo[] methods = classFile.getMethods();
		ArrayList<MethodNode> methodNodes = new ArrayList<MethodNode>(methods.length);
		for (MethodInfo method : methods)
		{
			CodeAttribute codeAttribute = (CodeAttribute) method.findAttribute(CodeAttribute.class);
			// Only methods with a Code attribute get nodes, so abstract and native methods are
			// left out.
			if (codeAttribute != null)
			{
				methodNodes.add(new MethodNode(method));
			}
		}
		Collections.sort(methodNodes);

		for (MethodNode methodNode : methodNodes)
		{
			classNode.add(methodNode);
		}
	}

	private void showMethodSource(ClassFile classFile, MethodInfo method)
	{
		try
		{
			// If the name or descriptor cannot be read, the exception is printed and the bytecode
			// panel is not updated, but the source line is still highlighted.
			host.getBytecodePanel().showClassFile(classFile, method.getName(), method.getDescriptor());
		}
		catch (InvalidByteCodeException e)
		{
			e.printStackTrace();
		}
		if (host.getSourceFile() != null)
		{
			host.getSourcePanel().highlightLine(findMethodLine(method));
		}
	}

	private void showClassSource(ClassFile classFile)
	{
		if (host.getSourceFile() != null)
		{
			host.getSourcePanel().highlightLine(findClassLine(classFile));
		}
		host.getBytecodePanel().showClassFile(classFile, null, null);
	}

	private int findClassLine(ClassFile classFile)
	{
		MethodInfo[] methods = classFile.getMethods();
		int result = Integer.MAX_VALUE;

		for (MethodInfo method : methods)
		{
			int methodLine = findMethodLine(method);
			if (methodLine >= 0)
			{
				result = Math.min(methodLine, result);
			}
		}

		String[] lines = host.getSourceLines();
		if (result < Integer.MAX_VALUE && result < lines.length)
		{
			// walk back to the line declaring the class
			while (result > 0 && lines[result - 1].indexOf(" class ") <= -1)
			{
				result--;
			}
		}

		return result;
	}

	private int findMethodLine(MethodInfo method)
	{
		String methodName = "";
		try
		{
			methodName = method.getName();
		}
		catch (InvalidByteCodeException e)
		{
			e.printStackTrace();
		}
		String displayName = getMethodDisplayName(method);
		if (displayName == null)
		{
			return -1;
		}

		CodeAttribute codeAttribute = (CodeAttribute) method.findAttribute(CodeAttribute.class);
		if (codeAttribute == null)
		{
			return -1;
		}

		LineNumberTableAttribute lineNumberTableAttribute = (LineNumberTableAttribute) codeAttribute
				.findAttribute(LineNumberTableAttribute.class);
		if (lineNumberTableAttribute == null)
		{
			return -1;
		}

		LineNumberTableEntry[] entries = lineNumberTableAttribute.getLineNumberTable();
		String[] sourceLines = host.getSourceLines();

		int result = Integer.MAX_VALUE;

		if (methodName.equals("<init>") && entries.length > 0)
		{
			result = entries[0].getLineNumber();
		}
		else
		{
			for (LineNumberTableEntry lineNumberTableEntry : entries)
			{
				result = Math.min(result, lineNumberTableEntry.getLineNumber());
			}

			if (result < sourceLines.length)
			{
				// walk back to the opening brace, then to the line with the method name
				while (result > 0 && sourceLines[result - 1].indexOf('{') <= -1)
				{
					result--;
				}
				while (result > 0 && sourceLines[result - 1].indexOf(displayName) <= -1)
				{
					result--;
				}
			}
		}

		if (result >= sourceLines.length)
		{
			return -1;
		}
		else
		{
			return result;
		}
	}

	private void selectTreeNode(String methodName, String signature)
	{
		TreeModel model = selector.getTreeModel();
		ClassFile classFile = host.getClassFile();

		ClassTreeNode classNode = null;
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
		Enumeration enumeration = rootNode.depthFirstEnumeration();
		while (enumeration.hasMoreElements())
		{
			Object next = enumeration.nextElement();
			if (next instanceof ClassTreeNode)
			{
				ClassTreeNode classTreeNode = (ClassTreeNode) next;
				// Matches by identity, so the host's ClassFile must be the very object placed in
				// the tree; otherwise nothing is selected.
				if (classTreeNode.getClassFile() == classFile)
				{
					classNode = classTreeNode;
					break;
				}
			}
		}

		if (classNode == null)
		{
			return;
		}

		if (methodName == null)
		{
			showClassSource(classFile);
			selector.selectNode(classNode);
		}
		else
		{
			// Only direct children are scanned, which is where addMethodNodes puts a class's
			// methods.
			int methodCount = classNode.getChildCount();
			for (int i = 0; i < methodCount; ++i)
			{
				TreeNode treeNode = classNode.getChildAt(i);
				if (!(treeNode instanceof MethodNode))
				{
					continue;
				}
				MethodNode methodNode = (MethodNode) treeNode;
				if (!methodNode.getName().equals(methodName))
				{
					continue;
				}
				String currentDescriptor = methodNode.getDescriptor();
				// The signature only has to be a prefix of the descriptor, so "(I)" matches
				// "(I)V". The first match in sorted order wins.
				if (currentDescriptor.startsWith(signature))
				{
					selector.selectNode((MethodNode) treeNode);
					break;
				}
			}
		}

		selector.requestFocus();
	}

	private String getMethodDisplayName(MethodInfo method)
	{
		String displayName;
		try
		{
			displayName = method.getName();
		}
		catch (InvalidByteCodeException e)
		{
			return null;
		}
		// Neither special name appears in source, so constructors are looked for by the host's
		// class name and static initializers by the word "static".
		if (displayName.equals("<init>"))
		{
			displayName = host.getClassName();
		}
		else if (displayName.equals("<clinit>"))
		{
			displayName = "static";
		}
		return displayName;
	}

	private void updateSelection()
	{
		Object selectedItem = selector.getSelectedItem();
		if (selectedItem instanceof DefaultMutableTreeNode)
		{
			// The selector may hold a tree node or a TreePath; nodes become paths so both are
			// handled alike.
			selectedItem = new TreePath(((DefaultMutableTreeNode) selectedItem).getPath());
		}
		if (selectedItem != null)
		{
			TreePath selectedPath = (TreePath) selectedItem;
			Object lastPathComponent = selectedPath.getLastPathComponent();
			if (lastPathComponent instanceof MethodNode)
			{
				// A method node's parent is its class node, as built by addMethodNodes.
				ClassTreeNode classNode = (ClassTreeNode) selectedPath.getParentPath()
						.getLastPathComponent();
				MethodInfo method = ((MethodNode) lastPathComponent).getMethodInfo();
				showMethodSource(classNode.getClassFile(), method);
			}
			else if (lastPathComponent instanceof ClassTreeNode)
			{
				showClassSource(((ClassTreeNode) lastPathComponent).getClassFile());
			}
			sourceButton.setEnabled(true);
		}
		else
		{
			sourceButton.setEnabled(false);
		}
	}
}
