/*
 * Static string helpers for version checks, line wrapping, literal replacement, capitalization,
 * quote-aware splitting and joining of arguments, case-insensitive search, padding and path
 * shortening. The class has no fields, so each method works on its arguments alone. Many public
 * names forward to one implementation: replace and replaceText call replaceAll, and splitArgs,
 * splitInto and splitArguments reach splitQuoted through splitWords.
 */
package com.ui.platform;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

@SuppressWarnings({"HardcodedFileSeparator"})
public class TextUtil {

    // Not instantiable; every member is static.
    private TextUtil() {
    }

    /**
     * Check if the first version is a newer or the same version as the second.
     */
    public static boolean isVersionNotOlder(String first, String second) {
        // A version that begins with '@' on either side makes the check pass without any
        // comparison.
        if (first.startsWith("@") || second.startsWith("@"))
            return true;

        // A trailing "pre" is dropped, so "2.1pre" compares as equal to "2.1" and passes against
        // it.
        if (first.endsWith("pre"))
            first = first.substring(0, first.length() - 3);
        if (second.endsWith("pre"))
            second = second.substring(0, second.length() - 3);

        // The dots come back as tokens, so each round reads one number and then skips one dot.
        StringTokenizer st1 = new StringTokenizer(first, ".", true);
        StringTokenizer st2 = new StringTokenizer(second, ".", true);

        while (st1.hasMoreTokens() || st2.hasMoreTokens()) {
            int part1;
            int part2;
            try {
                // A side with no parts left counts as 0, so "1.2" and "1.2.0" are equal. A part
                // that is not a number, as in "1.x", makes the result false.
                part1 = st1.hasMoreTokens() ? Integer.parseInt(st1.nextToken()) : 0;
                part2 = st2.hasMoreTokens() ? Integer.parseInt(st2.nextToken()) : 0;
            } catch (NumberFormatException ex) {
                return false;
            }

            // The first unequal part decides the result. "1.10" against "1.9" gives true at the
            // second part, because 10 > 9 as numbers.
            if (part2 > part1)
                return false;
            else if (part2 < part1)
                return true;

            if (st1.hasMoreTokens())
                st1.nextToken();
            if (st2.hasMoreTokens())
                st2.nextToken();
        }

        // Every part was equal, which counts as not older.
        return true;
    }

    /**
     * Wrap a piece of text so the line length is limited.
     *
     * @param text   the text to wrap
     * @param width  the line width
     * @param indent the indention for wrapped lines
     *
     * @return the text with line breaks
     */
    public static String wrapText(String text, int width, String indent) {
        if (indent == null)
            indent = "";

        StringBuffer b = new StringBuffer(indent);
        // Blanks, commas and the path separator come back as tokens of their own, so a line can
        // break after any of them.
        StringTokenizer st = new StringTokenizer(text, " ," + File.pathSeparator, true);
        // curWidth counts characters on the current line without the indent. The indent starts
        // every line, the first one included.
        int curWidth = 0;

        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken();
            do {
                // A token that doesn't fit is handled in one of two ways. If the line is under
                // half full, as much of the token as fits stays here and the rest is retried on
                // the next line; otherwise the whole token moves down. Example with width 10,
                // curWidth 3 and token "abcdefghij": "abcdefg" stays, and "hij" starts the next
                // line.
                if (curWidth + nextToken.length() > width) {
                    if (curWidth < width / 2) {
                        b.append(nextToken.substring(0, width - curWidth));
                        nextToken = nextToken.substring(width - curWidth);
                    }
                    b.append('\n');
                    b.append(indent);
                    curWidth = 0;
                } else {
                    // At the start of a line the token is trimmed, so a blank that lands there
                    // becomes empty and adds no width.
                    if (curWidth == 0)
                        nextToken = nextToken.trim();
                    b.append(nextToken);
                    curWidth += nextToken.length();
                    nextToken = null;
                }
            } while (nextToken != null);
        }

        return b.toString();
    }

    /**
     * Replace all occures of strOld by strNew.
     */
    public static String replaceAll(String str, String strOld, String strNew) {
        // Returns the same instance when strOld does not occur.
        if (str.indexOf(strOld) < 0)
            return str;

        int pos = 0;
        StringBuffer b = new StringBuffer();
        int i;
        // Matching is literal and non-overlapping, from the left, and resumes after each match. In
        // "aaa", replacing "aa" with "b" gives "ba".
        while ((i = str.indexOf(strOld, pos)) >= 0) {
            b.append(str.substring(pos, i));
            b.append(strNew);
            pos = i + strOld.length();
        }
        b.append(str.substring(pos));
        return b.toString();
    }

    /**
     * Capitalize all words in a string.
     */
    public static String capitalizeWords(String str) {
        if (str == null)
            return null;

        // Only blanks separate words, and StringTokenizer yields no empty tokens, so runs of
        // blanks collapse into one. "hello  world" gives "Hello World", and leading or trailing
        // blanks are dropped.
        StringTokenizer st = new StringTokenizer(str, " ");
        StringBuffer newString = new StringBuffer();

        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            newString.append(Character.toUpperCase(word.charAt(0)));
            newString.append(word.substring(1));
            if (st.hasMoreTokens())
                newString.append(' ');
        }

        return newString.toString();
    }

    public static String capitalizeFirst(String str) {
        // Needs a non-empty string, because charAt(0) is read. A string whose first letter is
        // already upper case is returned as it is.
        if (Character.isUpperCase(str.charAt(0)))
            return str;
        StringBuffer buffer = new StringBuffer();
        buffer.append(Character.toUpperCase(str.charAt(0)));
        buffer.append(str.substring(1));
        return buffer.toString();
    }

    public static String toTitleCase(String str) {
        return capitalizeWords(str);
    }

    public static String replace(String str, String strOld, String strNew) {
        return replaceAll(str, strOld, strNew);
    }

    public static String replaceText(String str, String strOld, String strNew) {
        return replaceAll(str, strOld, strNew);
    }

    public static void splitArguments(List<String> words, String str) {
        splitWords(words, str);
    }

    public static void splitInto(List<String> words, String str) {
        splitWords(words, str);
    }

    /**
     * The string repeated count times; nothing for a count below one.
     */
    public static String pad(String str, int count) {
        return repeat(str, count);
    }

    /**
     * The arguments joined with blanks, each holding a blank in double quotes.
     */
    public static String joinArgs(String[] args) {
        StringBuilder b = new StringBuilder();
        for (String arg : args) {
            if (b.length() > 0) b.append(' ');
            // Double quotes go round any argument that holds a blank. {"a", "b c"} gives: a "b c".
            b.append(arg.indexOf(' ') >= 0 ? '"' + arg + '"' : arg);
        }
        return b.toString();
    }

    /**
     * The text with every character that can't be part of a file name replaced by '_'.
     */
    public static String toFileName(String str) {
        // Each character other than a letter, a digit, '.', '_' or '-' becomes one '_'. "my
        // file:1" gives "my_file_1".
        return str.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String capitalize(String str) {
        return capitalizeFirst(str);
    }

    public static void splitArgs(List<String> words, String str) {
        splitWords(words, str);
    }

    public static void splitWords(List<String> words, String str) {
        splitQuoted(words, str, " ");
    }

    public static void splitQuoted(List<String> words, String str, String separator) {
        // Separator characters and the double quote come back as tokens, so the loop sees every
        // quote and every separator.
        StringTokenizer st = new StringTokenizer(str, separator + "\"", true);
        boolean quote = false;
        StringBuffer word = new StringBuffer();

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("\"")) {
                // A closing quote ends the current word even when no separator follows it. An
                // opening quote does not end a word, so text just before it joins the quoted part:
                // ab"c d" gives "abc d". Empty quotes add nothing.
                if (quote && word.length() > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
                quote = !quote;
            } else {
                // Inside quotes a separator is kept as text. Outside quotes it ends a non-empty
                // word, so repeated separators add no empty words. For example, a "b c"  d gives
                // [a, b c, d].
                if (separator.indexOf(token) > -1) {
                    if (quote) {
                        word.append(token);
                    } else {
                        if (word.length() > 0) {
                            words.add(word.toString());
                            word.setLength(0);
                        }
                    }
                } else {
                    word.append(token);
                }
            }
        }
        // Adds the last word, also when a quote was left open.
        if (word.length() > 0)
            words.add(word.toString());
    }

    public static String quoteArgs(String[] args) {
        // Every argument is quoted, even one without blanks, and each is followed by one blank, so
        // {"a", "b"} gives "a" "b" with a trailing blank. A null array gives an empty string.
        if (args == null)
            return "";
        StringBuffer b = new StringBuffer();
        for (String arg : args) {
            b.append('"');
            b.append(arg);
            b.append('"');
            b.append(' ');
        }
        return b.toString();
    }

    public static String toLowerIfTitleCase(String str) {
        // Lower-cases the whole string only when it starts with an upper-case letter followed by a
        // lower-case one. "Hello" becomes "hello", while "HTML" and "hello" stay as they are.
        // Needs at least two characters.
        if (!Character.isUpperCase(str.charAt(0)) || !Character.isLowerCase(str.charAt(1)))
            return str;
        return str.toLowerCase();
    }

    public static int countChar(char c, String str) {
        int count = 0;
        // Starting at -1 makes the first search begin at index 0; each later search begins after
        // the previous hit.
        int i = -1;
        while ((i = str.indexOf(c, i + 1)) > -1)
            ++count;
        return count;
    }

    public static boolean isVersionNotOlderBase(String first, String second) {
        // Everything from the first '_' on is ignored, so "1.6.0_20" is compared as "1.6.0". A '_'
        // at index 0 is kept.
        if (second.indexOf('_') > 0)
            second = second.substring(0, second.indexOf('_'));
        if (first.indexOf('_') > 0)
            first = first.substring(0, first.indexOf('_'));

        // p1 holds the parts of second and p2 those of first. The loop returns false when first is
        // lower at the first part that differs.
        String[] p1 = second.split("\\.");
        String[] p2 = first.split("\\.");
        try {
            for (int i = 0; i < Math.min(p1.length, p2.length); i++) {
                int part1 = Integer.parseInt(p1[i]);
                int part2 = Integer.parseInt(p2[i]);
                if (part2 < part1)
                    return false;
                else if (part2 > part1)
                    return true;
            }
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public static boolean isVersionNotNewerTrimmed(String first, String second) {
        first = first.trim();
        second = second.trim();
        // True when first is no newer than second, found by swapping the arguments into
        // isVersionNotOlderBase. A blank or empty side also gives true.
        if (first.length() == 0 || second.length() == 0)
            return true;
        else
            return isVersionNotOlderBase(second, first);
    }

    public static String repeat(String str, int count) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < count; i++)
            b.append(str);
        return b.toString();
    }

    public static int indexOfIgnoreCase(String s1, String s2, int offset) {
        // Tries each start from offset on; regionMatchesIgnoreCase rejects a start where s2 would
        // run past the end. Returns -1 when offset is at or past the end of s1, even for an empty
        // s2.
        for (int i = offset; i < s1.length(); i++)
            if (regionMatchesIgnoreCase(s1, s2, i))
                return i;
        return -1;
    }

    public static int indexOfIgnoreCase(String s1, String s2) {
        return indexOfIgnoreCase(s1, s2, 0);
    }

    public static boolean regionMatchesIgnoreCase(String s, String str, int offset) {
        // An out-of-range offset gives false instead of an exception. After that check, characters
        // are compared one by one in upper case.
        if (offset < 0 || offset + str.length() > s.length())
            return false;
        for (int i = 0; i < str.length(); i++)
            if (Character.toUpperCase(s.charAt(offset + i)) != Character.toUpperCase(str.charAt(i)))
                return false;
        return true;
    }

    public static boolean startsWithIgnoreCase(String str1, String str2) {
        return regionMatchesIgnoreCase(str1, str2, 0);
    }

    public static String indefiniteArticle(String str) {
        // Chooses by the first letter only: "apple" and "user" both give "an", and "book" gives
        // "a". Needs a non-empty string.
        char c = str.toLowerCase().charAt(0);
        return "a" + ((c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u') ? "n" : "");
    }

    public static boolean equalsNullSafe(String s1, String s2) {
        // Two nulls are equal; a null and a non-null string are not.
        if (s1 == null || s2 == null)
            return s1 == null && s2 == null;
        return s1.equals(s2);
    }

    public static String stackTraceToString(Exception ex) {
        StringWriter w = new StringWriter();
        // Captures the whole printed trace, causes included, as text.
        ex.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    public static String padLeft(String value, char padChar, int length) {
        StringBuffer padding = new StringBuffer(length);
        // Pads on the left to length, or cuts a longer value to its first length characters.
        // ("42", '0', 5) gives "00042", and ("123456", '0', 4) gives "1234".
        for (int i = 0; i < length - value.length(); i++)
            padding.append(padChar);
        padding.append(value.substring(0, Math.min(length, value.length())));
        return padding.toString();
    }

    public static String shortenPath(File f, int maxLen) {
        // Collects the path parts from the file up to the root, then reverses them so the root
        // comes first.
        List<String> names = new ArrayList<String>();
        File p = f;
        while (p != null) {
            String name = p.getName();
            // A root has an empty name, so its path is used instead, with any trailing separator
            // cut off. "C:\" becomes "C:", and "/" becomes an empty part, which makes the result
            // begin with the separator.
            if (name.length() == 0)
                name = p.getPath();
            if (name.endsWith(File.separator))
                name = name.substring(0, name.length() - File.separator.length());
            names.add(name);
            p = p.getParentFile();
        }
        Collections.reverse(names);

        boolean[] selected = new boolean[names.size()];
        int len = 0;
        // Picks parts alternately from the start and from the end, counting one separator per
        // part. The loop stops once the total exceeds maxLen after a part from the start. That
        // part has already been selected and is still shown, so the result can be longer than
        // maxLen.
        int b = 0, e = names.size() - 1;
        while (b <= e) {
            selected[b] = true;
            len += names.get(b).length() + 1;
            if (len > maxLen && b > 0)
                break;
            if (b == e)
                break;

            selected[e] = true;
            len += names.get(e).length() + 1;

            b++;
            e--;
        }

        // Example with '/' and maxLen 15: /usr/local/share/doc/file.txt has the parts "", usr,
        // local, share, doc and file.txt. The total grows to 1, 10, 14 and 18, then 24 after
        // local, which ends the loop. Only share is left out, giving /usr/local/.../doc/file.txt.
        // The left-out middle appears as a single "...".
        StringBuilder display = new StringBuilder();
        boolean prevSkipped = false;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                if (i > 0)
                    display.append(File.separator);
                display.append(names.get(i));
            } else if (!prevSkipped) {
                display.append(File.separator);
                display.append("...");
                prevSkipped = true;
            }
        }
        return display.toString();
    }
}
