/* Stands in for the installer runtime's Console (the maker's installer, not to be used): questions and messages of a text-mode wizard. */
package com.install4j.api.screens;

import com.install4j.api.context.UserCanceledException;

public interface Console {
    void println();

    void println(String text);

    void waitForEnter() throws UserCanceledException;

    boolean askOkCancel(String question) throws UserCanceledException;

    boolean askOkCancel(String question, boolean defaultValue) throws UserCanceledException;

    boolean askYesNo(String question, boolean defaultValue) throws UserCanceledException;

    String askString(String question, String defaultValue) throws UserCanceledException;

    int askOption(String question, String[] options, String cancelOption, int defaultIndex) throws UserCanceledException;

    int askOption(String question, String[] options, String cancelOption, int defaultIndex, boolean allowNone, boolean showNumbers) throws UserCanceledException;
}
