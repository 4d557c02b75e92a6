/*
 * Reads and writes text files as lists of lines and reports failures in dialogs instead of
 * throwing. Reading returns null after an I/O error. Writing returns false on failure; when
 * firstTry is set and the target cannot be opened, the user may choose another directory. While
 * writing, the JVM-wide line.separator property is switched to suit the given platform and then
 * restored.
 */
package com.zendeno.frontend.files;

import com.ui.platform.Platform3;
import com.ui.widgets.FileChooser;
import com.zendeno.frontend.FrontendApplication;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class FileUtils {
  /**
   * Returns the lines in file order without terminators, or null after an error dialog. An empty
   * file gives an empty list. The platform default charset is used for decoding.
   */
  public static LinkedList<String> readLines(File file, Component dialogParent) {
    LinkedList<String> result;
    FileInputStream iStream = null;
    try {
      iStream = new FileInputStream(file);
      result = new LinkedList<String>();
      BufferedReader bReader = new BufferedReader(new InputStreamReader(iStream));
      String line;
      while ((line = bReader.readLine()) != null) {
        while (line.endsWith("\r") || line.endsWith("\n")) {
          line = line.substring(0, line.length() - 1);
        }
        result.add(line);
      }
    } catch (IOException e) {
      FrontendApplication.showMessage(dialogParent, "An error occurred while reading\n" + file.toString(), JOptionPane.ERROR_MESSAGE);
      result = null;
    } finally {
      // Only the underlying stream is closed; the reader wrapping it holds nothing else to
      // release.
      if (iStream != null) {
        try {
          iStream.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
    return result;
  }
  public static boolean writeLines(List<String> lines, File file, Component dialogParent, Platform3 platform) {
    // Passes firstTry as true, so an unwritable target offers the directory chooser.
    return writeLinesWithRetry(lines, file, dialogParent, true, platform);
  }

  public static boolean writeLinesWithRetry(List<String> lines, File file, Component dialogParent, boolean firstTry, Platform3 platform) {
    FileOutputStream oStream = null;
    boolean retry = false;
    // Loops only while the user keeps choosing directories. Each failed open with firstTry set
    // shows a warning and a chooser, and the file keeps its name in the chosen directory. firstTry
    // is never cleared, so every failure offers the chooser again. Cancelling returns false. When
    // firstTry is false, the first failure shows an error and returns false.
    do {
      try {
        oStream = new FileOutputStream(file);
        retry = false;
      } catch (IOException e) {
        oStream = null;
        if (firstTry) {
          FrontendApplication.showMessage(dialogParent, "The directory "+file.getParent()+" does not seem to be writable.\n"+"Please choose a different directory to write to and copy the file\n"+file.getName()+" to "+file.getParent()+" manually.", JOptionPane.WARNING_MESSAGE);
          JFileChooser chooser = new FileChooser();
          chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          int result = chooser.showOpenDialog(dialogParent);
          if (result==JFileChooser.APPROVE_OPTION) {
            retry = true;
            // Example: dir/run.sh with otherdir chosen becomes otherdir/run.sh.
            file = new File(chooser.getSelectedFile(), file.getName());
          } else {
            return false;
          }
        } else {
          showWriteError(dialogParent, file);
          return false;
        }
      }
    } while (retry);
    // Saved before the try so the finally block can restore it even when writing fails.
    String oldLineSeparator = System.getProperty("line.separator");
    try {
      BufferedWriter oWriter = new BufferedWriter(new OutputStreamWriter(oStream));

      // set the line separator property to CRLF on windows
      if (platform!=null) {
        // The property is process-wide, so other threads read CRLF or LF here until the finally
        // block puts the saved value back.
        System.setProperty("line.separator", platform.isWindows() ? "\r\n" : "\n");
      }

      PrintWriter pWriter = new PrintWriter(oWriter);
      for (String line : lines) {
        pWriter.println(line);
      }
      // Flushing the buffered writer pushes all text to the stream before it is closed.
      // PrintWriter keeps its own write errors to itself, so an IOException from this call is the
      // one that gets reported.
      oWriter.flush();
    } catch (IOException e) {
      showWriteError(dialogParent, file);
      return false;
    } finally {
      // Restored only when it was changed, that is, when a platform was given.
      if (platform!=null) {
        System.setProperty("line.separator", oldLineSeparator);
      }
      if (oStream != null) {
        try {
          oStream.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
    return true;
  }

  private static void showWriteError(Component dialogParent, File file) {
    FrontendApplication.showMessage(dialogParent, "An error occurred while writing\n" + file.toString(), JOptionPane.ERROR_MESSAGE);
  }
}
