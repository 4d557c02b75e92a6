/*
 * Runs on the load thread. It creates a temporary dump file and waits 500 ms unless running
 * managed-remote. It then calls the inherited loadSnapshot with the file, the sampleRate and
 * sampleCount values, the collector, and the output and temp paths; a false result ends the whole
 * process after a message. When the GET_LOAD_DATA reply later reaches snapshotLoaded, an
 * incomplete reply is opened as a limited heap dump from the temp file or from the reply's own
 * file. The static helpers decide whether a file, gzipped or not, holds enough copies of SIGNATURE
 * to count as a snapshot.
 */
package com.zendeno.core.comm.internal;

import com.zendeno.agent.AgentLocator;
import com.zendeno.agent.JavaCollector;
import com.zendeno.core.comm.messages.DumpFileReply;
import com.zendeno.core.heap.HeapDumpReader;

import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;

/**
 * Loads a snapshot file. This class is run by use of a thread.
 */

public class SnapshotLoadPerformer extends LoadPerformer
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private int sampleRate;
    private int sampleCount;
    private File outputFile;
    /**
     * Null if createTempFile failed; snapshotLoaded can replace it with the reply's dump file.
     */
    private File tempFile;

    private static final byte[] SIGNATURE = { (byte)0xCA, (byte)0xFE, (byte)0xd0, (byte)0x0d };

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public SnapshotLoadPerformer(File file, CommunicationThread agentCommunication, int port, int outputMode,
                                 File outputFile)
    {
        super(file, agentCommunication);
        // The port and outputMode arguments are stored as sampleRate and sampleCount and later
        // passed to loadSnapshot in that order.
        sampleRate = port;
        sampleCount = outputMode;
        this.outputFile = outputFile;
    }

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    public void run()
    {
        try
        {
            // On failure tempFile stays null and loadSnapshot receives a null temp path.
            tempFile = File.createTempFile("jps", ".dmp");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (AgentLocator.isManagedRemote() == false)
        {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }

        // Blocks for the whole load; the temp file is removed only after a true result, because a
        // false result exits the process.
        if (loadSnapshot(file.getAbsolutePath(), sampleRate, sampleCount,
                         javaCollector,
                         outputFile == null ? null : outputFile.getAbsolutePath(),
                         tempFile == null ? null : tempFile.getAbsolutePath()) == false)
        {
            try
            {
                // The dialog is skipped in headless mode and any error from it is printed, so the
                // stderr line and the exit below still run.
                if (GraphicsEnvironment.isHeadless() == false)
                {
                    JOptionPane.showMessageDialog(null, "License error. Please check your ZendeNo license key and restart the application.");
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            System.err.println("License error: aborting");
            // Exits the JVM with status 1, not just this thread.
            System.exit(1);
        }

        if (tempFile != null)
        {
            // Skipped when the temp file was never created.
            tempFile.delete();
        }
    }

    @Override
    public JavaCollector getJavaCollector()
    {
        return javaCollector;
    }

//-----------------------------------------------------------------------------
// internal
//-----------------------------------------------------------------------------

    private static int countSignatures(DataInputStream dataInput) throws IOException
    {
        int count = 0;
        // Data is read at offset 3; the first three slots hold the previous chunk's tail, or the
        // array's initial zeros on the first pass.
        byte[] buf = new byte[10240];

        int n;
        while ((n = dataInput.read(buf, 3, buf.length - 3)) > 0)
        {
            // n + 3 bytes are valid, three carried plus n new; with n = 10237 the bytes at 10237
            // to 10239 are the last three and are carried into the next pass.
            count += countSignaturesIn(buf, n + 3);
            // carry the last three bytes over so that signatures across chunk boundaries are found
            buf[0] = buf[n];
            buf[1] = buf[n + 1];
            buf[2] = buf[n + 2];
        }

        return count;
    }

    private static int countSignaturesIn(byte[] buf, int n)
    {
        int count = 0;
        // Matches may start at index 0 to n - 4, so a match that begins in the last three bytes is
        // found in the next chunk, where those bytes are carried, and no match is counted twice.
        for (int i = 0; i < n - 3; i++)
        {
            if (buf[i] == SIGNATURE[0] && buf[i + 1] == SIGNATURE[1] && buf[i + 2] == SIGNATURE[2] &&
                buf[i + 3] == SIGNATURE[3])
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Check whether the (possibly gzipped) file contains at least six signatures.
     */
    static boolean isSnapshotFile(File file)
    {
        try
        {
            DataInputStream dataInput;
            try
            {
                // GZIPInputStream reads the header when it is constructed and throws IOException
                // for data that is not gzip, which selects the plain stream below.
                dataInput = new DataInputStream(new GZIPInputStream(new BufferedInputStream(new FileInputStream(file))));
            }
            catch (IOException ioe)
            {
                // not compressed
                dataInput = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            }
            int count = countSignatures(dataInput);
            dataInput.close();
            // Six or more matches anywhere in the uncompressed data count as a snapshot; zero to
            // five do not.
            return count >= 6;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A file that cannot be read is reported as not a snapshot.
            return false;
        }
    }

    /**
     * Called when the load data reply has been received.
     *
     * @param dumpFileReply the received reply
     */
    @Override
    public void snapshotLoaded(DumpFileReply dumpFileReply) throws IOException
    {
        // Only incomplete replies are handled, and only when a temp file exists.
        if (dumpFileReply.isComplete() == false && tempFile != null)
        {
            // A temp file shorter than 2 bytes is deleted and replaced by the reply's file;
            // otherwise the reply's file is deleted and the temp file is kept.
            if (tempFile.length() < 2 && dumpFileReply.getDumpFile() != null)
            {
                tempFile.delete();
                tempFile = dumpFileReply.getDumpFile();
            }
            else
            {
                if (dumpFileReply.getDumpFile() != null)
                {
                    dumpFileReply.getDumpFile().delete();
                }
            }
            // The limited reader receives the reply itself and its format version.
            setHeapDump(HeapDumpReader.openLimited(tempFile, agentCommunication, dumpFileReply, dumpFileReply.getFormatVersion()));
        }
    }
}
