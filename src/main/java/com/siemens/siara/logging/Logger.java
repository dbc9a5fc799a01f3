/*
 * Wraps android.util.Log with two volatile switches. loggingEnabled gates only verbose and debug,
 * while printEnabled gates every call in println. Text is run through String.format only when
 * arguments are passed, and a throwable's stack trace is appended below the text.
 */
package com.siemens.siara.logging;

import android.util.Log;

public final class Logger
{
  /**
   * Off by default, so verbose and debug output is dropped until setLoggingEnabled(true); volatile
   * makes a change visible to other threads.
   */
  private static volatile boolean loggingEnabled = false;
  private static volatile boolean printEnabled = true;
  
  public static boolean getLoggingEnabled()
  {
    return loggingEnabled;
  }
  
  public static void setLoggingEnabled(boolean enabled)
  {
    loggingEnabled = enabled;
  }
  
  public static void setPrintEnabled(boolean enabled)
  {
    printEnabled = enabled;
  }
  
  public static void verbose(String tag, String message, Object... args)
  {
    if (loggingEnabled) {
      println(Log.VERBOSE, tag, null, message, args);
    }
  }
  
  public static void debug(String tag, String message, Object... args)
  {
    if (loggingEnabled) {
      println(Log.DEBUG, tag, null, message, args);
    }
  }
  
  public static void info(String tag, String message, Object... args)
  {
    println(Log.INFO, tag, null, message, args);
  }
  
  public static void warn(String tag, String message, Object... args)
  {
    println(Log.WARN, tag, null, message, args);
  }
  
  public static void logException(String tag, Throwable throwable)
  {
    // No arguments are passed, so text starts as null and is replaced by the throwable's message.
    println(Log.ERROR, tag, throwable, null);
  }
  
  public static void error(String tag, String message, Object... args)
  {
    println(Log.ERROR, tag, null, message, args);
  }
  
  public static void logExceptionWithMessage(String tag, Throwable throwable, String message, Object... args)
  {
    println(Log.ERROR, tag, throwable, message, args);
  }
  
  private static void println(int priority, String tag, Throwable throwable, String message, Object... args)
  {
    if (printEnabled)
    {
      String text;
      // Without arguments the message is printed as is, so a literal % is safe; with arguments a
      // bad pattern throws an IllegalFormatException.
      if (args.length > 0) {
        text = String.format(message, args);
      } else {
        text = message;
      }
      if (throwable != null)
      {
        if (text == null) {
          // getMessage may also be null, which String.format then prints as "null".
          text = throwable.getMessage();
        }
        // For example, text "Boom" becomes "Boom", a newline, then the full stack trace.
        text = String.format("%1$s\n%2$s", text, Log.getStackTraceString(throwable));
      }
      Log.println(priority, tag, text);
    }
  }
}
