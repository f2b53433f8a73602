/*
 * Graph vertex for route search, holding a position, a floor, an ID and the IDs of linked nodes,
 * plus the scores and parent that ProximiioPathfinding writes during a search. resolveNeighbours
 * turns the ID lists into object links. getDistance supplies cached metre distances for edge costs
 * and the heuristic, and reset clears the search fields afterwards.
 */
package io.prinedex.proximiiolibrary;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ProximiioPathfindingNode {
    private ProximiioPathfindingNode parent;
    private ArrayList<ProximiioPathfindingNode> neighbours = new ArrayList<>();
    /**
     * Metre distances to other nodes, filled lazily by getDistance.
     */
    private HashMap<ProximiioPathfindingNode, Float> distances = new HashMap<>();
    private double lat, lon;
    private String id;
    private String[] neighbourIDs;
    private float gScore, fScore;
    private String floorID;

    void addNeighbour(ProximiioPathfindingNode n) {
        neighbours.add(n);
    }

    void removeNeighbour(ProximiioPathfindingNode n) {
        neighbours.remove(n);
    }

    boolean containsNeighbour(ProximiioPathfindingNode n) {
        return neighbours.contains(n);
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    float getG() {
        return gScore;
    }

    float getF() {
        return fScore;
    }

    ProximiioPathfindingNode getParent() {
        return parent;
    }

    public String getID() {
        return id;
    }

    void setG(float g) {
        gScore = g;
    }

    void setF(float f) {
        fScore = f;
    }

    void setParent(ProximiioPathfindingNode n) {
        parent = n;
    }

    /**
     * Returns a copy, so the search can loop over it while temporary links are added and removed.
     */
    public ArrayList<ProximiioPathfindingNode> getNeighbours() {
        return new ArrayList<>(neighbours);
    }

    public String[] getNeighbourIDs() {
        return Arrays.copyOf(neighbourIDs, neighbourIDs.length);
    }

    public String getFloorID() {
        return floorID;
    }

    public ProximiioPathfindingNode(double lat, double lon, String id, String[] neighbourIDs, String floorID) {
        this.lat = lat;
        this.lon = lon;
        this.id = id;
        this.neighbourIDs = neighbourIDs;
        this.floorID = floorID;
    }

    /**
     * Checks this node's cache first, then the other node's cache for the reverse pair, and only
     * then computes metres with Location.distanceBetween. The value is cached on this node in
     * every case.
     */
    public float getDistance(ProximiioPathfindingNode other) {
        if(other == this) return 0;

        Float distance = distances.get(other);
        if(distance == null) {
            // reuse a distance the other node may already have cached
            distance = other.distances.get(this);
            if(distance == null) {
                float[] result = new float[1];
                Location.distanceBetween(lat, lon, other.lat, other.lon, result);

                distance = result[0];
            }

            distances.put(other, distance);
        }

        return distance;
    }

    /**
     * Links are one-way: node i gets node j only if j's id appears in i's neighbourIDs, so a
     * two-way edge needs both nodes to list each other. Every node passed in needs non-null
     * neighbourIDs, and an ID shared by several nodes links to all of them.
     */
    static void resolveNeighbours(ArrayList<ProximiioPathfindingNode> nodes) {
        for(ProximiioPathfindingNode node : nodes) {
            node.neighbours.clear();
        }

        for(int i = 0; i < nodes.size(); i++) {
            ProximiioPathfindingNode node = nodes.get(i);

            for(int j = 0; j < nodes.size(); j++) {
                if(i == j) continue;

                ProximiioPathfindingNode potential_neighbour = nodes.get(j);
                for(String neighbourID : node.neighbourIDs) {
                    if(neighbourID.equals(potential_neighbour.id)) {
                        node.neighbours.add(potential_neighbour);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears the search fields so that scores from one route search do not carry into the next.
     */
    static void reset(ArrayList<ProximiioPathfindingNode> nodes) {
        for(ProximiioPathfindingNode node : nodes) {
            node.gScore = 0;
            node.fScore = 0;
            node.parent = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof ProximiioPathfindingNode) {
            ProximiioPathfindingNode node = (ProximiioPathfindingNode)obj;
            return (node.getID() == null ? id == null : node.getID().equals(id)) &&
            node.getLat() == lat &&
            node.getLon() == lon &&
            node.getFloorID().equals(floorID) &&
            Arrays.deepEquals(node.getNeighbourIDs(), neighbourIDs);
        }

        return false;
    }
}
