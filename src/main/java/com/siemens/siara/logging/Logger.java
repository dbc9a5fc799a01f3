package com.siemens.siara.logging;

import android.util.Log;

/**
 * Static wrapper over android.util.Log. verbose and debug print only while loggingEnabled is set,
 * and it is off by default. info, warn and the error variants ignore that flag. printEnabled is on
 * by default and gates every level.
 */
public final class Logger
{
  /**
   * Volatile, so a change made on one thread is seen by logging calls on others.
   */
  private static volatile boolean loggingEnabled = false;
  private static volatile boolean printEnabled = true;
  
  public static boolean getLoggingEnabled()
  {
    return loggingEnabled;
  }
  
  public static void setLoggingEnabled(boolean paramBoolean)
  {
    loggingEnabled = paramBoolean;
  }
  
  public static void setPrintEnabled(boolean paramBoolean)
  {
    printEnabled = paramBoolean;
  }
  
  public static void verbose(String paramString1, String paramString2, Object... paramVarArgs)
  {
    if (loggingEnabled) {
      println(2, paramString1, null, paramString2, paramVarArgs);
    }
  }
  
  public static void debug(String paramString1, String paramString2, Object... paramVarArgs)
  {
    if (loggingEnabled) {
      println(3, paramString1, null, paramString2, paramVarArgs);
    }
  }
  
  public static void info(String paramString1, String paramString2, Object... paramVarArgs)
  {
    println(4, paramString1, null, paramString2, paramVarArgs);
  }
  
  public static void warn(String paramString1, String paramString2, Object... paramVarArgs)
  {
    println(5, paramString1, null, paramString2, paramVarArgs);
  }
  
  public static void logException(String paramString, Throwable paramThrowable)
  {
    println(6, paramString, paramThrowable, null, new Object[0]);
  }
  
  public static void error(String paramString1, String paramString2, Object... paramVarArgs)
  {
    println(6, paramString1, null, paramString2, paramVarArgs);
  }
  
  public static void logExceptionWithMessage(String paramString1, Throwable paramThrowable, String paramString2, Object... paramVarArgs)
  {
    println(6, paramString1, paramThrowable, paramString2, paramVarArgs);
  }
  
  private static void println(int paramInt, String paramString1, Throwable paramThrowable, String paramString2, Object... paramVarArgs)
  {
    if (printEnabled)
    {
      String str;
      // The message is used as a format string only when arguments are passed. This means a
      // message with a bare % and no arguments prints literally.
      if (paramVarArgs.length > 0) {
        str = String.format(paramString2, paramVarArgs);
      } else {
        str = paramString2;
      }
      if (paramThrowable != null)
      {
        // With no message, the throwable's own message is printed, followed by its stack trace on
        // the next line.
        if (str == null) {
          str = paramThrowable.getMessage();
        }
        str = String.format("%1$s\n%2$s", new Object[] { str, Log.getStackTraceString(paramThrowable) });
      }
      Log.println(paramInt, paramString1, str);
    }
  }
}
