/*
 * Builds the numbered manual-setup instructions for a J2EE server configuration editor as one
 * styled document. It adds the integration text, three fixed steps ending with the agent
 * arguments, and two optional library-path steps when agent setup is needed. A restart step and
 * the session description follow, and then the styles are applied. Step numbers after (3) are
 * counted, so the final step stays consecutive in both cases.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.I.A.remote.DocumentStyles;

import javax.swing.text.DefaultStyledDocument;

public class J2eeServerConfigPage extends BaseApplicationServer
{
   public J2eeServerConfigPage(String name, String vendor, String version)
   {
      super(name, vendor, version);
   }

   @Override
   protected void showInstructions()
   {
      DefaultStyledDocument document = new DefaultStyledDocument();
      describeIntegration(document);

      appendText(document, "\n\n(1)", DocumentStyles.HIGHLIGHT);
      appendText(document, " Right-click the target server in the J2EE hierarchy and choose \"Open\". The server configuration editor will then be opened.\n\n", DocumentStyles.PLAIN);

      appendText(document, "(2)", DocumentStyles.HIGHLIGHT);
      appendText(document, " Select the \"Environment\" tab in the server configuration editor.\n\n", DocumentStyles.PLAIN);

      appendText(document, "(3)", DocumentStyles.HIGHLIGHT);
      appendText(document, " Open the \"Java VM arguments\" section and insert\n\n", DocumentStyles.PLAIN);
      appendText(document, buildAgentArgs(), DocumentStyles.HIGHLIGHT);
      appendText(document, "\n\ninto the text field.\n\n", DocumentStyles.PLAIN);

      // This is the next free step number. The optional block adds 2, so the restart step is (4)
      // without agent setup and (6) with it.
      int index = 4;

      if (needsAgentSetup())
      {
         appendText(document, "(4)", DocumentStyles.HIGHLIGHT);
         appendText(document, " Open the \"Java library path\" section and insert\n\n", DocumentStyles.PLAIN);
         // The same server home value goes into the Java library path field and, in step (5), into
         // the platform's library path environment variable.
         appendText(document, getServerHome(), DocumentStyles.HIGHLIGHT);
         appendText(document, "\n\ninto the text field, then select \"Prepend to system path\" in the \"Path Option\" box.\n\n", DocumentStyles.PLAIN);

         index++;

         appendText(document, "(5)", DocumentStyles.HIGHLIGHT);
         appendText(document, " Please add\n\n", DocumentStyles.PLAIN);
         appendText(document, getServerHome(), DocumentStyles.HIGHLIGHT);
         appendText(document, "\n\nto the environment variable ", DocumentStyles.PLAIN);
         appendText(document, platform.getLibraryPathVariable(), DocumentStyles.HIGHLIGHT);
         appendText(document, ".\n\n", DocumentStyles.PLAIN);

         index++;
      }

      // The step number is built from index rather than written out, because it depends on whether
      // the optional steps were added.
      appendText(document, "(" + index + ")", DocumentStyles.HIGHLIGHT);
      appendText(document, " Restart your server, it will then wait for a connection from the ZendeNo GUI.", DocumentStyles.PLAIN);

      describeSessionOrConsole(document, getSessionName(), false);
      // Styles are applied only after every piece of text has been appended.
      styles.applyTo(document);
   }

   @Override
   protected String getStartCommandLabel()
   {
      return "server configuration";
   }
}
