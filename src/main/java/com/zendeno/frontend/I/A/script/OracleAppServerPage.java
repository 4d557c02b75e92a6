/*
 * Builds the numbered manual-setup instructions for an Oracle application server console as a
 * styled document. It adds three fixed steps ending with the agent arguments, an optional
 * environment-variable step when agent setup is needed, and a final apply-and-restart step. The
 * session description comes last, and then styles are applied. On Windows the agent arguments are
 * shown with a caret escape, and a note explains why.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.I.A.remote.DocumentStyles;

import javax.swing.text.DefaultStyledDocument;

public class OracleAppServerPage extends BaseApplicationServer
{
   public OracleAppServerPage(String name)
   {
      super(name);
   }

   @Override
   protected void showInstructions()
   {
      DefaultStyledDocument document = new DefaultStyledDocument();
      describeIntegration(document);

      appendText(document, "\n\n(1)", DocumentStyles.HIGHLIGHT);
      appendText(document, " Log into Oracle Enterprise Manager for Oracle Application Server Console.\n\n", DocumentStyles.PLAIN);
      appendText(document, "(2)", DocumentStyles.HIGHLIGHT);
      appendText(document, " Navigate to the home page of the server instance that you want to profile and click on \"Administration\".\n\n", DocumentStyles.PLAIN);
      appendText(document, "(3)", DocumentStyles.HIGHLIGHT);
      appendText(document, " In the \"Instance Properties\" section, click \"Server Properties\", locate the \"Command Line Options\" section and add the following parameters to the \"Java Options\" field:\n\n", DocumentStyles.PLAIN);
      // escapeCaret changes the arguments only on Windows, so elsewhere they are shown unchanged.
      appendText(document, escapeCaret(buildAgentArgs()), DocumentStyles.HIGHLIGHT);

      // This note appears only on Windows, matching the platform on which escapeCaret inserts the
      // caret.
      if (platform.isWindows())
         appendText(document, " \n\nThe escape character ^ is necessary to prevent that /a is converted to \\a.", DocumentStyles.PLAIN);

      // The restart step is (4) without agent setup and (5) with it.
      int index = 4;

      if (needsAgentSetup())
      {
         // The blank line is added here because the arguments text before it does not end with a
         // newline.
         appendText(document, "\n\n", DocumentStyles.PLAIN);
         appendText(document, "(4)", DocumentStyles.HIGHLIGHT);
         appendText(document, " In the \"Environment Variables\" section, choose \"Add Environment Variable\" and add or update the environment variable ", DocumentStyles.PLAIN);
         appendText(document, platform.getLibraryPathVariable(), DocumentStyles.HIGHLIGHT);
         appendText(document, " with the following value\n\n", DocumentStyles.PLAIN);
         appendText(document, getServerHome(), DocumentStyles.HIGHLIGHT);
         appendText(document, "\n\nPlease ensure that the \"Append\" checbox is selected.", DocumentStyles.PLAIN);

         index++;
      }

      // The leading newlines separate this step from either the arguments text or the optional
      // step (4).
      appendText(document, "\n\n(" + index + ")", DocumentStyles.HIGHLIGHT);
      appendText(document, " Click on the \"Apply\" button to save the changes and restart your instance, it will then wait for a connection from the ZendeNo GUI.", DocumentStyles.PLAIN);

      describeSessionOrConsole(document, getSessionName(), false);
      styles.applyTo(document);
   }

   private String escapeCaret(String text)
   {
      // Every occurrence of "/a" gets a caret in front, so "x/ab" becomes "x^/ab". That pattern
      // has no regex metacharacters, so replaceAll matches it literally.
      if (platform.isWindows())
         text = text.replaceAll("/a", "^/a");

      return text;
   }

   @Override
   protected String getStartCommandLabel()
   {
      return "server configuration";
   }
}
