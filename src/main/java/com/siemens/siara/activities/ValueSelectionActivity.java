/*
 * Lets the user pick one entry from the "values" extra. Each value becomes a display label through
 * ResourceUtils, and the labels fill the list. A label-to-value map turns the clicked row back
 * into its value, which is returned as "selectedValue" with RESULT_OK before the activity closes.
 * The search box gets SearchWatcher, and the up button acts as back.
 */
package com.siemens.siara.activities;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.siemens.imc.ui.font.FontCache;
import com.siemens.imc.ui.font.TypefaceSpan;
import com.siemens.siara.R;
import com.siemens.siara.logging.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Generic activity to select a value from a list of localizable entries identified by
 * R.strings.
 * 
 */
public class ValueSelectionActivity extends ListActivity
{
  /**
   * Maps each shown label back to its value; if two values give the same label, the later one
   * overwrites the earlier, so both rows return the later value.
   */
  private HashMap<String,String> valueByLabel;

  private ArrayList<String> labels;
  
  ArrayAdapter<String> adapter = null;
  
  private TextWatcher searchWatcher = new SearchWatcher(this);

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    setContentView( R.layout.activity_value_selection );

    ActionBar actionBar = getActionBar();

    if ( actionBar != null )
    {
      actionBar.setDisplayHomeAsUpEnabled( true );

      SpannableString spanTitle = new SpannableString( getResources().getString(
          R.string.title_activity_value_selection ) );

      spanTitle.setSpan( new TypefaceSpan( getApplicationContext(), "fonts/sisla06.ttf" ), 0, spanTitle.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

      actionBar.setTitle( spanTitle );
      actionBar.setIcon( R.drawable.ic_logo );
    }
    
    EditText searchBox = (EditText) findViewById( R.id.search_box );
    searchBox.setTypeface(FontCache.getRomanTypeface(this));
    searchBox.addTextChangedListener( searchWatcher );

    Bundle extras = getIntent().getExtras();
    if ( extras != null )
    {
      labels = new ArrayList<String>();
      
      String alternatives[] = extras.getStringArray( "values" );
      // Sorting is on unless the caller passes "sort" false; it uses natural String order, which
      // is case-sensitive, so "Zeta" sorts before "alpha".
      boolean sort = extras.getBoolean( "sort", true );

      valueByLabel = new HashMap<String,String>( alternatives.length );

      for ( String value : alternatives )
      {
        String label = ResourceUtils.getResourceString( this, value );
        labels.add( label );
        valueByLabel.put( label, value );
      }
      if ( sort )
      {
        Collections.sort( labels );
      }
    }
    adapter = new ArrayAdapter<String>( this, R.layout.siemens_list_item_1, labels );
    setListAdapter( adapter );
  }

  @Override
  protected void onListItemClick( ListView l, View v, int position, long id )
  {
    super.onListItemClick( l, v, position, id );

    // The label is read back from the adapter so it matches the row shown, even after sorting
    // moved positions away from the input order.
    String label = (String) getListAdapter().getItem( position );

    String value = valueByLabel.get( label );

    Intent intent = new Intent();
    intent.putExtra( "selectedValue", value );
    setResult( RESULT_OK, intent );

    // Finishing right after setResult delivers the value to the activity that started this one for
    // result.
    finish();
  }
  

  /**
   * Same up-as-back handling as BaseActivity, repeated here because this class extends
   * ListActivity instead.
   */
  @Override
  public boolean onOptionsItemSelected( MenuItem item )
  {
    boolean result = false;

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
}
