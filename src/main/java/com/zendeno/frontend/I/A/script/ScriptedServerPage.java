/*
 * Base page for server types that start from a script file. It adds script handling to the config
 * file page's flow. init creates the script locator from the subclass's script name. Entering the
 * styles page locates the start script, decides whether a new script is needed, locates the config
 * file and builds the preview. Moving on to the session page validates through the subclass hooks
 * and registers a session built from the subclass's run command and arguments. init must run
 * before onPageChanged, and the styles step must run before addServerDescription or
 * addOptionalNote read the located files.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.I.A.remote.DocumentStyles;
import com.zendeno.frontend.I.A.remote.ScriptFiles;
import com.zendeno.frontend.settings2.ProfilingSession;

import java.io.File;

import javax.swing.text.DefaultStyledDocument;

/**
 * Common superclass for server types that require a script file.
 */
public abstract class ScriptedServerPage extends ConfigFile
{
   /**
    * Created in init, so it is null until init has run.
    */
   protected ScriptFiles startScriptLocator;
   protected File startScriptFile;
   /**
    * When agent setup is needed this is a sibling of startScriptFile with a ZendeNo suffix;
    * otherwise it is the start script itself.
    */
   protected File createdScriptFile;

   protected String scriptName;

   public ScriptedServerPage(String name, String vendor, String version)
   {
      super(name, vendor, version);
   }

   public ScriptedServerPage(String name)
   {
      super(name);
   }

   /**
    * Entering the styles page from any page but the session page resolves the script and config
    * files and refreshes the summary; going on from the styles page to the session page validates
    * and registers the session.
    */
   @Override
   public boolean onPageChanged(String targetPhase, String currentPhase)
   {
      if (targetPhase.equals(styles.getName()) && !currentPhase.equals(processSettings.getName()))
      {
         helpText = getName() + " on " + getRemoteHost();
         startScriptFile = startScriptLocator.locate();
         if (needsAgentSetup())
            createdScriptFile = withZendeNoSuffix(startScriptFile);
         else
            createdScriptFile = startScriptFile;
         configFile2 = serverOptionsPanel.locate();
         outputConfigFile = getOutputFile(configFile2);
         buildPreview();
      }
      else if (targetPhase.equals(processSettings.getName()) && currentPhase.equals(styles.getName()))
      {
         // The backup is taken before validation, so it exists even when the checks below fail.
         backupConfigFile();

         boolean ok = true;
         // shouldCreateScript is consulted only when agent setup is needed, and validateScript
         // runs only if that passed. On either failure, handleFailure runs and false is returned
         // without calling super.onPageChanged.
         if (needsAgentSetup())
            ok = shouldCreateScript();

         if (ok)
            ok = validateScript();
         if (!ok)
         {
            handleFailure();
            return false;
         }

         // The subclass supplies the run command and its arguments for the session, and the
         // session's name then replaces helpText.
         ProfilingSession configuration = createSession(helpText, getRunCommand(), getLaunchArgs());

         helpText = configuration.getName();
         processSettings.setSession(configuration);
      }

      return super.onPageChanged(targetPhase, currentPhase);
   }

   protected abstract boolean shouldCreateScript();

   protected abstract boolean validateScript();

   protected abstract String getRunCommand();

   protected abstract String getLaunchArgs();

   protected abstract String getScriptFileName();

   @Override
   public void init(Wizard wizard)
   {
      super.init(wizard);

      // The script name is read once here, so a subclass's getScriptFileName must already return
      // its value while init runs.
      scriptName = getScriptFileName();
      startScriptLocator = new ScriptFiles(wizard, this, scriptName);
   }

   @Override
   protected void addServerDescription(DefaultStyledDocument document)
   {
      appendText(document, "\nStart script: ", DocumentStyles.PLAIN);
      // This reads startScriptFile, which is set only on entering the styles page.
      appendText(document, startScriptFile.toString(), DocumentStyles.HIGHLIGHT);
   }

   @Override
   protected void addOptionalNote(DefaultStyledDocument document)
   {
      if (needsAgentSetup())
      {
         appendText(document, "\n\nA start script named ", DocumentStyles.PLAIN);
         appendText(document, createdScriptFile.getName(), DocumentStyles.HIGHLIGHT);
         appendText(document, " will be created in the same directory as the original file. Use this start script for " + getName() + " when profiling.", DocumentStyles.PLAIN);
      }
   }
}
