package com.zendeno.frontend.heapwalker;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Makes an HPROF dump on this machine: a small JVM of its own builds a known object graph and dumps
 * its heap with the HotSpotDiagnosticMXBean, so the heap walker tests see the same objects each
 * time.
 */
public final class HprofFixture {

    /** Kept alive through this field, so the dump holds them. */
    static Holder holder;

    /** One holder that references three leaves and a big array; every leaf references the holder. */
    public static class Holder {
        public Leaf[] leaves = new Leaf[3];
        public byte[] big = new byte[2_000_000];
    }

    public static class Leaf {
        public int value;
        public Holder owner;
    }

    /** A String field, whose text the reference trees show. */
    public static class Person {
        public String name = "alice";
    }

    static Person person;

    private static File dump;

    private HprofFixture() {
    }

    /**
     * The dump file of this test run, made once.
     */
    public static synchronized File dump() throws Exception {
        // Made once per test JVM; dump(int) makes a new one each call.
        if (dump == null) {
            dump = dump(3);
        }
        return dump;
    }

    /**
     * A new dump, whose holder references the given number of leaves.
     */
    public static File dump(int leaves) throws Exception {
        // A new temp directory per call, so dumpHeap never meets an existing file of that name.
        File dir = Files.createTempDirectory("zendeno-hprof").toFile();
        File file = new File(dir, "heapwalker.hprof");
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // The dumping program needs only this class (and the JDK): its own class directory is its
        // class path, whatever launcher runs the tests.
        String classPath = new File(HprofFixture.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // A small fixed heap and one named collector keep the dump small and made the same way,
        // whatever the defaults of the JVM that runs the tests.
        Process process = new ProcessBuilder(java, "-Xmx32m", "-XX:+UseSerialGC", "-cp", classPath,
                HprofFixture.class.getName(), file.getPath(), String.valueOf(leaves)).inheritIO().start();
        // exitValue() is read only after waitFor returned true, so it never throws for a process
        // still running; a missing file fails as well.
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0 || !file.isFile()) {
            throw new IllegalStateException("no heap dump made");
        }
        // Files registered for deletion on exit go in reverse order, so the file goes before its
        // directory, which must be empty by then.
        file.deleteOnExit();
        dir.deleteOnExit();
        return file;
    }

    public static void main(String[] args) throws Exception {
        holder = new Holder();
        // A count of zero gives an empty array; a negative one throws, the program exits non-zero
        // and dump(int) fails.
        holder.leaves = new Leaf[Integer.parseInt(args[1])];
        for (int i = 0; i < holder.leaves.length; i++) {
            holder.leaves[i] = new Leaf();
            // With three leaves their values are 40, 41 and 42.
            holder.leaves[i].value = 40 + i;
            holder.leaves[i].owner = holder;
        }
        person = new Person();
        List<Object> keep = new ArrayList<Object>();
        keep.add(holder);
        // With live set to true only reachable objects are dumped, so the graph must be reachable
        // through the static fields.
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(args[0], true);
        // Using keep after the dump keeps the list reachable while the heap is dumped.
        System.out.println("dumped " + keep.size());
    }
}
