package com.zendeno.core.comm;

import com.zendeno.agent.JavaCollector;

import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;

/**
 * This thread performs the actual loading of the snapshot.
 */
public class LoadPerformer extends Thread {

  private File file;
  private int port;
  private int usedSections;
  private File configFile;

  private JavaCollector javaCollector = new JavaCollector(new HashMap<>());

  public LoadPerformer(File file, int port, int usedSections, File configFile) {
    this.file = file;
    this.port = port;
    this.usedSections = usedSections;
    this.configFile = configFile;
  }

  @Override
  public void run() {
    // A false result from the native load is treated as a license failure and ends the whole
    // process with exit code 1.
    if (!loadSnapshot(file.getAbsolutePath(), port, usedSections, javaCollector, configFile == null ? null : configFile.getAbsolutePath())) {
      try {
        // The dialog is skipped in headless mode. Any failure showing it is only printed, so the
        // exit still happens.
        if (!GraphicsEnvironment.isHeadless()) {
          JOptionPane.showMessageDialog(null, "License error. Please check your ZendeNo license key and restart the application.");
        }
      } catch (Throwable t) {
        t.printStackTrace();
      }
      System.err.println("License error: aborting");
      System.exit(1);
    }
  }

  public JavaCollector getJavaCollector() {
    return javaCollector;
  }

  private native boolean loadSnapshot(String target, int port, int usedSections, JavaCollector collector, String configFile);

  private static final byte[] ZENDENO_MAGIC_NUMBER = {(byte) 0xCA, (byte) 0xFE, (byte) 0xD0, 0x0D}; // "cafe dood"

  private static int countMagicNumbers(DataInputStream dis) throws IOException {
    int size = 0;
    byte [] buffer = new byte[10*1024];
    int count;
    // Each read fills the buffer from index 3, because indices 0 to 2 hold the last three bytes of
    // the previous read. With count bytes read, the scan covers count+3 bytes.
    while ((count=dis.read(buffer, 3, buffer.length-3))>0) {
      size += countMagicNumbers(buffer, count+3);
      // keep the last three bytes so that matches across reads are found
      buffer[0]=buffer[count];
      buffer[1]=buffer[count+1];
      buffer[2]=buffer[count+2];
    }
    return size;
  }

  private static int countMagicNumbers(byte[] buffer, int size) {
    int count = 0;

    // A match starting at i needs bytes i to i+3, so the last start is size-4. Starts in the three
    // carried bytes are checked again after the next read, so a marker split across reads is still
    // counted once.
    for (int i=0; i<size-3; i++) {
      if (buffer[i]==ZENDENO_MAGIC_NUMBER[0] && buffer[i+1]==ZENDENO_MAGIC_NUMBER[1] &&
          buffer[i+2]==ZENDENO_MAGIC_NUMBER[2] && buffer[i+3]==ZENDENO_MAGIC_NUMBER[3]) {
        count++;
      }
    }
    return count;
  }

  public static boolean checkSnapshot(File file) {
    String name = file.getName().toLowerCase();
    if  (!name.endsWith(".jps")) {
      // Files without the .jps extension are accepted without being read.
      return true; // only check jps files
    }
    
    try {
      DataInputStream dis;
      try {
        // The GZIP header is read in the constructor, so a plain file fails here and is reopened
        // uncompressed.
        dis = new DataInputStream(new GZIPInputStream(new BufferedInputStream(new FileInputStream(file))));
      } catch (IOException ex) {
        // not gzip compressed. don't assume that this is an error
        dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
      }
      int noMagicNumbers = countMagicNumbers(dis);
      dis.close();
      // A snapshot counts as valid only with at least six markers. Read errors reject the file.
      return noMagicNumbers >= 6;
    } catch (IOException ex) {
      ex.printStackTrace();
      return false;
    }
  }
}
