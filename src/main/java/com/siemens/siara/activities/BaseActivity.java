/*
 * Shared base for the app's screens: it maps the action bar's home button to the back action,
 * styles the action bar with a logo and a title in a custom font, and wraps InputMethodManager
 * calls to show or hide the soft keyboard for a given view. Subclasses call applyTitle after
 * setting their layout and use the keyboard helpers from their own listeners.
 */
package com.siemens.siara.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.siemens.imc.ui.font.TypefaceSpan;
import com.siemens.siara.R;
import com.siemens.siara.logging.Logger;

/**
 * Base class with common behavior/methods for activities.
 * 
 */
public abstract class BaseActivity extends Activity
{
  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    boolean result = false;

    // The home (up) button behaves like back, so it returns to whatever is below this activity on
    // the back stack; every other item goes to the default handling.
    switch ( item.getItemId() )
    {
    case android.R.id.home:
      onBackPressed();
      result = true;
      break;
    default:
      result = super.onOptionsItemSelected( item );
      break;
    }
    return result;
  }

  /**
   * Sets the ActionBar icon and title, using the custom font for the title.
   */
  protected void applyTitle( String title )
  {
      ActionBar actionBar = getActionBar();

      // getActionBar returns null when the window has no action bar, so the title step is skipped
      // with only a log entry.
      if (actionBar==null)
      {
        Logger.debug( "siara", "Cannot set activity title, as ActionBar is null" );
      }
      else
      {
        actionBar.setIcon( R.drawable.ic_logo );
        actionBar.setDisplayHomeAsUpEnabled( true );

        // A null title shows an empty title rather than the app label.
        if (title == null)
        {
          actionBar.setTitle( "" );
        } 
        else
        {
          SpannableString spanTitle = new SpannableString( title );
          spanTitle.setSpan( new TypefaceSpan( getApplicationContext(), "fonts/sisla06.ttf" ), 0,
                             spanTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

          actionBar.setTitle( spanTitle );
        }
    }
  }

  /**
   * Shows the Android virtual keyboard for a particular view.
   * @param view View to be typed.
   */
  public void showSoftKeyboardForView( View view )
  {
    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                                                                                     Context.INPUT_METHOD_SERVICE );

    if ( imm != null )
    {
      // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
      // hideSoftKeyboardForView.
      imm.showSoftInput( view, InputMethodManager.SHOW_FORCED );
    }
  }

  /**
   * Hides Android virtual keyboard for any particular view.
   * @param view View to hide keyboard.
   */
  public void hideSoftKeyboardForView( View view )
  {
    if ( view != null )
    {
      InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                                                                                       Context.INPUT_METHOD_SERVICE );

      if ( imm != null )
      {
        // Hiding goes through the window token, so any view in the same window can be passed;
        // flags 0 puts no condition on hiding.
        imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
      }
    }
  }

}
