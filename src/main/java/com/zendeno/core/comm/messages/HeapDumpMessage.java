/*
 * Receives a heap dump, either inline into a new temp file checked by CRC or as a path to an
 * existing file. result becomes ERROR_OK only when that succeeds.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.util.ChecksumOutputStream;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.internal.CommunicationThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeapDumpMessage extends FileTransferReply {

  public HeapDumpMessage(CommunicationThread comm) {
    super(comm);
  }

  public boolean isCompressed() {
    return false;
  }

  public boolean hasCallTree() {
    return true;
  }

  public void read(DataInputStream2 in) throws IOException {
    super.read(in);

    // mode 0 signals a native library error, mode 1 sends the data inline, any other mode sends a file path
    if (transferMode == 0) {
      System.err.println("native library snapshot error");
      return;
    }

    if (transferMode == 1) {
      long overallLength = in.readLong();
      tempFile = File.createTempFile("jpro", ".hdp");
      // ChecksumOutputStream tallies bytes as they are written. The sender's 32-bit CRC follows
      // the data and is compared with the local checksum cast to int.
      ChecksumOutputStream dos = new ChecksumOutputStream(new FileOutputStream(tempFile));
      copyData(overallLength, in, dos, ProgressState.TRANSFERING_HEAP_DUMP);
      dos.close();
      int crc32 = in.readInt();
      if (crc32 != (int)dos.getChecksum()) {
        System.err.println("crc error: " + crc32 + ", local: " + dos.getChecksum());
        result = ResultCode.ERROR_CRC;
        return;
      }
    } else {
      String absolutePath = in.readUTF();
      // In path mode tempFile points straight at the sender's file, with no copy made.
      tempFile = new File(absolutePath);
      if (!tempFile.exists() || !tempFile.canRead()) {
        System.err.println("cannot read temp file");
        return;
      }
    }

    result = ResultCode.ERROR_OK;
  }
}
