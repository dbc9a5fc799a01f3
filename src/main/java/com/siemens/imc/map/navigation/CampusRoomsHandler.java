/*
 * Callback that RouteFinder passes to navigationData.loadBuildingData for a start building whose
 * data is not yet loaded; when onListLoaded is called, it logs the list size and resumes routing.
 */
package com.siemens.imc.map.navigation;

import com.siemens.imc.map.util.DebugLog;
import com.siemens.imc.map.projection.GeoPoint;

import java.util.ArrayList;

class CampusRoomsHandler extends ListCallback {

    final RouteFinder finder;
    final String buildingId;
    final GeoPoint origin;

    
    CampusRoomsHandler(RouteFinder finder, String buildingId, GeoPoint origin) {
        this.finder = finder;
        this.buildingId = buildingId;
        this.origin = origin;
    }

    @Override
    public void onListLoaded(ArrayList<?> list) {
        DebugLog.debug("Route", "onSuccess in campusRoomsHandler: got " + list.size() + " rooms for building " + buildingId);

        // The list itself is not used: showRoute reads the finder's start and destination fields
        // as they are now, not as they were when loading began.
        finder.showRoute(origin);
    }
    
}
