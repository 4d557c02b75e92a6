/*
 * Static helpers for license keys: connecting to a license server, and reading expiry, product id,
 * tag and checksum out of keys separated by hyphens and '#'. A successful connection may leave a
 * Heartbeat thread holding the socket open and writing once a second. When a write fails, that
 * thread stops, clears the shared heartbeat and calls the timeout handler on the Swing event
 * thread. Results are the negative codes below, with OK as -1, and the last server reply and
 * rejection text are kept in static fields.
 */
package com.dalvarel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;

public abstract class LicenseVerifier {
  public static final String DEBUG_TIMEOUT_PROPERTY = "ejtserver.debugTimeout";

  public static final int OK = -1;
  public static final int EXPIRED = -2;
  public static final int BAD_FORMAT = -3;
  public static final int UNKNOWN_HOST = -4;
  public static final int NETWORK_ERROR = -5;
  public static final int REJECTED = -6;
  public static final int SERVER_ERROR = -7;
  public static final int SERVER_UNAVAILABLE = -8;
  public static final int TIMEOUT = -9;
  public static final int UNSUPPORTED = -10;

  private static final int DEFAULT_PORT = 11862;

  private static String lastError = "";
  private static String lastResponse = "";

  private static Heartbeat heartbeat;

  /**
   * Establishes a connection to a license server.
   *
   * @param host        Host name.
   * @param port        Port. See also {@link #DEFAULT_PORT}.
   * @param version     Protocol version.
   * @param name        Name.
   * @param company     Company.
   * @param handler     Callback interface for handling time-outs. May be <code>null</code>.
   * @param manager     License manager to query for whether an evaluation key is desired. May be <code>null</code>.
   * @return Success or error code.
   */
  public static int connect(String host, int port, int version,
      String name, String company, TimeoutHandler handler, LicenseManager manager)
  {
    if (heartbeat != null) {
      // A heartbeat already running for the same host and port counts as connected, and no new
      // socket is opened.
      if (heartbeat.getKey().equals(host) && heartbeat.getPort() == port) return OK;
    }
    try {
      lastError = "";
      InetAddress address = InetAddress.getByName(host);
      // A negative port selects DEFAULT_PORT.
      Socket socket = new Socket(address, port < 0 ? DEFAULT_PORT : port);
      DataInputStream input = new DataInputStream(socket.getInputStream());
      DataOutputStream output = new DataOutputStream(socket.getOutputStream());
      output.writeInt(version);
      boolean evaluation = false;
      // Without a manager only the version is sent; with one, the evaluation flag, name and
      // company follow.
      if (manager != null) {
        evaluation = manager.requestsEvaluation();
        output.writeBoolean(evaluation);
        output.writeUTF(name);
        output.writeUTF(company);
      }
      if (!input.readBoolean()) {
        lastError = input.readUTF();
        return REJECTED;
      } else {
        lastResponse = input.readUTF();
      }
      // A newly accepted connection replaces any earlier heartbeat, which is shut down first.
      if (heartbeat != null) {
        heartbeat.shutdown();
        heartbeat = null;
      }
      // No heartbeat is kept for evaluation connections or when there is no handler.
      if (handler != null && !evaluation) {
        heartbeat = new Heartbeat(socket, output, handler, host, port);
        heartbeat.start();
      }
      return OK;
    } catch (UnknownHostException e) {
      return UNKNOWN_HOST;
    } catch (IllegalArgumentException e) {
      return UNKNOWN_HOST;
    } catch (IOException e) {
      return NETWORK_ERROR;
    }
  }

  public static String getLastError() {
    return lastError;
  }

  public static String getLastResponse() {
    return lastResponse;
  }

  public static void stopHeartbeat() {
    if (heartbeat != null) {
      heartbeat.shutdown();
      heartbeat = null;
    }
  }

  private static class Heartbeat extends Thread {
    private Socket socket;
    private DataOutputStream output;
    private TimeoutHandler handler;
    private String key;
    private int port;
    private boolean stopped = false;

    public Heartbeat(Socket socket, DataOutputStream output, TimeoutHandler handler,
        String key, int port) {
      this.socket = socket;
      this.output = output;
      this.handler = handler;
      this.key = key;
      this.port = port;
      setPriority(Thread.MAX_PRIORITY);
    }

    @Override
    public void run() {
      while (true) {
        try {
          sleep(1000);
        } catch (InterruptedException ignored) {
        }
        // stopped is checked after each sleep, so the loop ends within about a second of shutdown;
        // an interrupt only cuts a sleep short.
        if (stopped) break;
        sendHeartbeat();
      }
    }

    public String getKey() {
      return key;
    }

    public int getPort() {
      return port;
    }

    /**
     * Writing true tells the server the session is ending. Both this method and sendHeartbeat hold
     * the same lock, so this write cannot interleave with a heartbeat write.
     */
    public synchronized  void shutdown() {
      stopped = true;

      try {
        output.writeBoolean(true);
        socket.close();
      } catch (IOException ignored) {
      }
    }

    private synchronized  void sendHeartbeat() {
      try {
        if (Boolean.getBoolean(DEBUG_TIMEOUT_PROPERTY)) {
          System.err.println("Checking at " + new Date());
        }
        output.writeBoolean(false);
      } catch (Exception e) {
        if (Boolean.getBoolean(DEBUG_TIMEOUT_PROPERTY)) {
          System.err.println("Exit");
          e.printStackTrace();
        }
        // After a failed write the thread shuts itself down and clears the shared field, so the
        // next connect opens a new connection.
        shutdown();
        heartbeat = null;
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            handler.onTimeout();
          }
        });
      }
    }
  }

  /**
   * Returns the text before the first '#', or the whole key when there is none; getKeyTag returns
   * the text after it, or null.
   */
  protected static String getKeyPrefix(String key) {
    String prefix;
    int pos = key.indexOf('#');
    if (pos > -1) {
      prefix = key.substring(0, pos);
    } else {
      prefix = key;
    }
    return prefix;
  }

  protected static String getKeyTag(String key) {
    String tag = null;
    int pos = key.indexOf('#');
    if (pos > -1) {
      tag = key.substring(pos+1);
    }
    return tag;
  }

  /**
   * Sums the key's char codes and compares checksum with the three remainders written one after
   * another, also accepting a and b in place of 0 and 1. For "AB" with divisors 7, 10 and 3, the
   * sum 131 gives "512", so "512" and "5b2" both match.
   */
  protected static boolean checksumMatches(String checksum, String key, int d1, int d2, int d3) {
    char[] bytes = key.toCharArray();
    int sum = 0;
    for (char b : bytes) {
      sum += b;
    }
    String validCksum = String.valueOf(sum % d1) + (sum % d2) + (sum % d3);
    return checksum.equals(validCksum) || checksum.equals(validCksum.replace('0', 'a').replace('1', 'b'));
  }

  protected static int getDaysRemaining(String key) {
    int count = countSeparators(key);
    if (count < 4 || count > 5) return BAD_FORMAT;
    Date expiration = parseExpiry(key, count);
    Date now = new Date();
    if (now.compareTo(expiration) > 0)
      return EXPIRED;
    else {
      // Whole days left, rounded down: 36 hours left gives 1.
      return ((int)((expiration.getTime() - now.getTime()) / (1000 * 60 * 60 * 24)));
    }
  }

  /**
   * The date is the text after the second hyphen, or after the third when there are five, read as
   * year.month.day up to the next hyphen. A missing piece makes substring or parseInt throw.
   */
  private static Date parseExpiry(String key1, int count) {
    int startPos = key1.indexOf('-') + 1;
    if (count > 4) {
      startPos = key1.indexOf('-', startPos) + 1;
    }
    int startPos0;
    startPos0 = key1.indexOf('-', startPos) + 1;
    int endPos = key1.indexOf('.', startPos0);
    int year = Integer.parseInt(key1.substring(startPos0, endPos));
    startPos0 = endPos + 1;
    endPos = key1.indexOf('.', startPos0);
    int month = Integer.parseInt(key1.substring(startPos0, endPos));
    startPos0 = endPos + 1;
    endPos = key1.indexOf('-', startPos0);
    int day = Integer.parseInt(key1.substring(startPos0, endPos));

    Calendar cal = Calendar.getInstance();
    // Calendar months count from 0; the time is set to noon local time.
    cal.set(year, month - 1, day, 12, 00);
    return cal.getTime();
  }

  protected static String getProductId(String key) {
    int count = countSeparators(key);
    // Only keys with 3 or 5 hyphens have a product id, the text between the first two hyphens.
    // "A-xy-z-w" gives "xy", and adjacent hyphens give null.
    if (count != 5 && count != 3) return "";
    int startPos = key.indexOf('-') + 1;
    int endPos = key.indexOf('-', startPos);
    if (startPos < endPos) {
      return key.substring(startPos, endPos);
    } else {
      return null;
    }
  }

  public static int countSeparators(String key) {
    int count = 0;
    for (int pos = key.indexOf('-'); pos > -1; pos = key.indexOf('-', pos + 1)) {
      ++count;
    }
    return count;
  }

  public interface TimeoutHandler {
    public void onTimeout();
  }
}
