package com.siemens.imc.map.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.siemens.imc.map.annotation.MapAnnotation;

/**
 * Base activity for map activities.
 */
public class MapBaseActivity extends Activity {

    /**
     * Handle changes on MapAnnotation.
     * 
     * @param mapAnn
     *            the MapAnnotation being updated.
     */
    public void onMapUpdate(MapAnnotation mapAnn) {
    }

    /**
     * Handle a tap on the label box of a MapAnnotation.
     */
    public void onTap(MapAnnotation mapAnn) {
    }

    /**
     * Opens the copyright license of OpenStreetMap in a browser.
     */
    public void openCopyright() {
        // Opens in whichever app handles ACTION_VIEW. startActivity throws
        // ActivityNotFoundException if no app does.
        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.openstreetmap.org/copyright"));
        startActivity(intent);
    }

}
