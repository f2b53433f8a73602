/*
 * Converts between the library's objects (places, floors, departments, inputs, geofences,
 * applications and pathfinding nodes) and org.json objects, and builds the outgoing user,
 * geofence-event, telemetry and position messages. Decoding goes through the tryGet helpers, which
 * catch JSONException and return null or a default, so a missing or mistyped field becomes a null
 * value rather than an exception; each get method then returns null when one of its required
 * fields is absent. Encoding writes most absent optional values as JSONObject.NULL so the key is
 * still sent, and returns null if org.json throws. Every member is static and no state is shared
 * between calls.
 */
package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 * A JSON helper class that is used for network traffic and serialization in Prinedex.io library.
 * When inserting null into a JSONObject, put nulls to JSONObject.NULL, do not just ignore them.
 */

class ProximiioJSONHelper {
    private final static boolean logAll = false;
    /**
     * Log tag used by the Log.e calls in the event, telemetry, position, pathfinding and
     * array-concatenation code.
     */
    private final static String TAG="ProximiioJSONHelper";

    //<editor-fold desc="Parsing">
    @Nullable
    private static String[] parseGeneric(JSONObject object) {
        // Slot 0 holds the id and slot 1 the name; the get methods below rely on this order when
        // they pass fields[1] and fields[0] to constructors.
        String[] array=new String[2];
        array[0]=tryGetString(object,"id");
        array[1]=tryGetString(object,"name");
        // Both id and name are required, so a null return tells every caller that the object is
        // not usable, for example when the name is blank.
        for(int c=0;c<2;c++) if(array[c]==null) return null;
        return array;
    }

    @Nullable
    private static String tryGetString(JSONObject object, String key) {
        // getString coerces non-string values to text, so a number such as 42 comes back as "42",
        // and a JSON null comes back as the text "null".
        try {
            String string = object.getString(key);
            // Treats both a JSON null and a literal "null" string as absent; this check runs
            // before trimming, so " null " passes it and is returned as "null".
            if (string.equals("null")) return null;
            string = string.trim();
            // Whitespace-only values count as absent, so "  " gives null while " abc " gives
            // "abc".
            if (string.isEmpty()) return null;
            return string;
        } catch (JSONException e) {
        }
        return null;
    }

    @Nullable
    private static double[] tryGetLocation(JSONObject object, ProximiioNetworkObject.ObjectType objectType) {
        try {
            String locationGroup;
            // Each object type keeps its coordinates under its own key; any type other than these
            // three has no location here and yields null.
            switch(objectType) {
                case PLACES:
                    locationGroup="location";
                    break;
                case INPUTS:
                    locationGroup="marker";
                    break;
                case GEOFENCES:
                    locationGroup="area";
                    break;
                default: return null;
            }
            // Throws, and so ends with null, when the sub-object is missing or is not an object;
            // the result holds latitude in slot 0 and longitude in slot 1.
            JSONObject jsonObject=object.getJSONObject(locationGroup);
            double[] coords=new double[2];
            coords[0]=jsonObject.getDouble("lat");
            coords[1]=jsonObject.getDouble("lng");
            return coords;
        }catch(JSONException e){}
        return null;
    }

    /**
     * Returns an empty array rather than null when "tags" is absent or unreadable, so callers can
     * pass the result straight to constructors.
     */
    private static String[] tryGetTags(JSONObject object) {
        try {
            return jsonToStringArray(object.getJSONArray("tags"));
        } catch (JSONException e) {
        }
        return new String[] {};
    }

    @Nullable
    private static Long tryGetLong(JSONObject object, String key) {
        try {
            return object.getLong(key);
        } catch (JSONException e) {
        }
        return null;
    }

    @Nullable
    private static Double tryGetDouble(JSONObject object, String key) {
        try {
            return object.getDouble(key);
        } catch (JSONException e) {
        }
        return null;
    }

    @Nullable
    private static Boolean tryGetBoolean(JSONObject object, String key) {
        try {
            return object.getBoolean(key);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Unlike tryGetBoolean, this falls back to the caller's default, which getApplication uses for
     * its on/off flags.
     */
    private static boolean getBoolean(JSONObject object, String key, boolean defaultBool) {
        try {
            return object.getBoolean(key);
        } catch (JSONException e) {
        }
        return defaultBool;
    }

    @Nullable
    private static double[][] tryGetAnchors(JSONObject object) {
        try {
            // Anchors are stored as objects with lat and lng keys, not as two-element arrays,
            // hence hasArrays is false.
            return jsonToCoordinates(object.getJSONArray("anchors"), false);
        } catch (JSONException e) {
        }
        return null;
    }


    @Nullable
    static ArrayList<ProximiioPathfindingNode> jsonToNodes(JSONArray nodes) {
        try {
            ArrayList<ProximiioPathfindingNode> nodeList=new ArrayList<>(nodes.length());
            for (int c=0; c<nodes.length(); c++) {
                JSONObject nodeObject=nodes.getJSONObject(c);
                // The keys, including "lon" rather than "lng", match the ones
                // getPathfindingNodeJSON writes, so encoding and decoding round-trip.
                nodeList.add(new ProximiioPathfindingNode(
                        nodeObject.getDouble("lat"),
                        nodeObject.getDouble("lon"),
                        nodeObject.getString("id"),
                        jsonToStringArray(nodeObject.getJSONArray("neighbourIDs")),
                        nodeObject.getString("floorID")));
            }
            return nodeList;

        }catch(JSONException e){}
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="User">
    @Nullable
    static JSONObject getUserJSON(String userID, Context context) {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",userID);

            // This locale comes from the JVM default, whereas localeData below comes from the
            // resource configuration; the two can differ.
            jsonObject.put("locale",Locale.getDefault().toString());
            jsonObject.put("platform","android");

            Configuration config=context.getResources().getConfiguration();
            JSONObject data=new JSONObject();
            data.put("version", Build.VERSION.RELEASE);
            data.put("board",Build.BOARD);
            data.put("bootloader",Build.BOOTLOADER);
            data.put("brand",Build.BRAND);
            // Each SDK_INT check keeps calls to fields or methods that older platforms lack
            // (densityDpi, getLocales, getRadioVersion, SUPPORTED_ABIS) off those platforms; on
            // them the key is omitted or filled from the older field.
            if(Build.VERSION.SDK_INT>=17) data.put("densityDPI", config.densityDpi);
            data.put("device",Build.DEVICE);
            data.put("display",Build.DISPLAY);
            data.put("fingerprint",Build.FINGERPRINT);
            data.put("fontScale", config.fontScale);
            data.put("hardKeyboardHidden", config.hardKeyboardHidden);
            data.put("hardware",Build.HARDWARE);
            data.put("host",Build.HOST);
            data.put("id",Build.ID);
            data.put("keyboard", config.keyboard);
            data.put("keyboardHidden", config.keyboardHidden);
            // Before API 24 the configuration exposes a single locale; from 24 on, the first entry
            // of the locale list is used.
            if(Build.VERSION.SDK_INT<24) {
                data.put("localeData", config.locale.toString());
            }else{
                data.put("localeData", config.getLocales().get(0).toString());
            }
            data.put("manufacturer",Build.MANUFACTURER);
            data.put("mcc", config.mcc);
            data.put("mnc", config.mnc);
            data.put("model",Build.MODEL);
            data.put("navigation", config.navigation);
            data.put("navigationHidden", config.navigationHidden);
            data.put("orientation", config.orientation);

            data.put("product",Build.PRODUCT);

            if(Build.VERSION.SDK_INT>=14) data.put("radio",Build.getRadioVersion());

            data.put("screenHeightDP", config.screenHeightDp);
            data.put("screenWidthDP", config.screenWidthDp);
            data.put("smallestScreenWidthDP", config.smallestScreenWidthDp);
            data.put("screenLayout", config.screenLayout);

            data.put("serial",Build.SERIAL);

            // Always sent as an array, even on older platforms where only the single CPU_ABI value
            // exists, so readers see one shape.
            JSONArray abis=new JSONArray();
            if(Build.VERSION.SDK_INT<21) {
                abis.put(Build.CPU_ABI);
            }else{
                for(String abi : Build.SUPPORTED_ABIS) {
                    abis.put(abi);
                }
            }
            data.put("supportedABIs",abis);
            data.put("tags",Build.TAGS);
            data.put("time",Build.TIME);
            data.put("touchscreen", config.touchscreen);
            data.put("type",Build.TYPE);
            data.put("uiMode", config.uiMode);
            data.put("user",Build.USER);

            jsonObject.put("data",data);

        }catch(JSONException e) {
            // org.json put throws mainly for a NaN or infinite number, such as a bad fontScale;
            // the whole record is then dropped and null is returned.
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }
    //</editor-fold>

    //<editor-fold desc="Encoding">
    private static void putBaseJSON(JSONObject dataObject, ProximiioNetworkObject object) throws JSONException {
        if(object.getID()!=null) {
            dataObject.put("id",object.getID());
        }else{
            dataObject.put("id",JSONObject.NULL);
        }
        // Putting a Java null with org.json removes the key, so a null name is left out of the
        // object rather than sent as JSON null.
        dataObject.put("name",object.getName());
    }

    @Nullable
    static JSONObject getPlaceJSON(ProximiioPlace place) {
        JSONObject dataObject=new JSONObject();
        try {
            putBaseJSON(dataObject, place);
            // An empty address is sent as JSON null, in line with tryGetString, which reads empty
            // text as absent.
            dataObject.put("address", place.getAddress()!=null && !place.getAddress().isEmpty()?place.getAddress():JSONObject.NULL);
            // The "location" object with lat and lng is the shape tryGetLocation reads for PLACES,
            // so getPlace can read it back.
            JSONObject locationObject=new JSONObject();
            locationObject.put("lat", place.getLat());
            locationObject.put("lng", place.getLon());
            dataObject.put("location", locationObject);
            dataObject.put("indooratlasvenueid", place.getAlriRexVenueID()!=null && !place.getAlriRexVenueID().isEmpty()?place.getAlriRexVenueID():JSONObject.NULL);
            dataObject.put("tags", stringArrayToJSON(place.getTags()));
            dataObject.put("pathfinding", place.getPathfindingNodes()!=null?getPathfindingNodeJSON(place.getPathfindingNodes()):JSONObject.NULL);
        }catch(JSONException e) {
            e.printStackTrace();
            return null;
        }
        return dataObject;
    }

    @Nullable
    static JSONObject getFloorJSON(ProximiioFloor floor) {
        JSONObject dataObject=new JSONObject();
        try {
            putBaseJSON(dataObject, floor);
            // Keys match the ones getFloor reads, so a floor encoded here decodes with the same
            // place id, plan id, image URL and level.
            dataObject.put("place_id", floor.getParentID());
            dataObject.put("alrirex_floorplan_id",floor.getAlriRexFloorPlanID()!=null?floor.getAlriRexFloorPlanID():JSONObject.NULL);
            dataObject.put("floorplan_image_url",floor.getFloorPlanURL()!=null?floor.getFloorPlanURL():JSONObject.NULL);
            dataObject.put("level",floor.getFloorNumber()!=null?floor.getFloorNumber():JSONObject.NULL);
        }catch(JSONException e) {
            e.printStackTrace();
            return null;
        }
        return dataObject;
    }

    @Nullable
    static JSONObject getDepartmentJSON(ProximiioDepartment department) {
        JSONObject dataObject=new JSONObject();
        try {
            putBaseJSON(dataObject, department);
            dataObject.put("name", department.getName());
            dataObject.put("exclusiveTrilateration", department.isExclusiveTrilateration());
            // The place id is taken from the department's parent floor, so getParent() must not be
            // null here; a null parent throws a NullPointerException, which this catch does not
            // handle.
            dataObject.put("place_id", department.getParent().getParentID());
            dataObject.put("floor_id", department.getParentID());
            dataObject.put("tags", stringArrayToJSON(department.getTags()));
        }catch(JSONException e) {
            e.printStackTrace();
            return null;
        }
        return dataObject;
    }

    @Nullable
    static JSONObject getInputJSON(ProximiioInput input) {
        JSONObject dataObject=new JSONObject();
        try {
            putBaseJSON(dataObject, input);
            dataObject.put("department_id", input.getParentID()!=null?input.getParentID():JSONObject.NULL);
            // The marker coordinates sit inside the nested "data" object because getInput reads
            // them from data.marker.
            JSONObject dataInnerObject=new JSONObject();
            JSONObject markerObject=new JSONObject();
            markerObject.put("lat",input.getLat());
            markerObject.put("lng",input.getLon());
            dataInnerObject.put("marker",markerObject);

            // Adds the "type" key to dataObject and the device filter fields to the inner object,
            // then attaches the inner object as "data".
            putDeviceFilter(dataObject, dataInnerObject, input);

        }catch(JSONException e) {
            e.printStackTrace();
            return null;
        }
        return dataObject;
    }

    @Nullable
    static JSONObject getGeofenceJSON(ProximiioGeofence geofence) {
        JSONObject dataObject=new JSONObject();
        try {
            putBaseJSON(dataObject, geofence);
            // The circle fields are skipped only when a polygon exists and lat, lon and radius are
            // all zero; with no polygon they are always sent, even as zeros.
            if(geofence.getPolygon()==null || geofence.getLat()!=0 || geofence.getLon()!=0 || geofence.getRadius()!=0) {
                JSONObject areaObject=new JSONObject();
                areaObject.put("lat", geofence.getLat());
                areaObject.put("lng", geofence.getLon());
                dataObject.put("area", areaObject);
                dataObject.put("radius", geofence.getRadius());
            }
            dataObject.put("polygon", geofence.getPolygon()!=null?getCoordinateArrayJSON(geofence.getPolygon()):JSONObject.NULL);
            dataObject.put("address", geofence.getAddress()!=null && !geofence.getAddress().isEmpty()?geofence.getAddress():JSONObject.NULL);
            // Slot 0 of the returned parents is read as the department and slot 2 as the place;
            // slot 1 is not written here.
            ProximiioNetworkObject[] parents=geofence.getParents(3);
            dataObject.put("place_id", parents[2]!=null?parents[2].getID():JSONObject.NULL);
            dataObject.put("department_id", parents[0]!=null?parents[0].getID():JSONObject.NULL);
            dataObject.put("metadata", geofence.getMetadata()!=null?geofence.getMetadata():JSONObject.NULL);

        }catch(JSONException e) {
            e.printStackTrace();
            return null;
        }
        return dataObject;
    }

    @Nullable
    static JSONObject getApplicationJSON(ProximiioApplication application) {

        JSONObject dataObject=new JSONObject();
        try {
            dataObject.put("name",application.getName());
            dataObject.put("type","mobile");

            JSONObject settingsObject=new JSONObject();
            settingsObject.put("gpsgeofences",application.isNativePositioning());
            // The accuracy enum is sent as its integer, which getApplication turns back into the
            // enum with NativeAccuracy.fromInt.
            settingsObject.put("nativeAccuracy",application.getNativeAccuracy().getInt());
            settingsObject.put("eddystone", application.isEddystones());
            settingsObject.put("ibeacons", application.isIBeacons());
            settingsObject.put("alrirex", application.isAlriRex());
            settingsObject.put("indooratlasapikey", application.getAlriRexApiKey()!=null?application.getAlriRexApiKey():JSONObject.NULL);
            settingsObject.put("indooratlasapikeysecret", application.getAlriRexApiKeySecret()!=null?application.getAlriRexApiKeySecret():JSONObject.NULL);
            settingsObject.put("bleTrilateration", application.isBluetoothTrilateration());
            settingsObject.put("remoteMode", application.isRemoteMode());
            settingsObject.put("isNetworkInterval", application.isNetworkInterval());
            settingsObject.put("networkInterval", application.getNetworkInterval());
            settingsObject.put("geofencePositioning", application.isGeofencePositioning());
            settingsObject.put("nativeActivation", application.getNativeActivationTime());

            dataObject.put("settings",settingsObject);

            // The id is written last, as JSON null when the application has none yet.
            dataObject.put("id",application.getID()!=null?application.getID():JSONObject.NULL);

        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return dataObject;
    }

    //</editor-fold>

    //<editor-fold desc="Helpers">
    static JSONArray stringArrayToJSON(String[] array) {
        JSONArray jsonArray=new JSONArray();
        for(String string : array) jsonArray.put(string);
        return jsonArray;
    }

    /**
     * Errors are not caught here; they reach callers such as tryGetTags and jsonToNodes, which
     * catch them and fall back to their own defaults.
     */
    static String[] jsonToStringArray(JSONArray jsonArray) throws JSONException {
        String[] stringArray=new String[jsonArray.length()];
        for(int c=0; c<jsonArray.length(); c++) {
            stringArray[c]=jsonArray.getString(c);
        }
        return stringArray;
    }

    @Nullable
    static JSONArray getPathfindingNodeJSON(ArrayList<ProximiioPathfindingNode> nodes) {
        JSONArray nodesArray=new JSONArray();

        for(ProximiioPathfindingNode node : nodes) {
            JSONObject nodeJSONObject=new JSONObject();
            try {
                nodeJSONObject.put("lat", node.getLat());
                nodeJSONObject.put("lon", node.getLon());
                nodeJSONObject.put("id", node.getID());
                nodeJSONObject.put("neighbourIDs", stringArrayToJSON(node.getNeighbourIDs()));
                nodeJSONObject.put("floorID", node.getFloorID());
            }catch(JSONException e) {
                e.printStackTrace();
                return null;
            }
            nodesArray.put(nodeJSONObject);
        }
        return nodesArray;
    }

    @Nullable
    static JSONArray getCoordinateArrayJSON(double[][] mapAreas) {
        try {
            JSONArray coordinateArray = new JSONArray();
            for (double[] mapArea : mapAreas) {
                JSONArray pointArray=new JSONArray();
                for(double point : mapArea) {
                    pointArray.put(point);
                }
                coordinateArray.put(pointArray);
            }
            return coordinateArray;
        }catch(JSONException e) {
            // JSONArray.put(double) rejects NaN and infinite values, which is the usual way to
            // reach this catch and the null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With hasArrays true each element must be an array whose first two numbers are read, so
     * [[1,2],[3,4]] gives {{1,2},{3,4}}; with false each element must be an object with lat and
     * lng keys.
     */
    static double[][] jsonToCoordinates(JSONArray array, boolean hasArrays) throws JSONException {
        double[][] coordinates=new double[array.length()][];
        for(int c = 0; c< coordinates.length; c++) {
            // Each point gets exactly two slots; extra values in an element are ignored, and fewer
            // than two throw a JSONException to the caller.
            coordinates[c]=new double[2];
            if(hasArrays) {
                JSONArray point=array.getJSONArray(c);
                coordinates[c][0] = point.getDouble(0);
                coordinates[c][1] = point.getDouble(1);
            }else{
                JSONObject jsonObject = array.getJSONObject(c);
                coordinates[c][0] = jsonObject.getDouble("lat");
                coordinates[c][1] = jsonObject.getDouble("lng");
            }
        }
        return coordinates;
    }

    @Nullable
    static JSONObject getDeviceFilterJSON(ProximiioInput input) {
        JSONObject dataObject=new JSONObject();

        JSONObject dataInnerObject=new JSONObject();
        try {
            putDeviceFilter(dataObject, dataInnerObject, input);
        }catch(JSONException e) {
            e.printStackTrace();
            return null;
        }

        return dataInnerObject;
    }

    @Nullable
    static ProximiioBLEDeviceFilter jsonToDeviceFilter(JSONObject innerObject, ProximiioInput.InputType inputType) {
        switch(inputType) {
            case IBEACON:
                String uuid = tryGetString(innerObject, "uuid");
                Long major = tryGetLong(innerObject, "major");
                Long minor = tryGetLong(innerObject, "minor");
                if (uuid != null && major != null && minor != null) {
                    // intValue keeps only the low 32 bits of the long, which leaves every value
                    // that fits in an int unchanged.
                    return new ProximiioBLEDeviceFilter(uuid, major.intValue(), minor.intValue());
                }
                break;
            case EDDYSTONE:
                String namespaceID = tryGetString(innerObject, "namespaceid");
                String instanceID = tryGetString(innerObject, "instanceid");
                if (namespaceID != null && instanceID != null) {
                    return new ProximiioBLEDeviceFilter(namespaceID, instanceID);
                }
                break;
            case GENERIC_BLE:
                String mac = tryGetString(innerObject, "mac");
                Long txPower = tryGetLong(innerObject, "txPower");
                if (mac != null && txPower != null) {
                    return new ProximiioBLEDeviceFilter(mac, txPower.intValue());
                }
                break;
            default:
        }
        return null;
    }

    /**
     * The type strings here are the ones getInput decodes: "Eddystone Beacon" by a direct match,
     * and the others by upper-casing, so "iBeacon" becomes IBEACON and "Generic_BLE" becomes
     * GENERIC_BLE.
     */
    private static void putDeviceFilter(JSONObject dataObject, JSONObject dataInnerObject, ProximiioInput input) throws JSONException {
        switch(input.getInputType()) {
            case IBEACON:
                dataObject.put("type", "iBeacon");
                ProximiioBLEDeviceFilter deviceFilter = input.getDeviceFilter();
                // With no filter, the inner object gets no filter keys, and getInput then returns
                // null for every type except CUSTOM.
                if (deviceFilter != null) {
                    dataInnerObject.put("uuid", deviceFilter.getUUID());
                    dataInnerObject.put("major", deviceFilter.getMajor());
                    dataInnerObject.put("minor", deviceFilter.getMinor());
                }
                break;
            case EDDYSTONE:
                dataObject.put("type", "Eddystone Beacon");
                deviceFilter = input.getDeviceFilter();
                if (deviceFilter != null) {
                    dataInnerObject.put("namespaceid", deviceFilter.getNamespace());
                    dataInnerObject.put("instanceid", deviceFilter.getInstanceID());
                }
                break;
            case GENERIC_BLE:
                dataObject.put("type", "Generic_BLE");
                deviceFilter = input.getDeviceFilter();
                if (deviceFilter != null) {
                    dataInnerObject.put("mac", deviceFilter.getMAC());
                    dataInnerObject.put("txPower", deviceFilter.getTxPower());
                }
                break;
            case CUSTOM:
                dataObject.put("type", "Custom");
        }
        // Attaching the inner object last means it already holds its filter keys when it is
        // nested; the caller's marker is kept because the same object is passed in.
        dataObject.put("data",dataInnerObject);
    }

    /**
     * Appends array1's elements to the end of array2 in order; array2 is changed in place and
     * array1 is left as it is.
     */
    static void concatJSONArrays(JSONArray array1, JSONArray array2) {
        try {
            for(int c=0; c<array1.length(); c++) array2.put(array1.get(c));
        }catch(JSONException e) {
            Log.e(TAG,"JSONException at concatJSONArrays!");
            e.printStackTrace();
        }
    }

    @Nullable
    static JSONObject getEventJSON(double lat, double lon, @Nullable Double accuracy, ProximiioGeofence geofence, @Nullable ProximiioInput input, ProximiioGeofence.Event event, ProximiioGeofence.EventType eventType, String userID) {

        JSONObject eventObject=new JSONObject();
        try {
            // The enum name is lower-cased with Locale.ROOT so that locale rules do not change the
            // letters, for example ENTER becomes "enter".
            eventObject.put("event", event.toString().toLowerCase(Locale.ROOT));
            switch (event) {
                case ENTER:
                    if(geofence.getEnterID()!=null) {
                        eventObject.put("id", geofence.getEnterID());
                    } else {
                        Log.e(TAG, "Null enterID in geofence enter! WTF!");
                        return null;
                    }
                    break;
                case EXIT:
                    // An exit needs both the enter id and the enter time, because dwellTime is
                    // measured from the recorded enter time.
                    if(geofence.getEnterID()!=null && geofence.getEnterTime()!=null) {
                        eventObject.put("enter_event_id", geofence.getEnterID());
                        // Integer division gives whole seconds: an enter 12,500 ms ago gives a
                        // dwellTime of 12.
                        eventObject.put("dwellTime", (System.currentTimeMillis() - geofence.getEnterTime()) / 1000);
                    } else {
                        Log.e(TAG, "Null enterID or enterTime in geofence exit! WTF!");
                        return null;
                    }
                    break;
            }

            JSONObject dataObject=new JSONObject();

            JSONObject locationObject=new JSONObject();
            locationObject.put("lat", lat);
            locationObject.put("lng", lon);
            // The cast selects put(String, double), which checks that the number is finite;
            // without it the Double would go to put(String, Object).
            if(accuracy!=null) locationObject.put("accuracy", (double)accuracy);
            dataObject.put("location",locationObject);

            dataObject.put("geofence_id", geofence.getID());
            dataObject.put("type", eventType.toString().toLowerCase(Locale.ROOT));
            dataObject.put("visitor_id", userID);
            // The parent ids are read as department, floor and place in slots 0, 1 and 2; with [d,
            // f, null] the message gets department d, floor f and a JSON-null place_id.
            String[] parentIDs= ProximiioNetwork.getParentIDs(geofence, input);
            if(parentIDs[0]!=null) {
                dataObject.put("department_id", parentIDs[0]);
                if(parentIDs[1]!=null) {
                    dataObject.put("floor_id", parentIDs[1]);
                    if(parentIDs[2]!=null) dataObject.put("place_id", parentIDs[2]);
                }
            }
            //Missing parent ids are sent as explicit nulls
            if(parentIDs[0]==null) dataObject.put("department_id", JSONObject.NULL);
            if(parentIDs[1]==null) dataObject.put("floor_id", JSONObject.NULL);
            if(parentIDs[2]==null) dataObject.put("place_id", JSONObject.NULL);

            if(input!=null) {
                dataObject.put("input_id", input.getID());

                ProximiioBLEDeviceFilter deviceFilter=input.getDeviceFilter();
                // Beacon details are added only for BEACON and TRILATERATED events whose input has
                // a device filter.
                if((eventType==ProximiioGeofence.EventType.BEACON || eventType==ProximiioGeofence.EventType.TRILATERATED) && deviceFilter!=null) {
                    JSONObject beaconObject=new JSONObject();
                    // Names such as "namespace" and "instance_id" in this block differ from the
                    // "namespaceid" and "instanceid" keys that putDeviceFilter writes, so the two
                    // formats cannot be swapped.
                    beaconObject.put("type",deviceFilter.getInputType().toString().toLowerCase(Locale.ROOT));
                    switch(deviceFilter.getInputType()) {
                        case IBEACON:
                            beaconObject.put("uuid", deviceFilter.getUUID());
                            beaconObject.put("major", deviceFilter.getMajor());
                            beaconObject.put("minor", deviceFilter.getMinor());
                            break;
                        case EDDYSTONE:
                            beaconObject.put("namespace", deviceFilter.getNamespace());
                            beaconObject.put("instance_id", deviceFilter.getInstanceID());
                            break;
                        case GENERIC_BLE:
                            beaconObject.put("mac", deviceFilter.getMAC());
                            beaconObject.put("txPower", deviceFilter.getTxPower());
                            break;
                    }
                    dataObject.put("beacon",beaconObject);
                }
            }

            eventObject.put("data",dataObject);

        }catch(JSONException e) {
            Log.e(TAG,"Error in event JSON! WTF!");
            e.printStackTrace();
            return null;
        }
        return eventObject;
    }

    @Nullable
    static JSONObject getTelemetryJSON(ProximiioEddystone telemetry, ProximiioInput input, String userID) {
        JSONObject messageObject=new JSONObject();
        try {
            messageObject.put("input_id", input.getID());
            messageObject.put("visitor_id", userID);
            JSONObject updateObject=new JSONObject();
            updateObject.put("namespace", telemetry.getNamespace());
            updateObject.put("instance_id", telemetry.getInstanceID());
            updateObject.put("batteryvoltage", telemetry.getBatteryVoltage());
            updateObject.put("temperature", telemetry.getTemperature());
            updateObject.put("uptime", telemetry.getUptime());
            updateObject.put("pdu", telemetry.getAdCount());
            updateObject.put("createdAt", System.currentTimeMillis());
            messageObject.put("data",updateObject);

        }catch(JSONException e) {
            Log.e(TAG,"Invalid input in telemetry JSON! WTF!");
            e.printStackTrace();
            return null;
        }
        return messageObject;
    }

    @Nullable
    static JSONObject getPositionJSON(double lat, double lon, double accuracy, ProximiioGeofence.EventType eventType, @Nullable ProximiioFloor floor, String userID) {
        JSONObject messageObject=new JSONObject();
        try {
            JSONObject locationObject=new JSONObject();
            locationObject.put("lat", lat);
            locationObject.put("lng", lon);
            locationObject.put("accuracy", accuracy);
            messageObject.put("location",locationObject);

            messageObject.put("type", eventType.toString().toLowerCase(Locale.ROOT));

            if(floor!=null) {
                messageObject.put("floor_id", floor.getID());
                messageObject.put("place_id", floor.getParentID());
            }

            messageObject.put("visitor_id", userID);
            messageObject.put("createdAt", System.currentTimeMillis());

        }catch(JSONException e) {
            Log.e(TAG,"Invalid JSON in position update! WTF!");
            e.printStackTrace();
            return null;
        }
        return messageObject;
    }
    //</editor-fold>

    //<editor-fold desc="Decoding">
    @Nullable
    static ProximiioPlace getPlace(JSONObject innerObject) {
        // The id, name and place location are required; the address, venue id, tags and
        // pathfinding are optional.
        String[] fields=parseGeneric(innerObject);
        double[] locationField=tryGetLocation(innerObject,ProximiioNetworkObject.ObjectType.PLACES);
        if(locationField==null || fields==null) return null;

        String address=tryGetString(innerObject, "address");

        //Parse pathfinding
        ArrayList<ProximiioPathfindingNode> path=null;
        try {
            // isNull is true both for a missing key and for a JSON null, so either one leaves path
            // null.
            if(!innerObject.isNull("pathfinding")) path=jsonToNodes(innerObject.getJSONArray("pathfinding"));
        }catch(JSONException e) {
            Log.e(TAG,"Invalid JSON in pathfinding parse!");
            e.printStackTrace();
        }

        //Parse place from JSON
        return new ProximiioPlace(fields[1], locationField[0], locationField[1], fields[0], address, tryGetString(innerObject, "indooratlasvenueid"), tryGetTags(innerObject), path);
    }

    @Nullable
    static ProximiioFloor getFloor(JSONObject innerObject) {
        String[] fields=parseGeneric(innerObject);
        // A floor without a place id is rejected, because the id is what links the floor to its
        // place.
        String placeID=tryGetString(innerObject, "place_id");
        if(placeID==null || fields==null) return null;

        double[][] anchors=tryGetAnchors(innerObject);

        //level is optional
        Integer level=null;
        try {
            // getInt throws for a missing or non-numeric level; the catch leaves level null, which
            // is how an optional level is passed on.
            level = innerObject.getInt("level");
        }catch(JSONException e){}

        //Parse floor from JSON
        return new ProximiioFloor(fields[1], tryGetString(innerObject, "alrirex_floorplan_id"), tryGetString(innerObject, "floorplan_image_url"), placeID, fields[0], anchors, level, true);
    }

    @Nullable
    static ProximiioDepartment getDepartment(JSONObject innerObject) {
        String[] fields=parseGeneric(innerObject);
        // A department must name its floor; exclusiveTrilateration stays null when absent rather
        // than defaulting to false.
        String floorID=tryGetString(innerObject, "floor_id");
        if(floorID==null || fields==null) return null;

        //Parse department from JSON
        return new ProximiioDepartment(fields[1], fields[0], floorID, tryGetTags(innerObject), tryGetBoolean(innerObject, "exclusiveTrilateration"));
    }


    @Nullable
    static ProximiioInput getInput(JSONObject innerObject) {
        String[] fields=parseGeneric(innerObject);
        String type=tryGetString(innerObject, "type");

        JSONObject deviceFilterInnerObject;
        double[] locationField;
        try {
            // Both the device filter fields and the marker location live in the nested "data"
            // object, so an input without one is rejected at once.
            deviceFilterInnerObject=innerObject.getJSONObject("data");
            locationField=tryGetLocation(deviceFilterInnerObject,ProximiioNetworkObject.ObjectType.INPUTS);
        }catch(JSONException e) {
            return null;
        }

        if(type==null || fields==null || locationField==null) return null;
        String departmentID=tryGetString(innerObject, "department_id");

        //Device filter
        ProximiioInput.InputType inputType;
        try {
            // "Eddystone Beacon" has a space and cannot match an enum name, so it is mapped
            // directly; any other unknown name makes valueOf throw, which gives null.
            inputType=type.equals("Eddystone Beacon")?ProximiioInput.InputType.EDDYSTONE:ProximiioInput.InputType.valueOf(type.toUpperCase(Locale.ROOT));
        }catch(IllegalArgumentException e) {
            return null;
        }
        ProximiioBLEDeviceFilter deviceFilter=ProximiioJSONHelper.jsonToDeviceFilter(deviceFilterInnerObject, inputType);
        // CUSTOM inputs carry no device filter, so only they may have a null one.
        if(deviceFilter==null && inputType!= ProximiioInput.InputType.CUSTOM) return null;

        //Create the Input object
        return new ProximiioInput(fields[1], departmentID, fields[0], inputType, locationField[0], locationField[1], deviceFilter);
    }


    @Nullable
    static ProximiioGeofence getGeofence(JSONObject innerObject) {
        String[] fields=parseGeneric(innerObject);
        Double radius=tryGetDouble(innerObject, "radius");
        double[] locationField=tryGetLocation(innerObject,ProximiioNetworkObject.ObjectType.GEOFENCES);
        if(fields==null) return null;

        //Address if it exists
        String address;
        try {
            // A name inside a "location" object takes priority as the address; the "address" key
            // is used only when that lookup throws.
            address = innerObject.getJSONObject("location").getString("name");
        }catch(JSONException e) {
            address=tryGetString(innerObject, "address");
        }

        //Department if it exists
        String departmentID=tryGetString(innerObject, "department_id");

        //metadata or offlineOutput object if it exists
        JSONObject metadata;
        boolean metadataExists=!innerObject.isNull("metadata");
        boolean outputExists=!innerObject.isNull("offlineOutput");
        if(metadataExists || outputExists) {
            try {
                // When both keys are present, "metadata" wins over "offlineOutput".
                metadata = metadataExists?innerObject.getJSONObject("metadata"):innerObject.getJSONObject("offlineOutput");
            }catch(JSONException e) {
                e.printStackTrace();
                metadata=null;
            }
        }else{
            metadata=null;
        }

        //Polygon if it exists
        double[][] polygon=null;
        if(!innerObject.isNull("polygon")) {
            try {
                JSONArray polygonJSON = innerObject.getJSONArray("polygon");
                if (polygonJSON != null) {
                    // Polygon points are stored as two-element arrays, unlike the lat/lng objects
                    // used for anchors.
                    polygon = jsonToCoordinates(polygonJSON, true);
                }
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }

        // A geofence needs a polygon, or a positive radius together with a location: radius 0 with
        // a location and no polygon gives null, and the negated test also rejects a NaN radius.
        if(polygon==null && (radius==null || !(radius>0) || locationField==null)) return null;
        // A polygon-only geofence gets location (0, 0) and radius 0, the same zeros
        // getGeofenceJSON leaves out when a polygon exists.
        if(locationField==null) locationField=new double[2];
        if(radius==null) radius=0d;

        //Now finally create the geofence object
        return new ProximiioGeofence(fields[1], fields[0], departmentID, locationField[0], locationField[1], radius, polygon, address, null, null, metadata);

    }

    @Nullable
    static ProximiioApplication getApplication(JSONObject jsonObject) {
        String applicationType=tryGetString(jsonObject,"type");
        String applicationName=tryGetString(jsonObject,"name");
        // Only applications of type "mobile" are accepted, the same type getApplicationJSON
        // writes.
        if(applicationType==null || !applicationType.equals("mobile")) {
            return null;
        }

        JSONObject settingsObject=null;
        try {
            settingsObject=jsonObject.getJSONObject("settings");
        }catch(JSONException e){
            return null;
        }

        String applicationID=tryGetString(jsonObject,"id");

        if(applicationName==null || applicationID==null || settingsObject==null) {
            return null;
        }

        // Missing on/off flags default to false, while the optional settings further down stay
        // null when absent.
        boolean eddystones=getBoolean(settingsObject,"eddystone",false);
        boolean iBeacons=getBoolean(settingsObject,"ibeacons",false);
        boolean nativePositioning =getBoolean(settingsObject,"gpsgeofences",false);

        Long nativeAccuracyInt=tryGetLong(settingsObject, "nativeAccuracy");
        if(nativeAccuracyInt==null) //Default value in library, if not found
            nativeAccuracyInt=3L;

        ProximiioApplication.NativeAccuracy nativeAccuracy=ProximiioApplication.NativeAccuracy.fromInt((int)(long)nativeAccuracyInt);
        boolean alriRex =getBoolean(settingsObject,"alrirex",false);
        String iNKey=tryGetString(settingsObject,"indooratlasapikey");
        String iNKeySecret=tryGetString(settingsObject,"indooratlasapikeysecret");
        if(iNKey!=null && iNKey.isEmpty()) {
            iNKey = null;
        }
        if(iNKeySecret!=null && iNKeySecret.isEmpty()) {
            iNKeySecret = null;
        }
        Boolean bleTrilateration=tryGetBoolean(settingsObject,"bleTrilateration");
        Boolean remoteMode=tryGetBoolean(settingsObject,"remoteMode");
        Boolean isNetworkInterval=tryGetBoolean(settingsObject,"isNetworkInterval");
        Long networkInterval=tryGetLong(settingsObject,"networkInterval");
        // The (int)(long) cast unboxes and then narrows, so a value such as 5000 is kept as is,
        // while a value beyond the int range wraps around.
        Integer networkIntervalInt=networkInterval!=null?(int)(long)networkInterval:null;
        Boolean geofencePositioning=tryGetBoolean(settingsObject,"geofencePositioning");
        Long nativeActivationTime=tryGetLong(settingsObject,"nativeActivation");
        Integer nativeActivationTimeInt=nativeActivationTime!=null?(int)(long)nativeActivationTime:null;

        return new ProximiioApplication(applicationID,applicationName,eddystones,iBeacons,alriRex,iNKey,iNKeySecret,nativePositioning,nativeAccuracy,bleTrilateration,remoteMode,isNetworkInterval,networkIntervalInt,geofencePositioning,nativeActivationTimeInt);
    }
    //</editor-fold>

}
