package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;

import java.io.IOException;

/**
 * Reply with one text, for example the file of an HPROF dump; without a value the text tells what
 * went wrong.
 */
public class StringReply extends BaseReply {

    private boolean value;
    private String text;

    /**
     * For reading: value and text stay false and null until read is called.
     */
    public StringReply() {
    }

    public StringReply(boolean value, String text) {
        this.value = value;
        this.text = text;
    }

    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        value = in.readBoolean();
        // The text is read whether or not a value came, because otherwise it carries the error.
        text = in.readUTF();
    }

    public boolean hasValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
