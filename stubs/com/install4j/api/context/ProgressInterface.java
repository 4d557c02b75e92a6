/* Stands in for the installer runtime's ProgressInterface (the maker's installer, not to be used): where an installer action reports its progress. */
package com.install4j.api.context;

public interface ProgressInterface {
    void setStatusMessage(String message);

    void setDetailMessage(String message);

    void setIndeterminateProgress(boolean indeterminate);

    void setPercentCompleted(int percent);
}
