package com.siemens.siara.logging;

import android.app.Activity;
import android.content.res.Resources;

public class ResourceUtils
{
  /**
   * Looks up the string resource named paramString in the activity's package. A null name returns
   * null.
   */
  public static String getResourceString(Activity paramActivity, String paramString)
  {
    if (paramString == null) {
      return null;
    }
    String str = paramActivity.getPackageName();
    int i = paramActivity.getResources().getIdentifier(paramString, "string", str);
    try
    {
      paramString = paramActivity.getString(i);
    }
    // Without a matching string resource the given name is returned as is.
    catch (Resources.NotFoundException localNotFoundException) {}
    return paramString;
  }
}
