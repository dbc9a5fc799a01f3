package com.siemens.siara.logging;

import android.app.Activity;
import android.content.res.Resources;

public class ResourceUtils
{
  /**
   * Looks up the string resource of the given name in the activity's package. A null name returns
   * null.
   */
  public static String getResourceString(Activity activity, String name)
  {
    if (name == null) {
      return null;
    }
    String packageName = activity.getPackageName();
    int id = activity.getResources().getIdentifier(name, "string", packageName);
    try
    {
      name = activity.getString(id);
    }
    // Without a matching string resource the given name is returned as is.
    catch (Resources.NotFoundException e) {}
    return name;
  }
}
