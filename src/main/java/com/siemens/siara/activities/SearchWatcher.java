package com.siemens.siara.activities;

import android.text.Editable;
import android.text.TextWatcher;

class SearchWatcher implements TextWatcher
{
  final ValueSelectionActivity activity;

  SearchWatcher( ValueSelectionActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged( CharSequence s, int start, int count, int after )
  {
    // ignore event
  }

  @Override
  public void onTextChanged( CharSequence s, int start, int before, int count )
  {
    // The list shows only the labels that match the typed text.
    activity.adapter.getFilter().filter( s );
  }

  @Override
  public void afterTextChanged( Editable s )
  {
    // ignore event
  }
}
