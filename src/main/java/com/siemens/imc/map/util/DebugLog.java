package com.siemens.imc.map.util;

import android.util.Log;

/***************************************************************************************************
 * Static logging utility used by the application. It tries to avoid string concatenation by only
 * formatting the messages it writes if they are actually wanted.
 **************************************************************************************************/
public final class DebugLog
{
  /**
   * Debug output stays off until setDebugEnabled(true) is called, while warnings and errors are
   * written by default. Both flags are volatile, so a change made on one thread is seen by logging
   * calls on other threads.
   */
  private static volatile boolean debugEnabled   = false;
  private static volatile boolean loggingEnabled = true;

  @SuppressWarnings ("unused")
  public static void setDebugEnabled (boolean enabled)
  {
    debugEnabled = enabled;
  }

  public static void setLoggingEnabled (boolean enabled)
  {
    loggingEnabled = enabled;
  }

  /***********************************************************************************************
   * Writes the given message, if debug output is enabled.<br>
   * The message may be formatted using the format specifiers defined in {@link java.util.Formatter}
   * for ease of use and better performance.
   * 
   * @param tag
   *          Logging tag. In general the classname of the invoking class.
   * @param message
   *          Log message. May be format string.
   * @param args
   *          Format arguments for the log message.
   **********************************************************************************************/
  public static void debug (String tag, String message, Object... args)
  {
    // Checked here as well as in print, so debug output needs both flags and skips all formatting
    // while debug is off.
    if (debugEnabled) {
      print (Log.DEBUG, tag, null, message, args);
    }
  }

  /**********************************************************************************************
   * Logs the given message as a warning.<br>
   * The message may be formatted using the format specifiers defined in {@link java.util.Formatter}
   * for ease of use and better performance.
   * 
   * @param tag
   *          Logging tag. In general the classname of the invoking class.
   * @param message
   *          Log message. May be format string.
   * @param args
   *          Format arguments for the log message.
   *********************************************************************************************/
  public static void warn (String tag, String message, Object... args)
  {
    print (Log.WARN, tag, null, message, args);
  }

  /**********************************************************************************************
   * Logs the given message as an error.<br>
   * The message may be formatted using the format specifiers defined in {@link java.util.Formatter}
   * for ease of use and better performance.
   * 
   * @param tag
   *          Logging tag. In general the classname of the invoking class.
   * @param message
   *          Log message. May be format string.
   * @param args
   *          Format arguments for the log message.
   *********************************************************************************************/
  public static void error (String tag, String message, Object... args)
  {
    print (Log.ERROR, tag, null, message, args);
  }

  /**********************************************************************************************
   * Handles final logging and writes the log message with the given priority, if logging is
   * enabled.
   * 
   * @param priority
   *          Log level.
   * @param tag
   *          Logging tag. In general the classname of the invoking class.
   * @param trace
   *          Optional throwable whose stack trace is appended to the message.
   * @param message
   *          Log message. May be format string.
   * @param args
   *          Format arguments for the log message.
   **********************************************************************************************/
  private static void print (int priority, String tag, Throwable trace, String message, Object... args)
  {
    // Master switch: when false nothing is formatted or written, whatever the priority.
    if (loggingEnabled) {
      // Formats only when arguments are given, so a message containing a literal percent sign and
      // no arguments is written unchanged.
      if (args.length > 0) message = String.format (message, args);
      if (trace != null) {
        // Without a message the throwable's own message leads the output, followed by a newline
        // and the stack trace.
        if (message == null) message = trace.getMessage();
        message = String.format ("%1$s\n%2$s", message, Log.getStackTraceString (trace));
      }

      Log.println (priority, tag, message);
    }
  }
}
