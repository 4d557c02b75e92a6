/* Stands in for the installer runtime's UserCanceledException (the maker's installer, not to be used): thrown when the user cancels a question. */
package com.install4j.api.context;

public class UserCanceledException extends Exception {
    public UserCanceledException() {
        super("canceled by the user");
    }
}
