/*
 * Describes a place with coordinates, an address, tags and an optional graph of route nodes.
 * getPath builds a ProximiioPathfinding from the nodes on first use and reuses it afterwards.
 * init, run by both the constructor and update, replaces every field and drops that engine, so the
 * next route search links the new nodes again.
 */
package io.prinedex.proximiiolibrary;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;

public class ProximiioPlace extends ProximiioNetworkObject {
    private double lat, lon;
    @Nullable
    private String address;
    @Nullable
    private String alriRexVenueID;
    private String tags[];

    @Nullable
    private ArrayList<ProximiioPathfindingNode> nodes;

    @Nullable
    private ProximiioPathfinding pathfinding;

    @Nullable
    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String[] getTags() {
        return Arrays.copyOf(tags, tags.length);
    }

    @Nullable
    public ProximiioPathfindingResult getPath(double startLat, double startLon, double endLat, double endLon, @Nullable String startFloorID, @Nullable String endFloorID) {
        if(nodes == null) {
            return null;
        } else {
            if(pathfinding == null) {
                pathfinding = new ProximiioPathfinding(nodes);
            }

            return pathfinding.getPath(startLat, startLon, endLat, endLon, startFloorID, endFloorID);
        }
    }

    @Nullable
    public String getAlriRexVenueID() {
        return alriRexVenueID;
    }

    @Nullable
    public ArrayList<ProximiioPathfindingNode> getPathfindingNodes() {
        if(nodes != null) {
            return new ArrayList<>(nodes);
        }
        return null;
    }

    /**
     * Through init, the address also becomes the description.
     */
    ProximiioPlace(String name, double lat, double lon, String id, @Nullable String address, @Nullable String alriRexVenueID, String[] tags, @Nullable ArrayList<ProximiioPathfindingNode> nodes) {
        super(id, null, ObjectType.PLACES, name);
        init(lat, lon, address, alriRexVenueID, nodes, tags);
    }

    @Override
    boolean update(ProximiioNetworkObject proximiioObject) {
        if(proximiioObject instanceof ProximiioPlace) {
            ProximiioPlace place = (ProximiioPlace) proximiioObject;
            init(place.lat, place.lon, place.address, place.alriRexVenueID, place.nodes, place.tags);
        }

        return super.update(proximiioObject);
    }

    private void init(double lat, double lng, @Nullable String address, @Nullable String alriRexVenueID, @Nullable ArrayList<ProximiioPathfindingNode> nodes, String[] tags) {
        this.lat = lat;
        this.lon = lng;
        this.address = address;
        this.alriRexVenueID = alriRexVenueID;
        this.tags = tags;
        this.nodes = nodes;
        pathfinding = null;

        setDescription(address);
    }
}
