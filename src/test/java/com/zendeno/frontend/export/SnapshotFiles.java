package com.zendeno.frontend.export;

import com.zendeno.core.comm.AgentConnection;
import com.zendeno.core.comm.AgentConnector;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.events.AgentComEvent;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.message.BooleanRequestArg;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.messages.CompressedSnapshotMessage;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.timeline.SnapshotListener;

import nativeagent.AgentFiles;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Snapshot files of a small program profiled with the stand-in of the native library, saved the
 * way the front end's session saves them, one after the other while the program keeps computing,
 * with its CPU data, method statistics and allocations recorded (a GC in each interval, so that the
 * main thread's slow allocations of its own objects are sampled too).
 */
public class SnapshotFiles
{
    /**
     * Starts the program with the agent on a free port, turns on CPU, method statistics and
     * allocation recording, then saves one file per name, in that order. The program is destroyed
     * in every case, even when saving fails.
     */
    public static File[] save(File dir, String... names) throws Exception
    {
        int port = AgentFiles.freePort();
        Process program = AgentFiles.startProgram(
            Arrays.asList("-javaagent:" + AgentFiles.agentJar() + "=port=" + port), new File(dir, "program.txt"));
        // The listener adds events from the connection's side. The queue is unbounded, so events
        // that arrive before await is called are kept.
        final BlockingQueue<AgentComEvent> events = new LinkedBlockingQueue<AgentComEvent>();
        try
        {
            ProfilingConfig settings = new ProfilingConfig();
            settings.setExportPath(new File(dir, "session.jps").getPath());
            settings.setDescription("");
            AgentConnection connection = AgentConnector.createRemoteConnection("127.0.0.1", port, 30, settings,
                new AgentComListener()
                {
                    public void agentComEvent(AgentComEvent event)
                    {
                        events.add(event);
                    }
                });
            connection.load();
            // Commands are sent only after the connection is reported as established.
            await(events, AgentComEvent.AgentComEventType.CONNECTION_ESTABLISHED, null);
            connection.sendCommand(RequestType.SET_RECORD_CPU, new BooleanRequestArg(true));
            connection.sendCommand(RequestType.SET_RECORD_METHOD_STATISTICS, new BooleanRequestArg(true));
            connection.sendCommand(RequestType.SET_RECORD_ALLOC, new BooleanRequestArg(true));
            File[] files = new File[names.length];
            for (int i = 0; i < names.length; i++)
            {
                // The GC is requested without waiting, and the sleep that follows gives each
                // snapshot about 1.5 s of new data after the one before.
                connection.sendCommandAsync(RequestType.RUN_GC);
                Thread.sleep(1500);
                files[i] = new File(dir, names[i]);
                Snapshot model = new Snapshot(new SnapshotListener()
                {
                    public void onSaving(Snapshot snapshot)
                    {
                        snapshot.setContent("");
                    }

                    public void onLoaded(Snapshot snapshot)
                    {
                    }
                }, connection);
                if (!connection.saveTo(files[i], model))
                {
                    // A file that was not saved stops the whole run rather than returning a
                    // missing snapshot.
                    throw new IOException("not saved: " + files[i]);
                }
                // Waits for the snapshot data to arrive before the next GC and save, so two saves
                // never overlap.
                await(events, AgentComEvent.AgentComEventType.DATA_AVAILABLE, CompressedSnapshotMessage.class);
            }
            connection.close();
            return files;
        }
        finally
        {
            program.destroy();
        }
    }

    /**
     * The snapshot that the program, profiled offline, saves through the profiling API after two
     * thread dumps 300 ms apart, the thread "late" started between them.
     */
    public static File withThreadDumps(File dir) throws Exception
    {
        return savedOffline(dir, "dumps.jps", "dumps");
    }

    /**
     * The snapshot file of that name that ProfiledProgram, profiled offline in the directory, saves
     * through the profiling API when given the file and the arguments.
     */
    public static File savedOffline(File dir, String name, String... arguments) throws Exception
    {
        File file = new File(dir, name);
        String[] args = new String[arguments.length + 1];
        // The snapshot path is the program's first argument, followed by the given ones.
        args[0] = file.getPath();
        System.arraycopy(arguments, 0, args, 1, arguments.length);
        // user.home is set to dir, so whatever the program keeps under its home goes into the
        // test's folder.
        Process program = AgentFiles.startProgram(Arrays.asList("-Duser.home=" + dir, "-javaagent:" + AgentFiles.agentJar() + "=offline"),
            new File(dir, name + ".txt"), args);
        // Fails both when the program runs past 60 s and when it ends without writing the file.
        if (!program.waitFor(60, TimeUnit.SECONDS) || !file.isFile())
        {
            throw new IOException("not saved: " + file);
        }
        return file;
    }

    /**
     * Takes events until one of the type arrives, with data of the class if one is given; events
     * that do not match are dropped. The 60 s limit applies to each poll, so the total wait can be
     * longer while other events keep coming.
     */
    private static void await(BlockingQueue<AgentComEvent> events, AgentComEvent.AgentComEventType type, Class<?> data)
        throws Exception
    {
        while (true)
        {
            AgentComEvent event = events.poll(60, TimeUnit.SECONDS);
            if (event == null)
            {
                throw new IOException("no " + type);
            }
            if (event.getType() == type && (data == null || data.isInstance(event.getData())))
            {
                return;
            }
        }
    }
}
