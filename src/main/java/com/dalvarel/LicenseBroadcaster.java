/*
 * Announces this process's license keys over UDP and reports when another process announces the
 * same key. The first call opens a socket and starts one background thread that both sends and
 * receives. Later calls reuse it and only resend, replacing the keys and listener the thread
 * matches against. Each packet starts with a random per-process nonce, so packets this process
 * sent and then receives back are skipped.
 */
package com.dalvarel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class LicenseBroadcaster {
  private static Broadcaster broadcaster;

  public static void broadcast(String key, BroadcastListener listener) {
    // Loopback delivery to this host is enabled only when the system property
    // license.udp_loopback_enabled is "true".
    startListening(Collections.singleton(key), listener, Boolean.getBoolean("license.udp_loopback_enabled"));
  }

  public static void startListening(Set<String> keys, BroadcastListener listener, boolean loopbackMode) {
    // If creating the Broadcaster throws, the field stays null and the next call tries again; the
    // IOException is dropped.
    try {
      if (broadcaster == null) {
        broadcaster = new Broadcaster(keys, listener, loopbackMode);
        broadcaster.start();
      } else {
        broadcaster.send(keys, listener);
      }
    } catch (IOException e) {
    }
  }

  private static class Broadcaster extends Thread {
    private List<String> keys;
    private BroadcastListener listener;
    /**
     * Random id sent first in every packet; receiving these same eight bytes means the packet came
     * from this process.
     */
    private byte[] nonce = new byte[8];
    private MulticastSocket socket;
    private static InetAddress groupAddress;


    private static final int PORT = 9679;
    /** The multicast group of the instances on a network. */
    private static final String GROUP_ADDRESS = "228.7.6.9";
    /**
     * The system property that names where keys are sent. Unset, they go to this machine; set it to
     * GROUP_ADDRESS to reach the other instances on the network.
     */
    private static final String GROUP_PROPERTY = "license.udp_group";

    /**
     * Packet layout: the nonce, then the keys' default-charset bytes joined by single zero bytes.
     * For keys "ab" and "cde" the data is a, b, 0, c, d, e, so size is 2 + 3 + 1 = 6. The set must
     * be non-empty, or size would be -1, and the joined bytes must fit in the 1992 bytes after the
     * nonce.
     */
    public void send(Set<String> keySet, BroadcastListener listener0) throws IOException {
      int size = 0;
      keys = new ArrayList<String>(keySet);
      for (String key : keys) {
        size += key.getBytes().length;
      }
      size += keys.size() - 1;
      byte[] data = new byte[size];
      int pos = 0;
      for (int i = 0; i < keys.size(); i++) {
        byte[] key = keys.get(i).getBytes();
        System.arraycopy(key, 0, data, pos, key.length);
        pos += key.length;
        if (i < keys.size() - 1) {
          data[pos++] = 0;
        }
      }
      // keys and listener are replaced here and read by the receiving thread in parseMessage.
      listener = listener0;
      byte[] buf = new byte[2000];
      System.arraycopy(nonce, 0, buf, 0, nonce.length);
      System.arraycopy(data, 0, buf, nonce.length, data.length);
      DatagramPacket packet = new DatagramPacket(buf, nonce.length + data.length, groupAddress, PORT);
      socket.send(packet);
    }

    public Broadcaster(Set<String> keys0, BroadcastListener listener0, boolean loopbackMode) throws IOException {
      super("zendeno_ius");
      new Random().nextBytes(nonce);
      socket = new MulticastSocket(PORT);
      try {
        // Binds outgoing multicast to the local host's address, falling back to the loopback
        // address when that is refused.
        socket.setInterface(InetAddress.getLocalHost());
      } catch (SocketException e) {
        socket.setInterface(InetAddress.getByName(null));
      }
      // MulticastSocket takes true to disable loopback, hence the negation.
      socket.setLoopbackMode(!loopbackMode);
      // groupAddress and the socket must be set before the send below, which uses both.
      groupAddress = InetAddress.getByName(System.getProperty(GROUP_PROPERTY, InetAddress.getLoopbackAddress().getHostAddress()));
      if (groupAddress.isMulticastAddress()) socket.joinGroup(groupAddress);
      send(keys0, listener0);
    }

    @Override
    public void run() {
      byte[] buf;
      DatagramPacket packet;
      int pos;
      boolean sameVM;

      try {
        while (true) {
          buf = new byte[2000];
          packet = new DatagramPacket(buf, buf.length);
          socket.receive(packet);
          // Packets no longer than the nonce carry no key and are skipped.
          if (packet.getLength() > nonce.length) {
            sameVM = true;
            for (int i = 0; i < nonce.length && sameVM; i++) {
              if (buf[i] != nonce[i]) {
                sameVM = false;
              }
            }
            if (!sameVM) {
              pos = nonce.length;
              while (pos < packet.getLength()) {
                pos = parseMessage(buf, pos, packet.getLength());
              }
            }
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * Reads one key from pos0 up to the next zero byte or the end. It calls the listener once for
     * each of this process's keys equal to it, then returns the position after the zero. For a, b,
     * 0, c, d, e starting at 8, it matches "ab" and returns 11.
     */
    private int parseMessage(byte[] buf, int pos0, int length) {
      int pos = pos0;
      while (pos < length && buf[pos] != 0) {
        pos++;
      }
      byte[] key = new byte[pos - pos0];
      System.arraycopy(buf, pos0, key, 0, pos - pos0);
      for (String aKey : keys) {
        if (Arrays.equals(aKey.getBytes(), key)) {
          listener.onKeyReceived();
        }
      }
      if (pos < length) {
        ++pos;
      }
      return pos;
    }
  }



  public interface BroadcastListener {
    void onKeyReceived();
  }
}
