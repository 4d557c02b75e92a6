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
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.ObjectName;

final class HeapTools {
    /** "   1:   12345   678900  java.lang.String (java.base@17)" */
    private static final Pattern HISTOGRAM_LINE = Pattern.compile("\\s*\\d+:\\s+(\\d+)\\s+(\\d+)\\s+(\\S+).*");

    private HeapTools() {
    }

    /**
     * The live objects on the heap, as jcmd's GC.class_histogram counts them, by class: each entry
     * is the ObjectKind code, the class id, the instance count and the size in bytes.
     */
    static List<long[]> histogram(Recording rec) {
        List<long[]> result = new ArrayList<long[]>();
        String text;
        try {
            text = (String) ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("com.sun.management:type=DiagnosticCommand"),
                "gcClassHistogram", new Object[] {new String[0]}, new String[] {String[].class.getName()});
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

    /**
     * An HPROF dump of the live objects for the heap walker into a temporary file, or null. Its
     * classes carry the ids the agent sends for them (see useClassIds).
     */
    static String heapDump(Recording rec) {
        try {
            File temp = File.createTempFile("zendeno", ".hprof");
            temp.delete();
            dump(temp);
            useClassIds(temp, rec);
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

    /** Value sizes of the HPROF basic types by type code (2 is an object id). */
    private static final int[] SIZES = {0, 0, 8, 0, 1, 2, 4, 8, 1, 2, 4, 8};

    /**
     * The agent knows a class by one id, the one it sends (classes, all objects, allocations); the
     * JVM's dump knows it by its class object's address. Each id of a class object in the dump is
     * replaced by the agent's id of that class, in place: the first pass reads the class names and
     * the classes' fields, the second replaces the ids wherever an object id stands.
     */
    private static void useClassIds(File file, Recording rec) throws IOException {
        try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            ByteBuffer b = channel.map(FileChannel.MapMode.READ_WRITE, 0, channel.size());
            Map<Long, String> strings = new HashMap<Long, String>();
            Map<Long, Long> ids = new HashMap<Long, Long>();
            Set<Long> named = new HashSet<Long>();
            Map<Long, Long> supers = new HashMap<Long, Long>();
            Map<Long, byte[]> fields = new HashMap<Long, byte[]>();
            for (int pass = 0; pass < 2; pass++) {
                Map<Long, Long> patch = pass == 0 ? new HashMap<Long, Long>() : ids;
                b.position(0);
                while (b.get() != 0) {
                }
                b.position(b.position() + 12);
                while (b.hasRemaining()) {
                    int tag = b.get();
                    b.getInt();
                    int end = b.getInt();
                    end += b.position();
                    if (tag == 1 && pass == 0) {
                        long id = b.getLong();
                        byte[] text = new byte[end - b.position()];
                        b.get(text);
                        strings.put(id, new String(text, StandardCharsets.UTF_8));
                    } else if (tag == 2) {
                        b.getInt();
                        long id = ref(b, patch);
                        b.getInt();
                        if (pass == 0) {
                            // a hidden class (a lambda's) is named "+0x..." in the dump, "/0x..." by the JVM
                            long classId = rec.classId(strings.get(b.getLong()).replace('/', '.').replace("+0x", "/0x"));
                            // a second class of the name (another class loader's) keeps its own id
                            if (named.add(classId)) {
                                ids.put(id, classId);
                            }
                        }
                    } else if (tag == 0x0c || tag == 0x1c) {
                        while (b.position() < end) {
                            heapRecord(b, patch, supers, fields);
                        }
                    }
                    b.position(end);
                }
            }
        }
    }

    /** One record of a heap dump segment; patch replaces the ids it holds. */
    private static void heapRecord(ByteBuffer b, Map<Long, Long> patch, Map<Long, Long> supers, Map<Long, byte[]> fields) {
        int tag = b.get() & 0xff;
        long id = ref(b, patch);
        switch (tag) {
            case 0x01: case 0x02: case 0x03: case 0x08:
                b.getLong();
                break;
            case 0x04: case 0x06:
                b.getInt();
                break;
            case 0x20: {
                b.getInt();
                supers.put(id, ref(b, patch));
                for (int i = 0; i < 5; i++) {
                    ref(b, patch);
                }
                b.getInt();
                for (int i = b.getShort() & 0xffff; i > 0; i--) {
                    b.getShort();
                    value(b, b.get(), patch);
                }
                for (int i = b.getShort() & 0xffff; i > 0; i--) {
                    b.getLong();
                    value(b, b.get(), patch);
                }
                byte[] types = new byte[b.getShort() & 0xffff];
                for (int i = 0; i < types.length; i++) {
                    b.getLong();
                    types[i] = b.get();
                }
                fields.put(id, types);
                break;
            }
            case 0x21: {
                b.getInt();
                Long type = ref(b, patch);
                int end = b.getInt();
                end += b.position();
                // the fields of the class, then those of each super class
                for (; fields.containsKey(type); type = supers.get(type)) {
                    for (byte t : fields.get(type)) {
                        value(b, t, patch);
                    }
                }
                b.position(end);
                break;
            }
            case 0x22: {
                b.getInt();
                int length = b.getInt();
                ref(b, patch);
                for (int i = 0; i < length; i++) {
                    ref(b, patch);
                }
                break;
            }
            case 0x23: {
                b.getInt();
                int length = b.getInt() * SIZES[b.get()];
                b.position(b.position() + length);
                break;
            }
            default:
                break;
        }
    }

    private static void value(ByteBuffer b, int type, Map<Long, Long> patch) {
        if (type == 2) {
            ref(b, patch);
        } else {
            b.position(b.position() + SIZES[type]);
        }
    }

    /** An object id, replaced by the agent's class id if it is one of the patched ones. */
    private static long ref(ByteBuffer b, Map<Long, Long> patch) {
        long id = b.getLong();
        Long classId = patch.get(id);
        if (classId != null) {
            b.putLong(b.position() - 8, classId.longValue());
        }
        return id;
    }
}
