/*
 * Shows map preferences inflated from an XML resource. It implements the preference change
 * callback, but its handler does nothing.
 */
package com.siemens.imc.map.map;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Shows the map settings screen. */
public class MapSettingsActivity extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener
{
  @SuppressWarnings ("deprecation")
  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);
    // Fills the screen from the map preferences XML, using the deprecated call allowed by the
    // annotation above.
    addPreferencesFromResource (com.siemens.imc.map.R.xml.mappreferences);
  }

  @Override
  public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key)
  {
    // do nothing
  }
}
