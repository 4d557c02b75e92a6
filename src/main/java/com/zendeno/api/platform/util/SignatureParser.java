package com.zendeno.api.platform.util;

/**
 * Turns JVM type and method signatures into the form they have in source code.
 */
public abstract class SignatureParser {

    /**
     * A private constructor on an abstract class: there are no instances, only the static methods.
     */
    private SignatureParser() {
    }

    /**
     * A type signature gives its type, such as "java.lang.String[]" for "[Ljava/lang/String;"; a
     * method signature gives its argument types separated by commas, such as "int, long" for
     * "(IJ)V".
     */
    public static String getVerbose(String signature) {
        if (signature == null || signature.length() == 0) {
            return "";
        }
        if (signature.charAt(0) != '(') {
            return parseType(signature, new int[] {0});
        }
        StringBuilder sb = new StringBuilder();
        // A one-element array lets parseType move the caller's position. Parsing stops at ')' or
        // at the end, so the return type is dropped and a missing ')' is accepted.
        int[] pos = {1};
        // Each parseType call consumes at least one character, so this loop always ends.
        while (pos[0] < signature.length() && signature.charAt(pos[0]) != ')') {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(parseType(signature, pos));
        }
        return sb.toString();
    }

    /**
     * The argument list of a method signature in parentheses, such as "(int, long)".
     */
    public static String getVerboseArguments(String signature) {
        return "(" + getVerbose(signature) + ")";
    }

    private static String parseType(String signature, int[] pos) {
        int dimensions = 0;
        while (pos[0] < signature.length() && signature.charAt(pos[0]) == '[') {
            dimensions++;
            pos[0]++;
        }
        String type;
        // A signature ending in '[' gives an empty type with brackets, such as "[]".
        if (pos[0] >= signature.length()) {
            type = "";
        } else {
            char c = signature.charAt(pos[0]++);
            switch (c) {
                case 'Z': type = "boolean"; break;
                case 'B': type = "byte"; break;
                case 'C': type = "char"; break;
                case 'S': type = "short"; break;
                case 'I': type = "int"; break;
                case 'J': type = "long"; break;
                case 'F': type = "float"; break;
                case 'D': type = "double"; break;
                case 'V': type = "void"; break;
                case 'L':
                    // Without a ';' the name runs to the end. pos then lies past the end, which
                    // the callers' bounds checks accept.
                    int end = signature.indexOf(';', pos[0]);
                    if (end < 0) {
                        end = signature.length();
                    }
                    type = signature.substring(pos[0], end).replace('/', '.');
                    pos[0] = end + 1;
                    if (type.length() == 0) {
                        type = "java.lang.Object";
                    }
                    break;
                default:
                    // Unknown letters are kept as they are instead of failing.
                    type = String.valueOf(c);
            }
        }
        StringBuilder sb = new StringBuilder(type);
        for (int i = 0; i < dimensions; i++) {
            sb.append("[]");
        }
        return sb.toString();
    }
}
