/*
 * Static helpers that turn stack traces, given as method ids or tagged ids, into display text by
 * looking up each method's name in a SectionPanel. The format methods join the names into one
 * string with a chosen separator, optionally escaping angle brackets for HTML. The fill methods
 * append one name per frame to a list model and add a placeholder when the model is still empty.
 * fillListFromTraces appends the line suffix that StackTraceList strips when it parses an entry.
 */
package com.zendeno.frontend.trace;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.heapdump.TaggedId;
import com.zendeno.frontend.SectionPanel;

import java.util.List;

import javax.swing.DefaultListModel;

public abstract class StackTraces {
    /**
     * StackTraceList searches for this exact text when parsing entries, so the two must stay in
     * step.
     */
    public static final String LINE_PREFIX = " (line: ";


    public static String formatStackTrace(SectionPanel snapshot, List<TaggedId> stackTrace,
                                          String separator, boolean escapeHtml) {
        // Frames whose id is 0, or for which the snapshot returns no name, are left out of the
        // result.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < stackTrace.size(); i++) {
            String frameName = resolveFrameName(snapshot, stackTrace.get(i).getId(), escapeHtml);
            if (frameName == null) {
                continue;
            }
            if (i > 0) {
                result.append(separator);
            }
            result.append(frameName);
        }
        return result.toString();
    }

    public static String formatFrames(SectionPanel snapshot, long[] frames, String separator, boolean escapeHtml) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < frames.length; i++) {
            String frameName = resolveFrameName(snapshot, frames[i], escapeHtml);
            if (frameName == null) {
                continue;
            }
            if (i > 0) {
                result.append(separator);
            }
            result.append(frameName);
        }
        return result.toString();
    }

    public static void fillListFromIds(SectionPanel snapshot, DefaultListModel model, long[] ids) {
        if (ids != null) {
            for (long id : ids) {
                String methodName = resolveFrameName(snapshot, id, false);
                if (methodName != null) {
                    model.addElement(methodName);
                }
            }
        }

        // The placeholder is added only if the model holds nothing after filling, counting entries
        // it held before the call; a null array counts as no frames.
        addEmptyPlaceholder(model);
    }

    private static void addEmptyPlaceholder(DefaultListModel model) {
        if (model.getSize() == 0) {
            model.addElement("<no stack trace was recorded>");
        }
    }

    public static void fillListFromTraces(SectionPanel snapshot, DefaultListModel model, List<TaggedId> stackTrace) {
        for (TaggedId entry : stackTrace) {
            String methodName = resolveFrameName(snapshot, entry.getId(), false);
            short sourceLine = entry.getFlags();
            if (methodName != null && sourceLine > 0) {
                methodName += LINE_PREFIX + sourceLine + ")";
            }

            if (methodName != null) {
                model.addElement(methodName);
            }
        }

        addEmptyPlaceholder(model);
    }

    private static String resolveFrameName(SectionPanel snapshot, Long instrumenterId, boolean escapeHtml) {
        // An id of 0 resolves to null, which every caller treats as a frame to skip.
        if (instrumenterId == 0) {
            return null;
        }

        String className = snapshot.getMethodDisplayName(instrumenterId, GroupingMode.METHOD);

        // Only < and > are replaced, so names containing angle brackets show as text in HTML.
        if (escapeHtml && className != null) {
            return className.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        } else {
            return className;
        }
    }
}
