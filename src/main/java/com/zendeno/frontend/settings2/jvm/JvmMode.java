/*
 * Describes one JVM launch mode of a vendor and turns a command template into a command line.
 * readXml loads the mode's option strings and decides once, against the vendor's platform, whether
 * the mode is excluded there. The two build methods first keep or drop the bracketed platform
 * sections of the template. They then split it into arguments and substitute the parameter string
 * and native library path into the placeholders. OptionsWriter implementations append extra
 * parameters after the port entry.
 */
package com.zendeno.frontend.settings2.jvm;

import com.zendeno.frontend.settings2.JavaSettingsBase;
import com.ui.platform.Platform3;
import com.ui.platform.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

public class JvmMode extends JavaSettingsBase{


    // constants ---------------------------------------------------------------

    private static final String PARAM_PLACEHOLDER = "${PARAM}";
    /**
     * expandTemplate replaces both placeholders inside each template argument: ${PARAM} gets the
     * built parameter string and ${LIBRARY} the native path.
     */
    private static final String LIBRARY_PLACEHOLDER = "${LIBRARY}";
    // matches "[platform:text]" sections that apply only to the named platform
    private static final Pattern CONDITIONAL_PATTERN = Pattern.compile("\\[([^:\\]]+):([^\\]]*)\\]");


    // tags and attributes -----------------------------------------------------

    private static final String JVM_OPTIONS_TAG = "jvmOptions";
    private static final String EXCLUDE_PLATFORMS_TAG = "excludePlatforms";
    private static final String PROFILER_OPTIONS_TAG = "profilerOptions";
    private static final String INTERFACE_TAG = "interface";


    // instance variables ------------------------------------------------------

    private JvmVendor vendor;
    private String interfaceName;
    private String jvmOptions;
    private String excludePlatforms;
    private String profilerOptions;
    /**
     * Set only in readXml and never cleared, so it stays true once any platform test matches.
     */
    private boolean excluded;


    JvmMode(JvmVendor vendor) {
        interfaceName = "";
        jvmOptions = "";
        excludePlatforms = "";
        profilerOptions = "";
        excluded = false;
        this.vendor = vendor;
    }


    // public API --------------------------------------------------------------

    public String getInterfaceName() {
        return interfaceName;
    }

    public JvmVendor getVendor() {
        return vendor;
    }

    public String getJvmOptions() {
        return jvmOptions;
    }

    public String getProfilerOptions() {
        return profilerOptions;
    }


    // overrides ---------------------------------------------------------------

    public void readXml(Element e) {
        super.readXml(e);
        interfaceName = readString(e, INTERFACE_TAG, interfaceName);
        jvmOptions = readString(e, JVM_OPTIONS_TAG, jvmOptions);
        excludePlatforms = readString(e, EXCLUDE_PLATFORMS_TAG, excludePlatforms);
        profilerOptions = readString(e, PROFILER_OPTIONS_TAG, profilerOptions);
        Platform3 config = vendor.getConfig();
        // Matching is by substring. For example, excludePlatforms "windows,linux" excludes the
        // mode on either of those platforms.
        if (config.isSolaris() && excludePlatforms.indexOf("solaris") > -1) {
            excluded = true;
        }
        if (config.isWindows() && excludePlatforms.indexOf("windows") > -1) {
            excluded = true;
        }
        if (config.isMacOs() && excludePlatforms.indexOf("macos") > -1) {
            excluded = true;
        }
        if (config.isHpUx() && excludePlatforms.indexOf("hpux") > -1) {
            excluded = true;
        }
        if (config.isAix() && excludePlatforms.indexOf("aix") > -1) {
            excluded = true;
        }
        if (config.isLinux() && excludePlatforms.indexOf("linux") > -1) {
            excluded = true;
        }
        if (config.isFreeBsd() && excludePlatforms.indexOf("freebsd") > -1) {
            excluded = true;
        }
    }

    public void writeXml(Element xml) {
        throw new UnsupportedOperationException();
    }

    public String toString() {
        return getName();
    }

    protected String defaultName() {
        return "";
    }


    // implementation ----------------------------------------------------------

    public boolean isExcluded() {
        return excluded;
    }

    /**
     * Joins the port entry, the extra options and any profiler options, separated by commas, into
     * the string that replaces ${PARAM}. For port 8000, ExtraOptions("x=1") and profiler options
     * "p", the result is "port=8000,x=1,p". Conditional sections are evaluated against the
     * vendor's own platform.
     */
    public String buildCommand(int port, String template, OptionsWriter extraOptions, String nativePath) {
        StringBuffer b = new StringBuffer();
        b.append(buildOptions(port, extraOptions));
        if (profilerOptions.length() > 0) {
            b.append(",");
            b.append(profilerOptions);
        }
        return expandTemplate(evaluateConditionals(template, vendor.getConfig()), b.toString(), nativePath);
    }

    /**
     * Starts the parameter string with the literal ${PARAM}, so the expanded command still
     * contains that placeholder, followed by any profiler options. Conditional sections use the
     * given platform rather than the vendor's.
     */
    public String buildCommandWithoutPort(String template, Platform3 config, String nativePath) {
        StringBuffer b = new StringBuffer(PARAM_PLACEHOLDER);
        if (profilerOptions.length() > 0) {
            b.append(",");
            b.append(profilerOptions);
        }
        return expandTemplate(evaluateConditionals(template, config), b.toString(), nativePath);
    }

    /**
     * Splits the template into arguments, substitutes both placeholders in each, then rejoins them
     * with single spaces. An argument that contains a space after substitution, such as a native
     * path "C:\My Libs", is wrapped in double quotes.
     */
    private String expandTemplate(String template, String options, String nativePath) {
        List parts = new ArrayList();
        TextUtil.splitArguments(parts, template);
        StringBuffer b = new StringBuffer();
        for (Iterator it = parts.iterator(); it.hasNext();) {
            String p = (String) it.next();
            p = TextUtil.replace(p, PARAM_PLACEHOLDER, options);
            p = TextUtil.replace(p, LIBRARY_PLACEHOLDER, nativePath);
            if (p.indexOf(' ') > -1) {
                p = "\"" + p + "\"";
            }
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append(p);
        }
        return b.toString();
    }

    /**
     * Keeps the trimmed text of each [platform:text] section whose name equals the platform id and
     * drops every other section; text outside sections is copied unchanged. With id "linux", "a
     * [linux: -x ] [windows:-y] b" becomes "a -x  b".
     */
    private String evaluateConditionals(String template, Platform3 platform) {
        StringBuffer b = new StringBuffer();
        Matcher m = CONDITIONAL_PATTERN.matcher(template);
        while (m.find()) {
            if (m.group(1).equals(platform.getPlatformId())) {
                // appendReplacement treats '$' and '\' specially, so section text is appended
                // directly to be inserted literally.
                m.appendReplacement(b, "");
                b.append(m.group(2).trim());
            } else {
                m.appendReplacement(b, "");
            }
        }
        m.appendTail(b);
        return b.toString();
    }

    private String buildOptions(int port, OptionsWriter extraOptions) {
        StringBuffer b = new StringBuffer();
        // A port of 0 adds no entry, so the buffer may still be empty when extraOptions writes.
        // AgentOptions checks for this before its comma; ExtraOptions does not.
        if (port != 0) {
            b.append("port=");
            b.append(port);
        }
        if (extraOptions != null) {
            extraOptions.write(b);
        }
        return b.toString();
    }
    
    
    public interface OptionsWriter
    {
        void write(StringBuffer b);
    }
    
    
    /**
     * Appends its option after a comma, so "a=b" adds ",a=b". An empty option adds nothing.
     */
    public static class ExtraOptions implements OptionsWriter
    {
        private String s;
        
        public ExtraOptions(String option) {
            s = option;
        }
        
        public void write(StringBuffer b) {
            if (s.length() > 0) {
                b.append(',');
                b.append(s);
            }
        }
    }

    /**
     * Appends the name, then id= and config= entries for whichever of application and config are
     * non-null. After "port=5140", with name "agent", application "app" and config null, the
     * buffer reads "port=5140,agent,id=app".
     */
    public static class AgentOptions implements OptionsWriter
    {
        private String application, config, name;

        public AgentOptions(String application, String config, String name) {
            this.application = application;
            this.config = config;
            this.name = name;
        }

        public void write(StringBuffer b) {
            if (b.length() > 0) {
                b.append(",");
            }
            b.append(name);
            if (application != null) {
                b.append(",id=");
                b.append(application);
            }
            if (config != null) {
                b.append(",config=");
                b.append(config);
            }
        }
    }

}
