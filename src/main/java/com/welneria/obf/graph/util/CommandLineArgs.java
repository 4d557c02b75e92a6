/*
 * Parses an argument array into a map of options and one operand string. Options are registered
 * ahead with setOption to mark that they take a value, and parse fills the same map, so
 * registration must come before parse. Lookups read the map back by value type: Boolean entries
 * are flags and String entries are option values.
 */
package com.welneria.obf.graph.util;

import java.util.HashMap;
import java.util.Map;

public class CommandLineArgs {
    private static final Object sentinel = new Object();
    /**
     * Values are Boolean for flags and String for options that take a value; the type decides how
     * parse and the getters treat a key.
     */
    private Map options = new HashMap();
    private String operand;

    public CommandLineArgs()
    {
    }

    /**
     * Each argument must be non-empty because its first character is read. Non-dash arguments
     * overwrite operand, so the last one wins. Example: after setOption("o","x"), the args -o out
     * -v file give o="out", v=TRUE and operand "file".
     */
    public void parse(String[] args)
    {
        operand = "";
        for(int i = 0; i < args.length; ++i) {
            String arg = args[i];
            if (arg.charAt(0) == '-') {
                String key = arg.substring(1);
                // an option only takes a value if it was registered with a string before
                if (!(options.get(key) instanceof String)) {
                    options.put(key, Boolean.TRUE);
                } else {
                    i++;
                    // When the option is the last argument, its registered value is left as it
                    // was.
                    if (i < args.length) {
                        String v = args[i];
                        if (v.charAt(0) == '-') {
                            // Steps back so the dash argument is parsed as its own option on the
                            // next pass, while this option gets an empty value.
                            i--;
                            options.put(key, "");
                        } else {
                            options.put(key, v);
                        }
                    }
                }
            } else {
                operand = arg;
            }
        }
    }

    public Map getOptions()
    {
        return options;
    }

    public void disableFlag(String key)
    {
        options.put(key, Boolean.FALSE);
    }

    public String getOperand()
    {
        return operand;
    }

    public void setOperand(String op)
    {
        operand = op;
    }

    public boolean hasOperand()
    {
        return operand != null && operand.length() > 0;
    }

    public void setOption(String key, String value)
    {
        options.put(key, value);
    }

    public boolean isFlagSet(String key)
    {
        Object obj = options.get(key);
        // Only a stored Boolean true counts; missing keys and String values give false.
        return obj instanceof Boolean ? ((Boolean) obj).booleanValue() : false;
    }

    public String getOption(String key)
    {
        Object obj = options.get(key);
        return obj instanceof String ? (String) obj : "";
    }

    public boolean hasOptionValue(String key) {
        // False for missing keys, for flags and for options whose value is empty.
        return !"".equals(getOption(key));
    }
}
