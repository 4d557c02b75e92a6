/*
 * Stand-in for the native profiling library (the JVMTI agent library, not in the tree): its heap
 * functions, done with what the JVM offers - the class histogram of the DiagnosticCommand bean for
 * the objects on the heap, and HPROF heap dumps of the HotSpotDiagnosticMXBean.
 */
package nativeagent;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.ObjectName;

final class HeapTools {
    /** "   1:   12345   678900  java.lang.String (java.base@17)" */
    private static final Pattern HISTOGRAM_LINE = Pattern.compile("\\s*\\d+:\\s+(\\d+)\\s+(\\d+)\\s+(\\S+).*");

    private HeapTools() {
    }

    /**
     * All objects on the heap (reachable or not, so no collection is forced) by class: each entry
     * is the ObjectKind code, the class id, the instance count and the size in bytes.
     */
    static List<long[]> histogram(Recording rec) {
        List<long[]> result = new ArrayList<long[]>();
        String text;
        try {
            text = (String) ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("com.sun.management:type=DiagnosticCommand"),
                "gcClassHistogram", new Object[] {new String[] {"-all"}}, new String[] {String[].class.getName()});
        } catch (Exception e) {
            return result;
        }
        for (String line : text.split("\n")) {
            Matcher m = HISTOGRAM_LINE.matcher(line);
            if (m.matches()) {
                String name = m.group(3);
                result.add(new long[] {kind(name), rec.classId(name), Long.parseLong(m.group(1)), Long.parseLong(m.group(2))});
            }
        }
        return result;
    }

    /** com.zendeno.core.heapdump.ObjectKind codes. */
    static int kind(String name) {
        if (name.equals("java.lang.Class")) return 1;
        if (!name.startsWith("[")) return 2;
        if (name.length() != 2) return 3;
        switch (name.charAt(1)) {
            case 'Z': return 4;
            case 'B': return 5;
            case 'C': return 6;
            case 'S': return 7;
            case 'I': return 8;
            case 'J': return 9;
            case 'F': return 10;
            case 'D': return 11;
            default: return 3;
        }
    }

    /**
     * An HPROF dump of the live objects into the given file; its absolute path, or null if it could
     * not be written.
     */
    static String hprofDump(String file) {
        File target = new File(file).getAbsoluteFile();
        try {
            File temp = File.createTempFile("zendeno", ".hprof", target.getParentFile());
            temp.delete();
            dump(temp);
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                temp.delete();
                return null;
            }
            return target.getPath();
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An HPROF dump of the live objects for the heap walker into a temporary file, or null. */
    static String heapDump() {
        try {
            File temp = File.createTempFile("zendeno", ".hprof");
            temp.delete();
            dump(temp);
            return temp.getPath();
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void dump(File file) throws IOException {
        HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
        bean.dumpHeap(file.getPath(), true);
    }
}
