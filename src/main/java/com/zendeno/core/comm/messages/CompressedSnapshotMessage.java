/*
 * Receives a snapshot transfer and writes one gzip file made of the transferred data, the
 * serialized Snapshot and, if present, a local heap dump, in that order. read first lets
 * FileTransferReply parse its header, which sets transferMode. It then picks the source by mode
 * and streams it through copyData with progress states. The assembled file is checked by
 * LoadPerformer.checkSnapshot before result is set.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.internal.CommunicationThread;
import com.zendeno.core.comm.internal.LoadPerformer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class CompressedSnapshotMessage extends FileTransferReply {
  private Snapshot snapshot;
  private File heapDump;

  public CompressedSnapshotMessage(CommunicationThread comm, File tempFile, Snapshot snapshot, File heapDump) {
    super(comm, tempFile);
    this.snapshot = snapshot;
    this.heapDump = heapDump;
  }

  public boolean isCompressed() {
    return false;
  }

  public void read(DataInputStream2 in) throws IOException {
    super.read(in);

    // If tempFile cannot be opened, a fresh temp file replaces it and deleteTempFile records that,
    // which later selects ERROR_TEMP_FILE instead of ERROR_OK.
    boolean deleteTempFile = false;
    FileOutputStream fos;

    try {
      fos = new FileOutputStream(tempFile);
    } catch (FileNotFoundException e) {
      deleteTempFile = true;
      tempFile = File.createTempFile("zendeno", ".jps");
      fos = new FileOutputStream(tempFile);
    }

    try {
      GZIPOutputStream gzip = new GZIPOutputStream(fos);

      // mode 0 signals a native library error, mode 1 sends the data inline, any other mode sends a file path
      if (transferMode == 0) {
        System.err.println("native library snapshot error");
        // These early returns leave result as the superclass set it, and finally still closes fos.
        return;
      }

      if (transferMode == 1) {
        long overallLength = in.readLong();
        copyData(overallLength, in, gzip, ProgressState.TRANSFERING_SNAPSHOT);
      }
      else {
        String absolutePath = in.readUTF();
        // When keepFile is false, the source file is deleted after its contents are copied.
        boolean keepFile = in.readBoolean();
        File file = new File(absolutePath);
        if (!file.exists() || !file.canRead()) {
          System.err.println("cannot read temp file");
          return;
        }
        DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        copyData(file.length(), dis, gzip, ProgressState.TRANSFERING_SNAPSHOT);
        dis.close();
        if (!keepFile) file.delete();
      }

      // The snapshot goes through buffered wrappers that are flushed but never closed, because
      // closing them would close gzip before the heap dump is appended.
      BufferedOutputStream bos1 = new BufferedOutputStream(gzip);
      DataOutputStream dos = new DataOutputStream(bos1);
      snapshot.write(dos);
      dos.flush();
      bos1.flush();

      if ((heapDump != null) && heapDump.exists()) {
        DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(heapDump)));
        copyData(heapDump.length(), dis, gzip, ProgressState.TRANSFERING_HEAP_DUMP);
        dis.close();
      }

      // finish writes the gzip trailer without closing fos; the finally block closes it.
      gzip.finish();
      fos.flush();
    } finally {
      fos.close();
    }

    if (LoadPerformer.checkSnapshot(tempFile)) result = deleteTempFile ? ResultCode.ERROR_TEMP_FILE : ResultCode.ERROR_OK;
  }

  public boolean hasCallTree() {
    return false;
  }
}
