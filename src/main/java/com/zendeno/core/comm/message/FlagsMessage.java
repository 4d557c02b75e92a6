package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

/**
 * The wire order is 1, 4, 2, 3, 5, 6, which differs from the constructor's order.
 */
public class FlagsMessage implements Request {
    private boolean flag1, flag2, flag3, flag4, flag5, flag6;

    public FlagsMessage(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;        
        this.flag5 = flag5;                
        this.flag4 = flag4;
    }

    /**
     * flag6 is not set by the constructor and is false unless this setter is called.
     */
    public void setFlag6(boolean flag6) {
        this.flag6 = flag6;
    }

    public void read(DataInputStream2 in) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void write(DataWriter out) throws IOException {
        out.writeBoolean(flag1);
        out.writeBoolean(flag4);
        out.writeBoolean(flag2);
        out.writeBoolean(flag3);
        out.writeBoolean(flag5);                                
        out.writeBoolean(flag6);
    }
}
