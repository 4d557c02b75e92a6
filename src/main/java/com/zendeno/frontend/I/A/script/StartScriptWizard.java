/*
 * Generates a start script that launches a server or executable with profiling agent options, with
 * behaviour chosen by the numeric type from getType. The user picks an executable on a
 * FileChooserField screen. On entering the styles screen, changePhase derives the script location,
 * the script name and the session name, then shows instructions. On moving from styles to process
 * settings, it writes the script and creates a session that runs it. writeStartScript combines
 * buildCommand, environment lines for the VM options variable and the generated header. Most
 * template methods here switch on the type.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.files.FileUtils;
import com.zendeno.frontend.integration.wizard.ReferenceSelection;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.FileChooserField;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.ui.widgets.DescriptionFileFilter;
import com.ui.widgets.FileNameFilter;
import com.io.files.FileUtil2;
import com.ui.platform.Platform3;
import com.ui.platform.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.DefaultStyledDocument;

import static com.zendeno.frontend.I.A.remote.DocumentStyles.TEXT_STYLE;
import static com.zendeno.frontend.I.A.remote.DocumentStyles.VALUE_STYLE;

public class StartScriptWizard extends ReferenceSelection {
  // ----------------------------------------- CONSTANTS

  protected static final String JAVA_OPTS_VARIABLE = "JAVA_OPTS";
  /**
   * These are the environment variable names through which getVmOptionsVariable passes JVM options
   * for each type.
   */
  protected static final String PRUNSRV_OPTS_VARIABLE = "PR_JVMOPTIONS";
  protected static final String INSTALL4J_OPTS_VARIABLE = "INSTALL4J_ADD_VM_PARAMS";
  protected static final String JAVA_OPTIONS_VARIABLE = "JAVA_OPTIONS";

  private static final Icon INSTALL4J_ICON = FrontendApplication.loadIcon("install4j_16.png");

  // ----------------------------------------- GLOBALS

  protected FileChooserField executableField;
  /**
   * Set in changePhase from executableField and null before then. getScriptDirectory,
   * getScriptBaseName for types 106 and 107, and several buildCommand branches therefore rely on
   * changePhase having run first.
   */
  protected File executableFile;
  /**
   * Derived in changePhase, then read by showInstructions, writeStartScript and
   * getQuotedScriptPath.
   */
  protected File startScriptFile;
  protected String sessionName;

  // ----------------------------------------- CONSTRUCTOR

  public StartScriptWizard(String name, String vendor, String version) {
    super(name, vendor, version);
  }

  public StartScriptWizard(String name) {
    super(name);
  }

  // ----------------------------------------- PUBLIC API

  @Override
  public Icon getIcon() {
    // Type 106 gets its own icon; every other type uses the superclass icon.
    if (getType() == 106) {
      return INSTALL4J_ICON;
    } else {
      return super.getIcon();
    }
  }

  @Override
  public void init(Wizard context) {
    super.init(context);
    executableField = new FileChooserField(context, getExecutableFilter(),
        getExecutableName(), " in your " + getName() + " installation");
    // executableField is created before this array because the array lists it. executableField is
    // placed after the script settings screen.
    children = new WizardScreen[]{remoteSettings, installLocation, filterStartupSetting(scriptSettings), executableField,
        filterOfflineSetting(remotePort), styles, processSettings};
  }

  // ----------------------------------------- TEMPLATE METHODS

  protected FileFilter getExecutableFilter() {
    switch (getType()) {
      case 106:
      case 107:
        // For types 106 and 107 the executable name is not fixed, so any .exe file is accepted on
        // Windows and any file elsewhere. Other types build a filter from getExecutableName.
        return new FileNameFilter(platform.isWindows() ? "exe" : "*", "Executable files");
      default:
        return new DescriptionFileFilter(getExecutableName());
    }
  }

  @Override
  public boolean changePhase(String targetPhase, String currentPhase) {
    if (targetPhase.equals(styles.getName()) &&
        !currentPhase.equals(processSettings.getName())) {
      // Everything derived from the chosen executable is recomputed here. For example, type 9 on
      // Windows with C:/srv/bin/orion.jar gives the script C:/srv/bin/start_orion_zendeno.bat.
      executableFile = executableField.getSelectedFile();
      String extension = platform.isWindows() ? ".bat" : ".sh";
      startScriptFile = new File(getScriptDirectory(), getScriptBaseName() + extension);
      sessionName = getName() + " on " + getRemoteHost();
      showInstructions();
    } else if (targetPhase.equals(processSettings.getName()) &&
        currentPhase.equals(styles.getName())) {
      // The script is written before the session is created, so the session's script path points
      // at a file that has been written.
      writeStartScript();
      ProfilingSession session = createSession(sessionName, getQuotedScriptPath(), null);
      sessionName = session.getName();
      processSettings.setSession(session);
    }
    return super.changePhase(targetPhase, currentPhase);
  }

  private File getScriptDirectory() {
    // For type 67 the chosen file lies one directory below the script location. For example,
    // /opt/r/conf/resin.conf puts the script in /opt/r.
    if (getType() == 67) {
      return executableFile.getParentFile().getParentFile();
    } else {
      return executableFile.getParentFile();
    }
  }

  private String getQuotedScriptPath() {
    // The path is quoted so that a path containing spaces stays one argument.
    return "\"" + startScriptFile.getPath() + "\"";
  }

  // the switches below are keyed by the numeric integration type
  protected String getScriptBaseName() {
    switch (getType()) {
      case 9:
      case 22:
      case 30:
        return "start_orion_zendeno";
      case 10:
      case 40:
        return "start_oracle9i_zendeno";
      case 18:
        return "start_silverstream_zendeno";
      case 19:
      case 26:
      case 67:
        return "start_resin_zendeno";
      case 24:
      case 27:
        return "start_with_zendeno";
      case 25:
      case 34:
      case 69:
        return "start_jetty_zendeno";
      case 46:
      case 61:
        return "start_tomcat_zendeno";
      case 106:
      case 107:
        // For example app.exe gives app_with_zendeno. Everything from the first dot on is
        // dropped.
        return executableFile.getName().split("\\.")[0] + "_with_zendeno";
    }
    // getScriptBaseName, getExecutableName and buildCommand all cover the same eighteen types. Any
    // other type throws here.
    throw new IllegalArgumentException("Unknown type: " + getType());
  }

  protected String getExecutableName() {
    switch (getType()) {
      case 9:
      case 22:
      case 30:
        return "orion.jar";
      case 10:
      case 40:
        return "oc4j.jar";
      case 18:
      case 24:
      case 27:
        // Type 18 shares this executable name with types 24 and 27, but gets a different script
        // base name.
        return "SilverServer" + (platform.isWindows() ? ".exe" : "");
      case 19:
      case 26:
        return "httpd" + (platform.isWindows() ? ".exe" : ".sh");
      case 25:
      case 34:
        return "start.jar";
      case 46:
        return "tomcat5.exe";
      case 61:
        return "tomcat6.exe";
      case 67:
        return "resin.conf";
      case 69:
        if (getPlatform().isWindows()) {
          return "jetty-service.conf";
        } else {
          return "jetty.sh";
        }
      case 106:
      case 107:
        // Types 106 and 107 have no fixed file name, so a generic phrase is handed to the chooser
        // in init in place of a name.
        return "the executable";
    }
    throw new IllegalArgumentException("Unknown type: " + getType());
  }

  protected void showInstructions() {
    DefaultStyledDocument doc = new DefaultStyledDocument();
    describeIntegration(doc);
    appendText(doc, "\nInstallation directory: ", TEXT_STYLE);
    appendText(doc, startScriptFile.getParent(), VALUE_STYLE);
    appendText(doc, "\n\nA start script named ", TEXT_STYLE);
    appendText(doc, startScriptFile.getName(), VALUE_STYLE);
    appendText(doc, " will be created in the same directory.", TEXT_STYLE);
    describeSession(doc, sessionName);
    styles.apply(doc);
  }

  protected void writeStartScript() {
    // The command is added first and the environment lines are added at index 0. The header is
    // inserted at index 0 last, so it ends up before everything the other two steps added.
    LinkedList lines = new LinkedList();
    lines.add(buildCommand());
    addEnvironmentLines(lines, 0, getVmOptionsVariable());
    lines.addAll(0, getGeneratedHeaderLines());
    writeConfig(lines, startScriptFile);
    makeExecutable(startScriptFile);
  }

  protected String getVmOptionsVariable() {
    switch (getType()) {
      case 18:
      case 24:
      case 27:
        // null means no environment variable line is written. Types 18, 24 and 27 instead pass the
        // agent arguments on the command line in buildCommand.
        return null;
      case 46:
      case 61:
        return PRUNSRV_OPTS_VARIABLE;
      case 69:
        if (platform == Platform3.SPECIAL_PLATFORM) {
          return null;
        } else {
          return JAVA_OPTIONS_VARIABLE;
        }
      case 106:
      case 107:
        if (platform == Platform3.SPECIAL_PLATFORM) {
          return null;
        } else {
          return INSTALL4J_OPTS_VARIABLE;
        }
      default:
        return JAVA_OPTS_VARIABLE;
    }
  }

  @Override
  protected String getSeparator() {
    switch (getType()) {
      case 46:
      case 61:
        // Types 46 and 61 use a semicolon, matching the way buildAgentArgs joins their options.
        return ";";
    }
    return super.getSeparator();
  }

  @Override
  protected String buildAgentArgs() {
    String result = super.buildAgentArgs();
    int type = getType();
    switch (type) {
      case 46:
      case 61:
        // If splitArgs yields -agentpath:x and -Dy=1, the result is -agentpath:x;-Dy=1, with no
        // trailing separator.
        ArrayList columns = new ArrayList();
        TextUtil.splitArgs(columns, result);
        StringBuffer sb = new StringBuffer();
        for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
          String column = (String) iterator.next();
          sb.append(column);
          if (iterator.hasNext()) {
            sb.append(";");
          }
        }
        result = sb.toString();
        break;
      default:
        // Because && binds tighter than ||, type 106 is included only on SPECIAL_PLATFORM, while
        // types 19, 26 and 107 are always included. Each argument gets a -J prefix, so -Dy=1
        // becomes -J-Dy=1.
        if (type == 19 || type == 26 || type == 106 && platform == Platform3.SPECIAL_PLATFORM || type == 107) {
          ArrayList arrayList = new ArrayList();
          TextUtil.splitArgs(arrayList, result);
          for (ListIterator iterator = arrayList.listIterator(); iterator.hasNext();) {
            iterator.set("-J" + iterator.next());
          }
          result = TextUtil.joinArgs((String[]) arrayList.toArray(new String[arrayList.size()]));
        }
    }
    return result;
  }

  protected String buildCommand() {
    StringBuffer sb = new StringBuffer();
    boolean isWindows = platform.isWindows();
    switch (getType()) {
      case 9:
      case 10:
      case 22:
      case 25:
      case 30:
      case 34:
      case 40:
        // These types run a jar with options read from JAVA_OPTS, written %JAVA_OPTS% on Windows
        // and $JAVA_OPTS elsewhere. For example, type 25 elsewhere gives java $JAVA_OPTS -jar
        // start.jar.
        sb.append("java ");
        if (isWindows) {
          sb.append("%");
        } else {
          sb.append("$");
        }
        sb.append("JAVA_OPTS");
        if (isWindows) {
          sb.append("%");
        }
        sb.append(" -jar ");
        sb.append(getExecutableName());
        break;
      case 18:
      case 24:
      case 27:
        if (!isWindows) {
          sb.append("./");
        }
        sb.append("SilverServer ");
        // The substitution turns every hyphen in the agent arguments into a plus, including
        // hyphens inside paths. For example, -agentpath becomes +agentpath.
        sb.append(perl.substitute("s/-/+/g", buildAgentArgs()));
        break;
      case 19:
      case 26:
        if (!isWindows) {
          sb.append("./");
        }
        sb.append("httpd");
        if (!isWindows) {
          sb.append(".sh");
        }
        sb.append(" ");
        sb.append(buildAgentArgs());
        break;
      case 46:
        // Types 46 and 61 get no arguments here. Their options reach the program through
        // PR_JVMOPTIONS, chosen by getVmOptionsVariable.
        sb.append("tomcat5.exe");
        break;
      case 61:
        sb.append("tomcat6.exe");
        break;
      case 67:
        sb.append("java ");
        if (isWindows) {
          sb.append("%");
        } else {
          sb.append("$");
        }
        sb.append("JAVA_OPTS");
        if (isWindows) {
          sb.append("%");
        }
        File dir = getScriptDirectory();
        // Turned into a slash path with a leading and a trailing slash. For example, C:\r becomes
        // /C:/r/.
        String path = dir.getPath().replace('\\', '/');
        if (!path.startsWith("/")) {
          path = "/" + path;
        }
        if (!path.endsWith("/")) {
          path += "/";
        }
        StringBuilder classpathBuilder = new StringBuilder();
        // Every entry of the lib directory goes on the classpath as a relative lib path, joined
        // with the platform path separator. list returns null for a missing lib directory, and
        // then the -classpath option is left out.
        String libs[] = new File(dir, "lib").list();
        if (libs != null) {
          for (String lib : libs) {
            if (classpathBuilder.length() > 0) {
              classpathBuilder.append(platform.pathSeparator());
            } else {
              classpathBuilder.append(" -classpath ");
            }
            classpathBuilder.append("lib");
            classpathBuilder.append(platform.fileSeparator());
            classpathBuilder.append(lib);
          }
        }
        sb.append(" -Djava.util.logging.manager=com.caucho.log.LogManagerImpl");
        sb.append(" -Djava.system.class.loader=com.caucho.loader.SystemClassLoader");
        sb.append(" -Djava.awt.headless=true");
        sb.append(" \"-Dresin.home=");
        sb.append(path);
        sb.append("\"");
        sb.append(" -Xmx256m");
        sb.append(" -Xss1m");
        sb.append(" -Dcom.sun.management.jmxremote");
        sb.append(classpathBuilder.toString());
        sb.append(" com.caucho.server.resin.Resin");
        break;
      case 69:
        if (isWindows) {
          sb.append("Jetty-Service.exe");
          // On Windows the chosen file is the wrapper config, and passing a null exeFile makes
          // appendWrapperArguments use only its file name.
          appendWrapperArguments(sb, executableFile, null);
        } else {
          sb.append("./jetty.sh");
        }
        break;
      case 106:
      case 107:
        if (!isWindows) {
          sb.append("./");
        }
        sb.append(executableFile.getName());
        // On Windows the agent arguments are added to the command line. Elsewhere, this command
        // carries no agent arguments.
        if (isWindows) {
          sb.append(" ");
          sb.append(buildAgentArgs());
        }
        break;
      default:
        throw new IllegalArgumentException("Unknown type: " + getType());
    }
    return sb.toString();
  }

  @Override
  protected boolean isRemoteCapable() {
    // Only type 69 reports remote capability.
    switch (getType()) {
      case 69:
        return true;
    }
    return false;
  }

  // ----------------------------------------- HELPERS

  protected void appendWrapperArguments(StringBuffer sb, File configFile, File exeFile) {
    if (platform.isWindows()) {
      sb.append(" -c");
    }
    sb.append(' ');
    if (exeFile != null) {
      // With an executable given, the config path is made relative to the executable's directory
      // and quoted for the platform. Without one, only the config file's name is written.
      File relFile = FileUtil2.relativePath(configFile, exeFile.getParentFile());
      sb.append(platform.quote(relFile.getPath()));
    } else {
      sb.append(configFile.getName());
    }
    // Restarts are disabled on every command built here, right after the config file argument.
    sb.append(" wrapper.disable_restarts=TRUE");
    // Finds the highest existing wrapper.java.additional.N index, so that the added options
    // continue numbering from it; for example, existing indices 1 and 3 make the agent options 4,
    // 5 and so on. Lines such as wrapper.java.additional.2.stripquotes=... or commented-out lines
    // do not match, because only whitespace may precede the key and = must follow the digits
    // directly.
    Matcher linePattern = Pattern.compile("\\s*wrapper\\.java\\.additional\\.(\\d+)=.*").matcher("");
    int maxAdditionalArg = 0;
    LinkedList<String> lines = FileUtils.readLines(configFile, context);
    for (String line : lines) {
      linePattern.reset(line);
      if (linePattern.matches()) {
        int index = Integer.parseInt(linePattern.group(1));
        maxAdditionalArg = Math.max(maxAdditionalArg, index);
      }
    }

    ArrayList args = new ArrayList();
    TextUtil.splitArgs(args, buildAgentArgs());
    // Each agent argument becomes a quoted numbered entry plus a matching stripquotes entry, for
    // example wrapper.java.additional.4="-agentpath:x" wrapper.java.additional.4.stripquotes=TRUE.
    for (String arg : (ArrayList<String>) args) {
      maxAdditionalArg++;
      sb.append(" wrapper.java.additional.");
      sb.append(maxAdditionalArg);
      sb.append("=\"");
      sb.append(arg);
      sb.append("\"");
      sb.append(" wrapper.java.additional.");
      sb.append(maxAdditionalArg);
      sb.append(".stripquotes=TRUE");
    }
  }
}

//~
