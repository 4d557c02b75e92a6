/*
 * Opens a connection to a live agent and blocks in connect until it is established or an
 * IOException reports a failure. It then turns off thread recording without waiting for a reply.
 */
package com.zendeno.core.comm.session;

import com.zendeno.core.comm.AgentConnector;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.message.BooleanRequestArg;

import java.io.IOException;

public class ThreadlessConnection extends BaseConnection
{
   public ThreadlessConnection() throws IOException
   {
      super();

      agent = AgentConnector.createLiveConnection(this);
      connect();

      // disable thread recording for this connection
      agent.sendCommand(RequestType.SET_RECORD_THREAD, new BooleanRequestArg(false));
   }
}
