/*
 * Message that carries one boolean: write emits whatever the superclass write produces for the
 * type code, then the flag.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;

import java.io.IOException;

public class FlagPacket extends Message {
    private boolean enabled;

    public FlagPacket(int type, boolean enabled) {
        super(type);
        this.enabled = enabled;
    }

    @Override
    public void write(DataWriter out) throws IOException {
        super.write(out);
        out.writeBoolean(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
