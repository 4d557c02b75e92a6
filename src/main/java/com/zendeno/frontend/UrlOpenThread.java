/*
 * Opens the session's browser URL once the server behind it answers. The thread polls the URL over
 * HTTP once a second, up to 300 times, and hands it to the platform browser launcher on the first
 * 200 reply. interrupt sets a cancel flag that is checked before each poll, and it also cuts a
 * pending sleep short.
 */
package com.zendeno.frontend;

import com.ui.platform.Platform;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import javax.swing.JOptionPane;

public class UrlOpenThread
  extends Thread
{
  private static final int MAX_ATTEMPTS = 300;
  private static final int RETRY_DELAY = 1000;
  private SessionWindow frontend;
  private URL url;
  private boolean cancelled;
  
  public UrlOpenThread(SessionWindow frontend)
  {
    this.frontend = frontend;
  }
  
  public void interrupt()
  {
    cancelled = true;
    super.interrupt();
  }
  
  public void run()
  {
    String urlString = frontend.getSession().getBrowserUrl();
    try
    {
      url = new URL(urlString);
    }
    catch (MalformedURLException ex)
    {
      try
      {
        url = new URL("http://" + urlString);
      }
      catch (MalformedURLException ex0)
      {
        FrontendApplication.showMessageLater(frontend.getWindow(), "The specified URL is invalid and cannot be opened.", JOptionPane.WARNING_MESSAGE);
        
        return;
      }
    }
    // 300 polls with 1000 ms pauses give up silently after about five minutes.
    for (int i = 0; i < 300; i++)
    {
      if (cancelled) {
        return;
      }
      if (isServerReady())
      {
        try
        {
          Platform.openUrl(url, null);
        }
        catch (Platform.LaunchException ex)
        {
          FrontendApplication.showMessageLater(null, ex.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
        return;
      }
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException ex) {}
    }
  }
  
  /**
   * Any status other than 200, or any I/O error such as a refused connection, counts as not ready.
   */
  private boolean isServerReady()
  {
    try
    {
      HttpURLConnection con = (HttpURLConnection)url.openConnection();
      if (con.getResponseCode() == 200) {
        return true;
      }
      return false;
    }
    catch (IOException ioe) {}
    return false;
  }
}
