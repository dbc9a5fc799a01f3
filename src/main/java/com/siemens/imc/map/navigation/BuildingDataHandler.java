/*
 * Receives the HTTP response for one building file that NavigationData requested and hands the
 * result back to that object. A non-null body is first saved to the building's file path and then
 * parsed from there. A failure or a null body releases the building's waiting listeners with an
 * empty list.
 */
package com.siemens.imc.map.navigation;

import org.apache.http.Header;

import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.imc.map.util.DebugLog;

import java.util.ArrayList;

class BuildingDataHandler extends ByteArraySink {
    final NavigationData navigationData;
    final String url;
    final String directory;
    final String filePath;
    final String campusName;
    final String buildingName;


    BuildingDataHandler(NavigationData navigationData, String url, String directory, String filePath, String campusName, String buildingName) {
        super();
        this.navigationData = navigationData;
        this.url = url;
        this.directory = directory;
        this.filePath = filePath;
        this.campusName = campusName;
        this.buildingName = buildingName;
    }


    @Override
    public void onFailure(Throwable throwable, byte[] bytes) {
        super.onFailure(throwable, bytes);
        DebugLog.debug("NavigationData", "HttpRequest failure: " + url);
        throwable.printStackTrace();
        // Notifying with an empty list removes the building's pending queue; without it, every
        // later request for this building would only join a queue that never completes.
        navigationData.notifyListeners(buildingName, new ArrayList());
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] content) {
        super.onSuccess(statusCode, headers, content);
        DebugLog.debug("NavigationData", "Success: " + content);
        if (content != null) {
            DebugLog.debug("NavigationData", "Got data from server");
            navigationData.saveNaviFile(content, directory, filePath);
            navigationData.parseBuildingFile(campusName, buildingName, filePath);
        } else {
            navigationData.notifyListeners(buildingName, new ArrayList());
        }
    }
}
