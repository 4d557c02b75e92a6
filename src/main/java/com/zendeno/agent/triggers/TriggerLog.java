package com.zendeno.agent.triggers;

import com.zendeno.agent.triggers.settings.Settings;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Configuration interface for the output channel.
 */
public class TriggerLog {
    /**
     * Autoflush is on so each println reaches the target at once, even if the process dies later.
     */
    public static PrintWriter writer = new PrintWriter(System.out, true);

    /**
     * Configure the log according to a GS node.
     * @param s GS node.
     */
    public static void configure(Settings s) {
        String target = s.getString(TriggerKeys.LOG_TARGET);
        if (TriggerKeys.LOG_TARGET_FILE.equals(target)) {
            try {
                // The file is truncated on each configure call; on failure the previous writer
                // stays in use.
                writer = new PrintWriter(new FileWriter(s.getString(TriggerKeys.LOG_FILE)), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (TriggerKeys.LOG_TARGET_STDERR.equals(target)) {
            // Any other target value, including stdout or none, leaves the current writer
            // unchanged.
            writer = new PrintWriter(System.err, true);
        }
    }
}
