/*
 * Shows the page named by the "web_page_url" extra, with the optional "web_page_title" in the
 * action bar. If the launching intent carries a "request_link_action" extra, ActionLinkClient
 * intercepts links under the asset action prefix and returns them to the caller as a result.
 * onSaveInstanceState stores the URL, title and that flag so that a recreated activity restores
 * the same setup.
 */
package com.siemens.siara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.siemens.siara.R;
import com.siemens.siara.logging.Logger;

/**
 * Displays a web page in a WebView.
 * 
 */
public class WebViewActivity extends BaseActivity
{
  private String url;
  private String title;

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    setContentView( R.layout.activity_web_view );

    final Bundle extras = getIntent().getExtras();
    assert extras!=null;
    // Only the presence of the extra matters; its text is only copied into saved state.
    boolean performLinkActionIntercept = extras.getString( "request_link_action" )!=null;

    url = extras.getString( "web_page_url" );
    title = extras.getString( "web_page_title", null );

    // After recreation the saved values replace the extras, so a title that was not saved reads
    // back as null and shows as empty.
    if ( savedInstanceState != null )
    {
      url = savedInstanceState.getString( "web_page_url_state" );
      title = savedInstanceState.getString( "web_page_title_state", null );
      performLinkActionIntercept = savedInstanceState.getString( "request_link_action" )!=null;
    }

    applyTitle( title );

    WebView webView = (WebView) findViewById( R.id.web_view );
    if ( performLinkActionIntercept )
    {
      webView.setWebViewClient( new ActionLinkClient() );
    }
    webView.loadUrl( url );
  }
  
  @Override
  public void onSaveInstanceState( Bundle savedInstanceState )
  {
    savedInstanceState.putString( "web_page_url_state", url );

    // A null title is not stored, and onCreate reads the missing key as null, which gives the same
    // empty title.
    if ( title != null )
    {
      savedInstanceState.putString( "web_page_title_state", title );
    }

    // keep the link interception after the activity is recreated
    Bundle extras = getIntent().getExtras();
    if ( extras != null && extras.getString( "request_link_action" ) != null )
    {
      savedInstanceState.putString( "request_link_action", extras.getString( "request_link_action" ) );
    }
  }

  
  /**
   * Intercept URLs starting with "file:///android_asset/action/",
   * returning the action selection to the parent activity.
   *
   */
  private class ActionLinkClient extends WebViewClient
  {
    @Override
    public boolean shouldOverrideUrlLoading( WebView webView, String url )
    {
      // Returning false lets the WebView load any other URL itself.
      boolean result = false;
      Logger.debug( "siara", "WebView attempts to open URL " + url );

      if ( url.startsWith( "file:///android_asset/action/" ) )
      {
        // Delegate to parent
        webView.stopLoading();
        
        Intent intent = new Intent();
        intent.putExtra( "result_link_action", url );
        setResult( RESULT_OK, intent );

        finish();
        result = true;
      }
      return result;
    }    
  }
}
