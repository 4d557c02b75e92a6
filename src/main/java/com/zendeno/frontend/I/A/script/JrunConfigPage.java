/*
 * Drives the profiling setup for a family of server types that differ by a numeric type code. It
 * resolves which config file to edit and where to write it, and rewrites that file with the agent
 * arguments. It then registers a session whose launch command depends on the type. onPageChanged
 * is the entry point: entering the styles page locates the config file and builds the preview.
 * Moving on to the session page runs applyConfiguration and then creates the session. configFile2
 * and outputConfigFile are set in the first step and read in the second, so that order is
 * required. Every type switch throws on a code outside 14, 16, 17, 49, 73 and 78, except
 * describeRemoteSession and addOptionalNote, which fall back to a default.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.DocumentStyles;
import com.zendeno.frontend.settings2.ProfilingSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.DefaultStyledDocument;

public class JrunConfigPage extends ConfigFile
{
   private static final String COMMENT_PREFIX = "#";
   private static final String[] PROPERTIES_EXTENSIONS = new String[] {"properties"};
   private static final String[] CONFIG_EXTENSIONS = new String[] {"config"};

   public JrunConfigPage(String name)
   {
      super(name);
   }

   public JrunConfigPage(String name, String vendor, String version)
   {
      super(name, vendor, version);
   }

   @Override
   public String[] getFilePatterns()
   {
      // Types 14 and 16 use properties files; 17, 49, 73 and 78 use config files.
      switch (getType())
      {
         case 14:
         case 16:
            return PROPERTIES_EXTENSIONS;
         case 17:
         case 49:
         case 73:
         case 78:
            return CONFIG_EXTENSIONS;
         default:
            throw new IllegalArgumentException("Unknown type: " + getType());
      }
   }

   @Override
   public String getConfigFileName()
   {
      switch (getType())
      {
         case 14:
            return "jserv.properties";
         case 16:
            return "local.properties";
         case 17:
            return "jvm.config";
         case 49:
         case 73:
         case 78:
            // The same relative path is used for three type codes, built with the platform's
            // separator. With "/" it reads runtime/bin/jvm.config.
            return "runtime" + platform.getFileSeparator() + "bin" + platform.getFileSeparator() + "jvm.config";
         default:
            throw new IllegalArgumentException("Unknown type: " + getType());
      }
   }

   @Override
   public void init(Wizard wizard)
   {
      super.init(wizard);

      // The child screens are replaced after super.init. Their order here is the order of this
      // wizard's pages, and the startup and offline settings screens pass through filters first.
      children = new WizardScreen[]{
         remoteSettings, installLocation, filterStartupSetting(scriptSettings),
         serverOptionsPanel, filterOfflineSetting(remotePort), styles, processSettings};
   }

   @Override
   public boolean onPageChanged(String targetPhase, String currentPhase)
   {
      // Coming back from the session page does not re-resolve the files, so a config file that was
      // already located and previewed is kept.
      if (targetPhase.equals(styles.getName()) && !currentPhase.equals(processSettings.getName()))
      {
         // configFile2 must be set before resolveLaunchFile, and both must be set before
         // applyConfiguration and getLaunchCommand, which read them on the next step.
         configFile2 = serverOptionsPanel.locate();
         outputConfigFile = resolveLaunchFile(configFile2);

         helpText = getName() + " on " + getRemoteHost();
         buildPreview();
      }
      else if (targetPhase.equals(processSettings.getName()) && currentPhase.equals(styles.getName()))
      {
         // A failed rewrite has already shown its error; unlike ScriptedServerPage, the page change
         // and session creation still go ahead.
         applyConfiguration();

         ProfilingSession configuration = createSession(helpText, getLaunchCommand(), null);
         // From here on helpText holds the session's name instead of the "name on host" label.
         helpText = configuration.getName();
         processSettings.setSession(configuration);
      }
      return super.onPageChanged(targetPhase, currentPhase);
   }

   protected File resolveLaunchFile(File configFile)
   {
      switch (getType())
      {
         // For these types the file is edited in place. The other types write to the file that
         // getOutputFile derives from the located file.
         case 49:
         case 73:
         case 78:
            return configFile;
         default:
            return getOutputFile(configFile);
      }
   }

   protected String getLaunchCommand()
   {
      switch (getType())
      {
         case 49:
         case 73:
         case 78:
            // The jrun binary is expected next to the config file. For example, a config file in
            // /opt/x/bin on a non-Windows platform gives "/opt/x/bin/jrun" start coldfusion, with
            // the path in quotes.
            return "\"" + configFile2.getParent() + File.separator + (platform.isWindows() ? "jrun.exe" : "jrun") + "\" start coldfusion";
         default:
            // The other types pass a null launch command to createSession.
            return null;
      }
   }

   private boolean applyConfiguration()
   {
      // A backup is taken before the file is read, so it is made even when reading or rewriting
      // fails later.
      backupConfigFile();

      List lines = readFileLines(configFile2);
      if (lines == null)
         return false;

      switch (getType())
      {
         case 14:
            // Existing wrapper.bin.parameters= lines are handled before the new lines go in, so
            // the inserted line is not affected by this call.
            prefixMatchingLines(lines, "wrapper.bin.parameters=", true);

            int insertionPoint = indexOfLineStartingWith(lines, "wrapper.bin=");
            // If there is no wrapper.bin= line, the block goes at the top of the file.
            if (insertionPoint == -1)
               insertionPoint = 0;

            // All three addAll calls use the same index, so each one pushes the previous one down.
            // The final order is header, wrapper lines, end marker, and then the original
            // wrapper.bin= line. For example, with wrapper.bin= at index 3, the header starts at
            // 3.
            lines.addAll(insertionPoint, getEndMarkerLines(COMMENT_PREFIX));
            lines.addAll(insertionPoint, buildWrapperLines());
            lines.addAll(insertionPoint, getAddedLinesHeader(COMMENT_PREFIX));
            break;
         case 16:
            String args = buildAgentArgs();
            String path = getServerHome();

            // On Windows, backslashes in the arguments and path are escaped before they are
            // embedded in the replacement text.
            if (platform.isWindows())
            {
               args = escapeBackslashes(args);
               path = escapeBackslashes(path);
            }

            boolean ok = true;

            // The library path is prepended only when agent setup is needed, and the arguments are
            // replaced only if that step succeeded. Either failure shows the invalid-script error
            // and returns before anything is written.
            if (needsAgentSetup())
               ok = replaceFileLines(lines, "user.jnipath=", quoteForRegex("user.jnipath=" + path + platform.getPathSeparator()), false);

            if (ok)
               ok = replaceFileLines(lines, "user.javaargs=", quoteForRegex("user.javaargs=" + args) + " ", false);

            if (!ok)
            {
               showInvalidScriptError(configFile2);
               return false;
            }

            // This runs only after both replacements succeeded, and its result is not checked.
            replaceFileLines(lines, quoteForRegex("-XX:+UseParallelGC"), "", true);

            break;
         case 17:
         case 49:
         case 73:
         case 78:
            // args, path and ok were declared in the case 16 branch. They share the switch block's
            // scope, so they are only reassigned here.
            args = buildAgentArgs();
            path = getServerHome();

            if (platform.isWindows())
            {
               args = escapeBackslashes(args);
               path = escapeBackslashes(path);
            }

            ok = true;

            // These are the same steps as case 16, but for the java.library.path= and java.args=
            // keys.
            if (needsAgentSetup())
               ok = replaceFileLines(lines, "java.library.path=", quoteForRegex("java.library.path=" + path + platform.getPathSeparator()), false);
            if (ok)
               ok = replaceFileLines(lines, "java.args=", quoteForRegex("java.args=" + args + " "), false);

            if (!ok)
            {
               showInvalidScriptError(configFile2);
               return false;
            }

            replaceFileLines(lines, quoteForRegex("-XX:+UseParallelGC"), "", true);
            break;
         default:
            throw new IllegalArgumentException("Unknown type: " + getType());
      }

      // The lines are written to outputConfigFile, which resolveLaunchFile set when the styles
      // page was entered.
      return writeConfig(lines, outputConfigFile);
   }

   @Override
   protected void describeRemoteSession(DefaultStyledDocument document, String sessionName, boolean remote)
   {
      switch (getType())
      {
         // For these types the session is described as connecting to an already running instance,
         // and the superclass text is not used.
         case 14:
         case 16:
         case 17:
            appendText(document, "\n\nA remote session named ", DocumentStyles.PLAIN);
            appendText(document, sessionName, DocumentStyles.HIGHLIGHT);
            appendText(document, " will be created that connects to a running instance of the " + getName() +
                  ".", DocumentStyles.PLAIN);
            break;
         case 49:
         case 73:
         case 78:
            super.describeRemoteSession(document, sessionName, remote);

            // Only on Windows is a warning added to stop the server's Windows service before the
            // session starts.
            if (platform.isWindows())
            {
               appendText(document, "\n\nImportant: ", DocumentStyles.HIGHLIGHT);
               appendText(document, "Before starting the session, you must ", DocumentStyles.PLAIN);
               appendText(document, "stop the " + getName() + " Windows service", DocumentStyles.HIGHLIGHT);
               appendText(document, ", otherwise the application server cannot be started from ZendeNo.", DocumentStyles.PLAIN);
            }
            break;
         default:
            super.describeRemoteSession(document, sessionName, remote);
            break;
      }
   }

   @Override
   protected void addOptionalNote(DefaultStyledDocument document)
   {
      switch (getType())
      {
         // The manual jrun start hint is shown only for types 16 and 17.
         case 16:
         case 17:
            appendText(document, "\n\nTo start profiling, execute\n\n", DocumentStyles.PLAIN);
            appendText(document, (platform.isWindows() ? "jrun.exe" : "jrun") + " start [server name]", DocumentStyles.CODE);
            appendText(document, "\n\nfrom the ", DocumentStyles.PLAIN);
            appendText(document, "jrun" + platform.getFileSeparator() + "bin", DocumentStyles.HIGHLIGHT);
            appendText(document, " directory.", DocumentStyles.PLAIN);
            break;
         default:
            break;
      }
   }

   private List<String> buildWrapperLines()
   {
      ArrayList<String> result = new ArrayList<>();
      // The agent arguments line is always produced. Library path lines are added only when agent
      // setup is needed: wrapper.path on Windows, and otherwise a wrapper.env entry for the
      // platform's library path variable plus wrapper.env.copyall=true.
      result.add("wrapper.bin.parameters=" + buildAgentArgs());

      if (needsAgentSetup())
      {
         if (platform.isWindows())
            result.add("wrapper.path=" + getServerHome());
         else
         {
            result.add("wrapper.env=" + platform.getLibraryPathVariable() + "=" + getServerHome());
            result.add("wrapper.env.copyall=true");
         }
      }

      return result;
   }
}
