/*
 * Builds the numbered manual-setup instructions for a WebSphere administrative console as a styled
 * document. It adds six fixed steps covering the profiling options, the agent jar on the boot
 * class path and disabling JIT. An optional library-path step is added when agent setup is needed.
 * A final apply-and-restart step follows, then the session description, and then styles are
 * applied.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.I.A.remote.DocumentStyles;

import javax.swing.text.DefaultStyledDocument;

public class WebSphereInstructionsPage extends BaseApplicationServer
{
   public WebSphereInstructionsPage(String name, String vendor, String version)
   {
      super(name, vendor, version);
   }

   @Override
   protected void showInstructions()
   {
      DefaultStyledDocument document = new DefaultStyledDocument();
      describeIntegration(document);

      appendText(document, "\n\n(1)", DocumentStyles.HIGHLIGHT);
      appendText(document, " Start the WebSphere Admin Service and then the WebSphere Administrative Console.\n\n", DocumentStyles.PLAIN);

      appendText(document, "(2)", DocumentStyles.HIGHLIGHT);
      appendText(document, " Select the server that you want to profile.\n\n", DocumentStyles.PLAIN);

      appendText(document, "(3)", DocumentStyles.HIGHLIGHT);
      appendText(document, " Select the \"JVM Settings\" tab on the right hand side, scroll down and click on the button \"Advanced JVM Settings\".\n\n", DocumentStyles.PLAIN);

      appendText(document, "(4)", DocumentStyles.HIGHLIGHT);
      appendText(document, " In the command line arguments field, insert\n\n", DocumentStyles.PLAIN);
      // Step (4) uses buildProfilingOptions, and the agent jar path goes separately into the boot
      // class path step (5).
      appendText(document, buildProfilingOptions(), DocumentStyles.HIGHLIGHT);
      appendText(document, "\n\n", DocumentStyles.PLAIN);

      appendText(document, "(5)", DocumentStyles.HIGHLIGHT);
      appendText(document, " In the boot class path (append) field, insert\n\n", DocumentStyles.PLAIN);
      appendText(document, getAgentJarPath(), DocumentStyles.HIGHLIGHT);
      appendText(document, "\n\n", DocumentStyles.PLAIN);

      appendText(document, "(6)", DocumentStyles.HIGHLIGHT);
      appendText(document, " Select the \"Disable JIT\" checkbox\n\n", DocumentStyles.PLAIN);

      // The restart step is (7) without agent setup and (8) with it.
      int stepIndex = 7;

      if (needsAgentSetup())
      {
         // The leading newlines follow the blank lines already ended by step (6).
         appendText(document, "\n\n(" + stepIndex + ")", DocumentStyles.HIGHLIGHT);
         appendText(document, " Add\n\n", DocumentStyles.PLAIN);
         appendText(document, getServerHome(), DocumentStyles.HIGHLIGHT);
         appendText(document, "\n\nto the environment variable ", DocumentStyles.PLAIN);
         appendText(document, platform.getLibraryPathVariable(), DocumentStyles.HIGHLIGHT);
         appendText(document, ".", DocumentStyles.PLAIN);

         stepIndex++;
      }

      // The step number comes from stepIndex, so it follows the optional step when that step was
      // added.
      appendText(document, "(" + stepIndex + ")", DocumentStyles.HIGHLIGHT);
      appendText(document, " Click on the \"Apply\" button to save the changes and restart your server, it will then wait for a connection from the ZendeNo GUI.", DocumentStyles.PLAIN);

      // The session text is appended before styles.applyTo, so the whole document is styled
      // together.
      describeSessionOrConsole(document, getSessionName(), false);
      styles.applyTo(document);
   }

   @Override
   protected String getStartCommandLabel()
   {
      return "server configuration";
   }
}
