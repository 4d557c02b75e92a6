package com.zendeno.integrations.eclipse;

import com.zendeno.integrations.eclipse.internal.ProfilingSession;
import com.zendeno.integrations.eclipse.internal.SourceNavigator;
import com.zendeno.integrations.protocol.NavigationRequest;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The IDE's part is played here: it creates the plug-in, registers a profiling session over one
 * Java project and asks the plug-in to show sources, as the profiler's navigation requests do.
 */
class EclipsePluginTest {

    private static <T> T element(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    private static IMethod method(String name, String... parameterTypes) {
        return element(IMethod.class, (proxy, m, args) -> switch (m.getName()) {
            case "getElementName" -> name;
            case "getParameterTypes" -> parameterTypes;
            default -> null;
        });
    }

    @Test
    void showsTheSourceOfTheRequestedClass() throws Exception {
        List<String> lookedUp = new ArrayList<>();
        IType shop = element(IType.class, (proxy, m, args) -> switch (m.getName()) {
            case "getElementName" -> "Shop";
            case "getMethods" -> new IMethod[] {method("buy", "J"), method("buy", "QString;", "I")};
            default -> null;
        });
        IJavaProject project = element(IJavaProject.class, (proxy, m, args) -> {
            if (m.getName().equals("findType") && args.length == 1) {
                lookedUp.add((String) args[0]);
                return args[0].equals("com.example.Shop") ? shop : null;
            }
            return null;
        });

        EclipsePlugin plugin = new EclipsePlugin();
        assertSame(plugin, EclipsePlugin.getDefault());
        boolean[] canceled = new boolean[1];
        plugin.registerProfilingSession(new ProfilingSession("7", new SourceNavigator(new IJavaProject[] {project}),
                () -> canceled[0] = true));

        Display display = plugin.getDisplay();
        try {
            assertTrue(plugin.navigateTo(new NavigationRequest("com.example", "Shop", "buy", null, "(Ljava/lang/String;I)V", "7", false)));
            assertTrue(plugin.navigateTo(new NavigationRequest("com.example", "Shop", null, null, null, "7", false)));
            // a class that no project holds, and a session that the plug-in does not know
            assertFalse(plugin.navigateTo(new NavigationRequest("", "Missing", null, null, null, "7", false)));
            assertFalse(plugin.navigateTo(new NavigationRequest("com.example", "Shop", null, null, null, "8", false)));
            assertEquals(List.of("com.example.Shop", "com.example.Shop", "Missing"), lookedUp.subList(0, 3));
            // the editors open later on the IDE's UI thread, which the IDE runs

            plugin.canceled("8");
            assertFalse(canceled[0]);
            plugin.canceled("7");
            assertTrue(canceled[0]);
        } finally {
            try {
                // runs the queued editor openings; the IDE's editor bundles are not here
                display.dispose();
            } catch (SWTException e) {
                assertInstanceOf(LinkageError.class, e.getCause());
            }
        }
    }
}
