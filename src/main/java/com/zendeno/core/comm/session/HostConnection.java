/*
 * Connects to an agent at the given host and port with a request timeout, blocking in connect
 * until the connection is established or an IOException reports a failure. Afterwards it turns off
 * thread recording without waiting for a reply.
 */
package com.zendeno.core.comm.session;

import com.zendeno.core.comm.AgentConnector;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.message.BooleanRequestArg;

import java.io.IOException;

public class HostConnection extends BaseConnection
{
   public HostConnection(String host, int port, int reqTimeOut) throws IOException
   {
      super();

      agent = AgentConnector.createRemoteConnection(host, port, reqTimeOut, null, this);
      connect();

      // disable thread recording for this connection
      agent.sendCommand(RequestType.SET_RECORD_THREAD, new BooleanRequestArg(false));
   }
}
