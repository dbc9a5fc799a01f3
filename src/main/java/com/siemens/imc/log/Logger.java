package com.siemens.imc.log;

import android.util.Log;

/**
 * Simple static class for a little bit leveled logging.
 *
 */
public final class Logger
{
    private static volatile boolean debugEnabled = false;
    private static volatile boolean enabled = true;

    /**
     * Enable or disable debug logging.
     *
     * @param enabled If true, debug logging is enabled, otherwise not.
     */
    public static void setDebugEnabled(boolean enabled)
    {
        debugEnabled = enabled;
    }

    public static void setEnabled(boolean enabled)
    {
        Logger.enabled = enabled;
    }

    /**
     * Logs a message with {@link android.util.Log#DEBUG } level.
     *
     * @param logTag  Tag of the log. LogCat uses this to filter for log statements.
     * @param message The message, either the message as plain string or with formatting according to format string (according to String.format java documentation).
     * @param vars    If message is a format string, the vars must be given in order according to format string ({@see String#format}).
     */
    public static void debug(String logTag, String message, Object... vars)
    {
        if (debugEnabled)
        {
            log(Log.DEBUG, logTag, null, message, vars);
        }
    }

    /**
     * Logs a message with {@link android.util.Log#ERROR } level.
     *
     * @param logTag  Tag of the log. LogCat uses this to filter for log statements.
     * @param message The message, either the message as plain string or with formatting according to format string (according to String.format java documentation).
     * @param vars    If message is a format string, the vars must be given in order according to format string (@see String.format()).
     */
    public static void error(String logTag, String message, Object... vars)
    {
        log(Log.ERROR, logTag, null, message, vars);
    }

    private static void log(int level, String logTag, Throwable ex, String message, Object... vars)
    {
        if (enabled)
        {
            String logMessage = message;
            if (vars.length > 0)
                logMessage = String.format(message, vars);

            if (ex != null)
            {
                if (logMessage == null)
                    logMessage = ex.getMessage();
                logMessage = String.format("%1$s\n%2$s", logMessage, Log.getStackTraceString(ex));
            }
            Log.println(level, logTag, logMessage);
        }
    }
}
