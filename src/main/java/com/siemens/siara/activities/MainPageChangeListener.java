/*
 * Keeps the action bar's navigation selection in step with ViewPager swipes; the page position is
 * used directly as the navigation item index, so pages and items must share one order.
 */
package com.siemens.siara.activities;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;

class MainPageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
  final MainActivity activity;
  final ActionBar actionBar;

  MainPageChangeListener( MainActivity activity, ActionBar actionBar )
  {
    this.activity = activity;
    this.actionBar=actionBar;
  }
  
  @Override
  public void onPageSelected( int position )
  {
    actionBar.setSelectedNavigationItem( position );
  }
  
}
