/*
 * Singleton that loads per-building navigation files of rooms, connectors and indoor paths, either
 * from external storage or by downloading and saving them first, and reports each building's rooms
 * to ListCallback listeners. loadBuildingData answers at once for a loaded building, queues the
 * callback behind a load in progress, or starts a load that ends in parseBuildingFile, either
 * directly or through BuildingDataHandler. notifyListeners then removes the queue and calls each
 * callback in it. Parsed objects are appended to lists shared across buildings, while indices
 * inside a file resolve against buildings, the file's own rooms and connectors, and indoorNodes.
 */
package com.siemens.imc.map.navigation;

import android.os.Environment;

import com.siemens.imc.http.HttpEngine;
import com.siemens.imc.http.impl.HttpClientImpl;
import com.siemens.imc.map.util.DebugLog;
import com.siemens.imc.map.route.graph.CampusGraph;
import com.siemens.imc.map.route.graph.Connector;
import com.siemens.imc.map.route.graph.Edge;
import com.siemens.imc.map.route.graph.Node;
import com.siemens.imc.map.route.graph.Place;
import com.siemens.imc.map.route.graph.RoomKey;
import com.siemens.imc.map.annotation.GeoFenceAnnotation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class NavigationData {
    private static NavigationData instance = null;

    String serverUrl = "http://navigation-host.example/navidata";
	ArrayList<RoomKey> campuses = null;
	/**
	 * This class only reads it: findBuilding scans it by name and file lines index it by position,
	 * so its order must match the building indices used in the files.
	 */
	ArrayList<Place> buildings = new ArrayList<Place>();
	/**
	 * Rooms of every parsed building; the list is created on the first Rooms section and appended
	 * to by each later parse.
	 */
	ArrayList<CampusGraph> rooms = null;
	/**
	 * Looked up by the optional node index of a connector line; this class never assigns it.
	 */
	ArrayList<Node> indoorNodes = null;
	ArrayList<Connector> maneuverPoints = null;
	ArrayList<Edge> indoorPaths = null;
	ArrayList<GeoFenceAnnotation> pois = null;

	String selectedCampus = null;
    /**
     * A name is added only after its whole file has parsed without an exception.
     */
    ArrayList<String> loadedBuildings = null;
    /**
     * One queue per building being loaded; while a key exists, further requests for that building
     * join its queue instead of starting another load.
     */
    HashMap<String, ArrayList<ListCallback>> listeners = null;

    /**
     * Static, so it is shared by the whole process and set by the constructor; an exception from
     * HttpClientImpl leaves it unassigned here.
     */
    public static HttpEngine httpClient;


	private NavigationData() {
		// private constructor prevents instantiation by external classes
        DebugLog.debug("NavigationData", "Constructor NavigationData");
        loadedBuildings = new ArrayList<String>();
        listeners = new HashMap<String, ArrayList<ListCallback>>();
        instance = this;
        try {
            httpClient = new HttpClientImpl();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Creates the instance, and with it the HTTP client, on the first call; later calls return the
	 * same object.
	 */
	public static NavigationData getInstance() {
        DebugLog.debug("NavigationData", "NavigationData.getInstance=" + instance);
        if (instance == null) {
			instance = new NavigationData();
		}
		return instance;
	}

    /**
     * With a null URL, buildings not yet on the device are answered with an empty list and no
     * download is made.
     */
    public void setServerUrl(String uri) {
        serverUrl = uri;
    }

	public Place findBuilding(String buildingName) {
		for (Place b : buildings) {
			if (b.getName().equals(buildingName)) {
				return b;
			}
		}
		return null;
	}


	/**
	 * Matches places by identity, relying on parsed connectors holding the very Place objects
	 * taken from buildings. maneuverPoints stays null until a file with a maneuver point section
	 * has been parsed, so call this only after that.
	 */
	public ArrayList<Connector> getManeuverPoints(Place building) {
		ArrayList<Connector> maneuverPointList = new ArrayList<Connector>();
		for (Connector mp : maneuverPoints) {
			if (mp.getPlace() == building) {
				maneuverPointList.add(mp);
			}
		}
		return maneuverPointList;
	}


    public ArrayList<GeoFenceAnnotation> getPois()
    {
        return pois;
    }

    /**
     * Loads the data of a building from the device or, if missing there, from the server.
     * The loaded rooms are passed to the listener, and to every listener that asked for the
     * same building while it was loading.
     */
    public void loadBuildingData(String campusName, String buildingName, ListCallback listener)
    {
        DebugLog.debug("NavigationData", "loadNavigationBuildingData: loadedBuildingData=");
        for (String s : loadedBuildings) {
            DebugLog.debug("NavigationData", "   " + s);
        }

        // An unknown building or a null rooms list yields an empty answer, and rooms without a
        // place never match.
        if (loadedBuildings.contains(buildingName)) {
            DebugLog.debug("NavigationData", "Building data " + buildingName + " already loaded");
            Place building = findBuilding(buildingName);
            ArrayList<CampusGraph> buildingRooms = new ArrayList<CampusGraph>();
            if (building != null && rooms != null) {
                for (CampusGraph r : rooms) {
                    if (r.getPlace() != null && r.getPlace().equals(building)) {
                        buildingRooms.add(r);
                    }
                }
            }
            listener.onListLoaded(buildingRooms);
        } else if (listeners.containsKey(buildingName)) {
            listeners.get(buildingName).add(listener);
        } else {
            // Example: campus Main and building B1 give <external
            // storage>/Navigation/Main/Building_B1.txt.
            String storageBaseName   = Environment.getExternalStorageDirectory().getPath() + "/Navigation";
            String storageFolderName = storageBaseName + "/" + campusName;
            String storageFilePath   = storageFolderName + "/" + "Building_" + buildingName + ".txt";
            // The canonical comparison rejects names whose .. segments would lead outside the
            // Navigation folder; such a request is answered empty without ever creating a queue.
            if (!isInsideFolder(storageBaseName, storageFolderName) || !isInsideFolder(storageBaseName, storageFilePath)) {
                DebugLog.debug("NavigationData", "Invalid building data path: " + storageFilePath);
                listener.onListLoaded(new ArrayList<CampusGraph>());
                return;
            }
            // The queue is created before the load so that requests arriving meanwhile join it.
            // When the file is local, parseBuildingFile runs synchronously and removes the queue
            // before this method returns.
            listeners.put(buildingName, new ArrayList<ListCallback>());
            listeners.get(buildingName).add(listener);
            DebugLog.debug("NavigationData", "loadNavigationbuildingData " +  buildingName);
            if (new File(storageFilePath).exists()) {
                // file is already on the device, no need to download it
                parseBuildingFile(campusName, buildingName, storageFilePath);
            } else {
                // the file does not exist on the device, download it from the server and save it
                if (serverUrl != null) {
                    // Encoding keeps each name a single URL path segment, e.g. North Site becomes
                    // North%20Site.
                    String url = serverUrl + "/" + encodeUrlPart(campusName) + "/Building_" + encodeUrlPart(buildingName) + ".txt";
                    // request the file from the server
                    BuildingDataHandler buildingDataHandler = new BuildingDataHandler(this, url,storageFolderName, storageFilePath, campusName, buildingName);
                    httpClient.execute(url, null, buildingDataHandler);
                    DebugLog.debug("NavigationData", "loadNavigationBuildingData request sent");
                } else {
                    notifyListeners(buildingName, new ArrayList<CampusGraph>());
                }
            }
        }
    }


    /**
     * Reads the sections in fixed order: header, Campus, Building, Rooms, IndoorManeuverPoints and
     * IndoorPaths. Each section line is the keyword, one separator character and a count of the
     * semicolon-separated lines that follow. Any exception empties the result and leaves the
     * building out of loadedBuildings, but objects already appended to the shared lists stay
     * there.
     */
    void parseBuildingFile(String campusName, String buildingName, String storageFilePath) {
        DebugLog.debug("NavigationData", "handleBuildingData started");
        ArrayList<CampusGraph> loadedRooms = new ArrayList<CampusGraph>();
        try (FileInputStream fstream = new FileInputStream(storageFilePath)) {
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));


            // read the header (currently not used)
            String header = br.readLine();
            if (header != null) {
                DebugLog.debug("NavigationData", header);
            }

            // read the campus
            String line = br.readLine();
            if (line != null) {
                // A line shorter than the keyword makes subSequence throw, which aborts the whole
                // parse.
                if (line.subSequence(0, 6).equals("Campus")) {
                    DebugLog.debug("NavigationData", "Campus  " + line.substring(7));
                } else {
                    DebugLog.debug("NavigationData", "Wrong line: " + line);
                }
            }

            // read the building
            line = br.readLine();
            if (line != null) {
                if (line.subSequence(0, 8).equals("Building")) {
                    DebugLog.debug("NavigationData", "Building  " + line.substring(9));
                } else {
                    DebugLog.debug("NavigationData", "Wrong line: " + line);
                }
            }


            // read the rooms
            line = br.readLine();
            // Rooms of this file only, so connector room indices are local to the file even though
            // rooms grows across buildings.
            ArrayList<CampusGraph> roomsArray = null;
            if (line != null) {
                if (line.subSequence(0, 5).equals("Rooms")) {
                    int numRooms = Integer.parseInt(line.substring(6));
                    DebugLog.debug("NavigationData", numRooms + " rooms");
                    if (rooms == null) {
                        rooms = new ArrayList<CampusGraph>(numRooms);
                    }
                    roomsArray = new ArrayList<CampusGraph>(numRooms);
                    // parse the rooms list
                    for (int i = 0; i < numRooms; i++) {
                        // Fields are level;longitude;latitude;buildingIndex;elevation;name, e.g.
                        // 2;11.5;48.1;0;520.0;Lab 3 gives level 2, place buildings.get(0) and name
                        // Lab 3. The name takes the rest of the line, semicolons included.
                        line = br.readLine();
                        int p0 = line.indexOf(";");
                        int p1 = line.indexOf(";", p0+1);
                        int p2 = line.indexOf(";", p1+1);
                        int p3 = line.indexOf(";", p2+1);
                        int p4 = line.indexOf(";", p3+1);
                        CampusGraph room = new CampusGraph();
                        room.setLevel(Integer.parseInt(line.substring(0, p0)));
                        room.setLongitude(Double.parseDouble(line.substring(p0 + 1, p1)));
                        room.setLatitude(Double.parseDouble(line.substring(p1 + 1, p2)));
                        int pi = Integer.parseInt(line.substring(p2 + 1, p3));
                        // A negative index leaves the room without a place.
                        if (pi >= 0) {
                            room.setPlace(buildings.get(pi));
                        }
                        room.setElevation(Float.parseFloat(line.substring(p3 + 1, p4)));
                        room.setName(line.substring(p4+1));
                        rooms.add(room);
                        roomsArray.add(room);
                        loadedRooms.add(room);
                    }
                    DebugLog.debug("NavigationData", "Now we have " + rooms.size() + " rooms");
                } else {
                    DebugLog.debug("NavigationData", "Wrong line: " + line);
                }
            }


            // read the maneuver points (connectors)
            line = br.readLine();
            ArrayList<Connector> maneuverPointsArray = null;
            if (line != null) {
                if (line.subSequence(0, 20).equals("IndoorManeuverPoints")) {
                    int mpNum = Integer.parseInt(line.substring(21));
                    DebugLog.debug("NavigationData", mpNum + " indoor maneuver points");
                    if (maneuverPoints == null) {
                        maneuverPoints = new ArrayList<Connector> (mpNum);
                    }
                    maneuverPointsArray = new ArrayList<Connector>(mpNum);
                    // parse the indoor maneuver points list
                    for (int i = 0; i < mpNum; i++) {
                        // Fields are level;longitude;latitude;buildingIndex;elevation;roomIndex
                        // plus an optional ;nodeIndex. For example, 0;11.5;48.1;0;520.0;3;7 links
                        // room 3 of this file in both directions and node 7 of indoorNodes, while
                        // a room index of -1 links no room.
                        line = br.readLine();
                        Connector connector = new Connector();
                        int p0 = line.indexOf(";");
                        connector.setLevel(Integer.parseInt(line.substring(0, p0)));
                        int p1 = line.indexOf(";", p0+1);
                        connector.setLongitude(Double.parseDouble(line.substring(p0 + 1, p1)));
                        int p2 = line.indexOf(";", p1+1);
                        connector.setLatitude(Double.parseDouble(line.substring(p1 + 1, p2)));
                        int p3 = line.indexOf(";", p2+1);
                        int pi = Integer.parseInt(line.substring(p2 + 1, p3));
                        if (pi >= 0) {
                            connector.setPlace(buildings.get(pi));
                        }
                        int p4 = line.indexOf(";", p3+1);
                        connector.setElevation(Float.parseFloat(line.substring(p3 + 1, p4)));
                        int p5 = line.indexOf(";", p4+1);
                        int mp;
                        if (p5 >= 0) {
                            mp = Integer.parseInt(line.substring(p4+1, p5));
                        } else {
                            mp = Integer.parseInt(line.substring(p4 + 1));
                        }
                        if (mp >=0 ) {
                            CampusGraph room = roomsArray.get(mp);
                            connector.setRoom(room);
                            room.setConnector(connector);
                        }
                        if (p5 >= 0) {
                            pi = Integer.parseInt(line.substring(p5 + 1));
                            connector.setNode(indoorNodes.get(pi));
                        }
                        maneuverPoints.add(connector);
                        maneuverPointsArray.add(connector);
                    }
                    DebugLog.debug("NavigationData", "Now we have " + maneuverPoints.size() + " indoorManeuverPoints");
                } else {
                    DebugLog.debug("NavigationData", "Wrong line: " + line);
                }
            }



            // read the indoor paths
            line = br.readLine();
            if (line != null) {
                if (line.subSequence(0, 11).equals("IndoorPaths")) {
                    int pathNum = Integer.parseInt(line.substring(12));
                    DebugLog.debug("NavigationData", pathNum + " indoor paths");
                    if (indoorPaths == null) {
                        indoorPaths = new ArrayList<Edge>(pathNum);
                    }
                    // parse the indoor paths list

                    for (int i = 0; i < pathNum; i++) {
                        // Fields are id;from;to;weight, with the first field unused and from and
                        // to indexing this file's connectors. For example, 5;0;3;-1 uses the Edge
                        // constructor without a weight, and 5;0;3;12.5 passes 12.5.
                        line = br.readLine();
                        int p0 = line.indexOf(";");
                        int p1 = line.indexOf(";", p0+1);
                        int p2 = line.indexOf(";", p1+1);
                        int from = Integer.parseInt(line.substring(p0 + 1, p1));
                        int to   = Integer.parseInt(line.substring(p1 + 1, p2));
                        double weight = Double.parseDouble(line.substring(p2 + 1));

                        // a weight of -1 means no weight is given
                        Edge edge;
                        if (weight == -1) {
                            edge = new Edge(maneuverPointsArray.get(from), maneuverPointsArray.get(to));
                        } else {
                            edge = new Edge(maneuverPointsArray.get(from), maneuverPointsArray.get(to), weight);
                        }
                        // Registering the edge on both ends makes it reachable from its
                        // connectors, not only from indoorPaths.
                        edge.getFrom().addOutEdge(edge);
                        edge.getTo().addInEdge(edge);

                        indoorPaths.add(edge);
                    }
                    DebugLog.debug("NavigationData", "Now we have " + indoorPaths.size() + " paths");
                } else {
                    DebugLog.debug("NavigationData", "Wrong line: " + line);
                }
            }

            br.close();
            loadedBuildings.add(buildingName);

        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            loadedRooms.clear();
        }
        // Runs after success and after a caught failure, so queued callbacks get an answer either
        // way; after a failure, the next request tries the load again.
        notifyListeners(buildingName, loadedRooms);
    }


    /**
     * Removing the queue before calling means a callback that requests the same building again is
     * not added to the list being iterated. A queue must exist for the name, since remove supplies
     * it.
     */
    void notifyListeners(String buildingName, ArrayList<?> buildingRooms) {
        for (ListCallback l : listeners.remove(buildingName)) {
            l.onListLoaded(buildingRooms);
        }
    }


    public boolean isBuildingLoaded(String buildingName) {
        return loadedBuildings.contains(buildingName);
    }


    /**
     * Creates the campus folder if it is missing and copies the bytes in 4096-byte chunks. If the
     * folder cannot be made, nothing is written, and I/O errors are only printed; a file that is
     * missing afterwards makes the following parse report an empty list.
     */
    void saveNaviFile(byte[] data, String folderName, String completePath) {
        DebugLog.debug("NavigationData", "Save navi data for file: " + completePath);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        File directory = new File(folderName);
        boolean exist = true;
        if (!directory.exists()) {
            exist = directory.mkdirs();
        }
        if (exist) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(completePath);
                byte[] buffer = new byte[4096];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                outputStream.close();
                DebugLog.debug("NavigationData", "Navi data '" + completePath + "' created");
            } catch (FileNotFoundException e) {
                System.err.println(e.toString());
            } catch (IOException e) {
                System.err.println(e.toString());
            }
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links. The added separator stops a sibling
     * such as /Navigation2 from matching /Navigation, and a resolution error counts as outside.
     */
    private boolean isInsideFolder(String baseFolder, String path) {
        try {
            String basePath = new File(baseFolder).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replacing % first keeps the escapes added later from being encoded again, e.g. a%b c becomes
     * a%25b%20c.
     */
    private String encodeUrlPart(String urlPart) {
        return urlPart.replace("%", "%25"). replace(" ", "%20") .replace("/", "%2F").replace("\"", "%22");
    }

}
