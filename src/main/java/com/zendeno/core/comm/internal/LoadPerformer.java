/*
 * Base for a runnable job that loads a snapshot file. It holds the file, the communication thread
 * and a new collector, and declares a native loader that takes the collector, the file name and
 * detail-level bounds. Subclasses handle the finished reply. setHeapDump makes the communication
 * thread send its commands to a heap source.
 */
package com.zendeno.core.comm.internal;

import com.zendeno.agent.JavaCollector;
import com.zendeno.core.comm.messages.DumpFileReply;
import com.zendeno.core.heap.HeapSource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public abstract class LoadPerformer implements Runnable
{
	protected final File file;
	protected final CommunicationThread agentCommunication;
	protected final JavaCollector javaCollector;

	protected final native boolean loadSnapshot(String fileName, int minDetailLevel, int maxDetailLevel,
												JavaCollector collector, String variantName, String hostName);

	public abstract void snapshotLoaded(DumpFileReply reply) throws IOException;

    protected LoadPerformer(File file, CommunicationThread agentCommunication)
    {
		javaCollector = new JavaCollector(new HashMap());
		this.file = file;
		this.agentCommunication = agentCommunication;
	}

	/**
	 * Any file the connection does not classify as jps returns true, so only jps files reach the
	 * snapshot check.
	 */
	public static boolean checkSnapshot(File file)
	{
		// only compressed snapshots need to be checked
		if (!LoadConnection.isJpsFile(file))
			return true;

		return SnapshotLoadPerformer.isSnapshotFile(file);
	}

    public JavaCollector getJavaCollector()
    {
		return javaCollector;
	}

    public boolean checkSnapshot()
    {
		return checkSnapshot(file);
	}

	protected final void setHeapDump(HeapSource heapSource)
    {
		agentCommunication.setCommandHandler(heapSource);
	}

    public File getFile()
    {
		return file;
	}
}
