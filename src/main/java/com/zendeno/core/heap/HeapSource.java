/*
 * Declares a disposable heap source keyed by a snapshot id that validates and answers typed
 * requests, writes reply records, and exposes its status header, backing file and saved state.
 */
package com.zendeno.core.heap;

import com.zendeno.core.util.Disposable;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.StatusMessage;

import java.io.File;
import java.io.IOException;

public interface HeapSource extends Disposable
{
    int getSnapshotId();

    BaseReply getRecord(RequestType type, Request request) throws IOException;

    boolean isValid(RequestType type, Request request);

    void writeRecord(BaseReply message) throws IOException;

    StatusMessage getHeader();

    File getFile();

    boolean isSaved();
}
