/*
 * Opens a Java type or method in an Eclipse editor when a navigation request arrives. navigateTo
 * first resolves the type by its fully qualified name, searching in widening rings of projects. If
 * a method name is given, it picks the first method whose name and normalized parameter signatures
 * match, and otherwise falls back to the type itself. The editor is opened later on the display
 * thread, so a true result means only that the element was found and queued.
 */
package com.zendeno.integrations.eclipse.internal;

import com.zendeno.integrations.eclipse.EclipsePlugin;
import com.zendeno.integrations.protocol.NavigationHandler;
import com.zendeno.integrations.protocol.NavigationRequest;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

public class SourceNavigator implements NavigationHandler {

    private IJavaProject[] projects;

    public SourceNavigator(IJavaProject[] projects) {
        this.projects = projects;
    }

    /**
     * Returns false when no type is found or any exception is thrown, including a null package
     * name. A method name that matches nothing still reveals the enclosing type and returns true.
     */
    public boolean navigateTo(NavigationRequest navigationRequest) {
        try {
            IType type = resolveType(navigationRequest);
            if (type == null) {
                return false;
            }
            IJavaElement javaElement = type;
            if (navigationRequest.getMethodName() != null) {
                // Turns a method signature such as "(Ljava.lang.String;I)V" into its parameter
                // list ["Ljava.lang.String;", "I"] for matching against each candidate's own
                // parameter types.
                String[] paramTypes = Signature.getParameterTypes(navigationRequest.getMethodSignature());
                IMethod[] methods = type.getMethods();
                IMethod foundMethod = null;
                for (int i = 0; i < methods.length; i++) {
                    // Constructors arrive as "<init>", but the Java model names them after the
                    // type, so that case also accepts methods named like the type. Among
                    // overloads, only the first match wins.
                    if (methods[i].getElementName().equals(navigationRequest.getMethodName()) || (navigationRequest.getMethodName().equals("<init>") && methods[i].getElementName().equals(type.getElementName()))) {
                        if (matchParameterTypes(methods[i].getParameterTypes(), paramTypes)) {
                            foundMethod = methods[i];
                            break;
                        }
                    }
                }
                if (foundMethod != null) {
                   javaElement = foundMethod;
                }
            }
            revealElement(javaElement);
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return false;
        }
    }

    private IType resolveType(NavigationRequest navigationRequest) throws JavaModelException {
        String packageName = navigationRequest.getPackageName();
        String className = navigationRequest.getClassName();
        String fullyQualifiedTypeName;
        // An empty package name is the default package, where the qualified name is the bare class
        // name.
        if (packageName.length() == 0) {
            fullyQualifiedTypeName = className;
        } else {
            fullyQualifiedTypeName = packageName + "." + className;
        }
        // The first pass searches only the handler's own projects, so their copy of a type wins
        // over any other project's.
        for (int i = 0; i < projects.length; i++) {
            IType type = projects[i].findType(fullyQualifiedTypeName);
            if (type != null) {
                return type;
            }
        }
        IJavaModel javaModel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
        // The second pass searches the projects each given project requires by name, looked up
        // through the workspace's Java model.
        for (int i = 0; i < projects.length; i++) {
            String[] requiredProjectNames = projects[i].getRequiredProjectNames();
            if (requiredProjectNames != null) {
                for (int j = 0; j < requiredProjectNames.length; j++) {
                    IType type = javaModel.getJavaProject(requiredProjectNames[j]).findType(fullyQualifiedTypeName);
                    if (type != null) {
                        return type;
                    }
                }
            }
        }
        // The last resort is every Java project in the workspace, in model order.
        IJavaProject[] javaProjects = javaModel.getJavaProjects();
        for (int i = 0; i < javaProjects.length; i++) {
            IType type = javaProjects[i].findType(fullyQualifiedTypeName);
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    private boolean matchParameterTypes(String[] parameterTypes1, String[] parameterTypes2) {
        // Overloads with different arity never match, whatever their types.
        if (parameterTypes1.length != parameterTypes2.length) {
            return false;
        }
        for (int i = 0; i < parameterTypes1.length; i++) {
            String type1 = parameterTypes1[i];
            String type2 = parameterTypes2[i];
            if (!normalizeSignature(type1).equals(normalizeSignature(type2))) {
                return false;
            }
        }
        return true;
    }

    // Turns the first resolved class type into an unresolved simple name ('Q' form)
    // so that binary and source signatures can be compared.
    private Object normalizeSignature(String signature) {
        // For example, "Ljava.lang.String;" becomes "Ljava/lang/String;". At 'L', a 'Q' is
        // written, and i jumps to the last '/' before the first ';', so copying resumes at 'S' and
        // yields "QString;". "[Ljava.lang.String;" likewise gives "[QString;", and "I" is
        // unchanged.
        final String classEnd = ";";
        final String packageEnd = "/";

        StringBuffer signatureWithoutPackage = new StringBuffer();
        final String dotReplacedSignature = signature.replace('.', '/');
        char[] characters = dotReplacedSignature.toCharArray();
        boolean classSeen = false;
        for (int i = 0; i < characters.length; i++) {
            final char ch = characters[i];
            switch (ch) {
            // A 'Q' seen before any class is already an unresolved simple name, so an 'L' inside
            // it is copied as is.
            case 'Q':
                classSeen = true;
                signatureWithoutPackage.append(ch);
                break;
            // Once a class has been seen, an 'L' falls through to default and is copied, so only
            // the first class name loses its package.
            case 'L':
                if (!classSeen) {
                    signatureWithoutPackage.append('Q');
                    int classEndIndex = dotReplacedSignature.indexOf(classEnd, i);
                    int packageEndIndex = dotReplacedSignature.lastIndexOf(packageEnd, classEndIndex);
                    // With no '/' before the ';' (a default-package class), i stays put and the
                    // simple name is copied character by character after the 'Q'.
                    if (packageEndIndex > -1) {
                        i = packageEndIndex;
                    }
                    classSeen = true;
                    break;
                }
            default:
                signatureWithoutPackage.append(ch);
            }
        }
        return signatureWithoutPackage.toString();
    }

    private void revealElement(final IJavaElement javaElement) {
        // asyncExec returns at once, and any failure inside run is only printed, never reported to
        // navigateTo's caller.
        EclipsePlugin.getDefault().getDisplay().asyncExec(new Runnable() {
            public void run() {
                try {
                    IEditorPart editor = JavaUI.openInEditor(javaElement);
                    JavaUI.revealInEditor(editor, javaElement);
                    Shell parentShell = EclipsePlugin.getDefault().getParentShell();
                    // Forcing the parent shell active brings the workbench window to the front so
                    // the revealed element is visible.
                    if (parentShell != null) {
                        parentShell.forceActive();
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }
        });
    }
}
