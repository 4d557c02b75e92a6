/*
 * Opens a session from a session file rather than a live agent, falling back to a config file
 * under the user's home directory when none is given. Connection establishment alone does not end
 * the wait in connect; a DumpFileReply sets the failed flag from its own state and releases the
 * latch. Every other event goes to the base handler, and the recording toggles do nothing because
 * there is no live agent to control.
 */
package com.zendeno.core.comm.session;

import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.comm.AgentConnector;
import com.zendeno.core.comm.events.AgentComEvent;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.DumpFileReply;

import java.io.File;
import java.io.IOException;

public class ConfigFileConnection extends BaseConnection
{
   public ConfigFileConnection(File sessionFile, File configFile) throws IOException
   {
      Snapshot snapshot = new Snapshot(null, null);
      if (configFile == null) {
         // The default config location sits in the user's home directory.
         configFile = new File(System.getProperty("user.home"), ".zendeno5/config.xml");
      }
      agent = AgentConnector.createFileConnection(this, sessionFile, 11, snapshot, configFile);
      connect();
   }

   @Override
   public void agentComEvent(AgentComEvent event)
   {
      boolean handled = false;

      // Establishment is consumed here without releasing the latch, so connect keeps waiting for
      // the dump-file reply.
      if (event.getType() == AgentComEvent.AgentComEventType.CONNECTION_ESTABLISHED) {
         handled = true;
      } else if (event.getType() == AgentComEvent.AgentComEventType.DATA_AVAILABLE) {
         BaseReply reply = event.getData();
         if (reply instanceof DumpFileReply) {
            failed = ((DumpFileReply)reply).isComplete();
            handled = true;
            signalResponse();
         }
      }

      // Unhandled events include any DATA_AVAILABLE reply that is not a DumpFileReply, so ordinary
      // query replies still reach sendRequest.
      if (!handled) {
         super.agentComEvent(event);
      }
   }

   @Override
   public void recordCpuData(boolean onOff)
   {
      // NOP
   }

   @Override
   public void recordAllocations(boolean onOff)
   {
      // NOP
   }
}
