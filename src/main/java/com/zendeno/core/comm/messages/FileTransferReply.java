package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.internal.CommunicationThread;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reply that brings a file from the agent, either inline in the stream or as the path of a file
 * the agent wrote. The transfer mode follows the reply header.
 */
public abstract class FileTransferReply extends BaseReply {

    public enum ResultCode {
        ERROR_OK,
        ERROR_NATIVE_LIBRARY,
        ERROR_CRC,
        ERROR_TEMP_FILE
    }

    private static final int BUFFER_SIZE = 64 * 1024;

    protected final CommunicationThread comm;
    protected File tempFile;
    protected int transferMode;
    /**
     * Starts as a failure code, so a reply whose result is never set still reports an error.
     */
    protected ResultCode result = ResultCode.ERROR_NATIVE_LIBRARY;

    protected FileTransferReply(CommunicationThread comm) {
        this.comm = comm;
    }

    protected FileTransferReply(CommunicationThread comm, File tempFile) {
        this.comm = comm;
        this.tempFile = tempFile;
    }

    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        // The mode decides how the file follows: inline bytes or a path written by the agent.
        transferMode = in.readInt();
    }

    /**
     * Copies length bytes and reports the progress in percent.
     */
    protected void copyData(long length, DataInput in, OutputStream out, ProgressState state) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        while (done < length) {
            // The minimum is at most 64 KiB, so the cast to int keeps its value.
            int n = (int) Math.min(buffer.length, length - done);
            in.readFully(buffer, 0, n);
            out.write(buffer, 0, n);
            done += n;
            if (comm != null) {
                // Computed in long so large files do not overflow; 50 MiB done of 200 MiB gives
                // 25. A length of zero skips the loop, so there is no division by zero.
                comm.updateStatus(state, (int) (done * 100 / length));
            }
        }
    }

    public ResultCode getResult() {
        return result;
    }

    public File getOutputFile() {
        return tempFile;
    }

    public File getFile() {
        return tempFile;
    }
}
