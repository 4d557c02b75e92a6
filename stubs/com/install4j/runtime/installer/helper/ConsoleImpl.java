/*
 * Stands in for the installer runtime's ConsoleImpl (the maker's installer, not to be used): a text-mode console
 * on the standard streams. The end of input counts as a cancel.
 */
package com.install4j.runtime.installer.helper;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class ConsoleImpl implements Console {
    private static ConsoleImpl instance;

    private final BufferedReader in;
    private final PrintStream out;

    ConsoleImpl(BufferedReader in, PrintStream out) {
        this.in = in;
        this.out = out;
    }

    public static synchronized Console getInstance() {
        if (instance == null) instance = new ConsoleImpl(new BufferedReader(new InputStreamReader(System.in)), System.out);
        return instance;
    }

    private String readLine() throws UserCanceledException {
        try {
            String line = in.readLine();
            if (line == null) throw new UserCanceledException();
            return line.trim();
        } catch (IOException e) {
            throw new UserCanceledException();
        }
    }

    public void println() {
        out.println();
    }

    public void println(String text) {
        out.println(text);
    }

    public void waitForEnter() throws UserCanceledException {
        out.print("[Enter] ");
        out.flush();
        readLine();
    }

    public boolean askOkCancel(String question) throws UserCanceledException {
        return askOkCancel(question, true);
    }

    public boolean askOkCancel(String question, boolean defaultValue) throws UserCanceledException {
        while (true) {
            out.print(question + " [o]k, [c]ancel (" + (defaultValue ? "o" : "c") + "): ");
            out.flush();
            String answer = readLine().toLowerCase();
            if (answer.length() == 0) return defaultValue;
            if (answer.startsWith("o")) return true;
            if (answer.startsWith("c")) return false;
        }
    }

    public boolean askYesNo(String question, boolean defaultValue) throws UserCanceledException {
        while (true) {
            out.print(question + " [y]es, [n]o (" + (defaultValue ? "y" : "n") + "): ");
            out.flush();
            String answer = readLine().toLowerCase();
            if (answer.length() == 0) return defaultValue;
            if (answer.startsWith("y")) return true;
            if (answer.startsWith("n")) return false;
        }
    }

    public String askString(String question, String defaultValue) throws UserCanceledException {
        out.print(question + (defaultValue == null ? "" : " [" + defaultValue + "]") + ": ");
        out.flush();
        String answer = readLine();
        return answer.length() == 0 && defaultValue != null ? defaultValue : answer;
    }

    public int askOption(String question, String[] options, String cancelOption, int defaultIndex) throws UserCanceledException {
        return askOption(question, options, cancelOption, defaultIndex, false, true);
    }

    /** The index of the chosen option; -1 for none when allowNone is set and nothing is entered. */
    public int askOption(String question, String[] options, String cancelOption, int defaultIndex, boolean allowNone, boolean showNumbers)
            throws UserCanceledException {
        out.println(question);
        for (int i = 0; i < options.length; i++) {
            out.println((showNumbers ? "[" + (i + 1) + "] " : "") + options[i]);
        }
        if (cancelOption != null) out.println("[" + (options.length + 1) + "] " + cancelOption);
        while (true) {
            out.print(defaultIndex >= 0 && defaultIndex < options.length ? "(" + (defaultIndex + 1) + "): " : ": ");
            out.flush();
            String answer = readLine();
            if (answer.length() == 0) {
                if (defaultIndex >= 0 && defaultIndex < options.length) return defaultIndex;
                if (allowNone) return -1;
                continue;
            }
            try {
                int choice = Integer.parseInt(answer) - 1;
                if (choice >= 0 && choice < options.length) return choice;
                if (cancelOption != null && choice == options.length) throw new UserCanceledException();
            } catch (NumberFormatException e) {
                // asked again
            }
        }
    }
}
