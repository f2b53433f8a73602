/*
 * Finds a walking route between two coordinates over a graph of nodes using A* search. The
 * constructor links the nodes by their neighbour IDs. getPath snaps each coordinate to its nearest
 * edge, splices a temporary node into that edge, searches from the start to the end, and rebuilds
 * the route from parent links. Search scores and parents are stored on the shared node objects, so
 * each call removes the temporary links and resets those fields before it returns.
 */
package io.prinedex.proximiiolibrary;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;

class ProximiioPathfinding {
    private ArrayList<ProximiioPathfindingNode> nodes;

    ProximiioPathfinding(ArrayList<ProximiioPathfindingNode> nodes) {
        ProximiioPathfindingNode.resolveNeighbours(nodes);
        this.nodes = nodes;
    }

    @Nullable
    ProximiioPathfindingResult getPath(double startLat, double startLon, double endLat, double endLon, @Nullable String startFloorID, @Nullable String endFloorID) {
        if(nodes.isEmpty()) {
            return null;
        }

        ProximiioPathfindingNode[] start = getClosestNodes(startLat, startLon, startFloorID);
        ProximiioPathfindingNode[] end = getClosestNodes(endLat, endLon, endFloorID);

        if(start == null || end == null) {
            return null;
        } else {
            // When both points snap to the same directed edge, the route is just the two raw
            // coordinates, with no graph nodes between them.
            if(start[0] == end[0] && start[1] == end[1]) {
                ArrayList<ProximiioPathfindingNode> result = new ArrayList<>();
                result.add(new ProximiioPathfindingNode(startLat, startLon, null, null, start[0].getFloorID()));
                result.add(new ProximiioPathfindingNode(endLat, endLon, null, null, end[1].getFloorID()));

                return new ProximiioPathfindingResult(result);
            }
        }

        // Each projection gives the lat/lon of the nearest point on the snapped edge, so the route
        // leaves and joins the graph mid-edge rather than at a vertex.
        double[] endProximiioPoint = ProximiioMath.closestPointOnLine(endLat, endLon, end[0].getLat(), end[0].getLon(), end[1].getLat(), end[1].getLon());
        double[] startProximiioPoint = ProximiioMath.closestPointOnLine(startLat, startLon, start[0].getLat(), start[0].getLon(), start[1].getLat(), start[1].getLon());

        ProximiioPathfindingNode startNode = new ProximiioPathfindingNode(startProximiioPoint[0], startProximiioPoint[1], null, null, start[0].getFloorID());
        ProximiioPathfindingNode endNode = new ProximiioPathfindingNode(endProximiioPoint[0], endProximiioPoint[1], null, null, end[0].getFloorID());

        setTemporaryRelations(startNode, start[0], start[1]);
        setTemporaryRelations(endNode, end[0], end[1]);

        // The start node has no parent, which stops the parent walk in getReverseParents.
        setNodeValues(startNode, null, 0, endNode);

        HashSet<ProximiioPathfindingNode> checkedNodes = new HashSet<>();
        ArrayList<ProximiioPathfindingNode> toCheck = new ArrayList<>();

        toCheck.add(startNode);

        ProximiioPathfindingResult result = null;

        // toCheck is the open list, ordered by f when nodes are inserted, so remove(0) takes the
        // lowest f; checkedNodes holds the nodes already expanded.
        while (!toCheck.isEmpty()) {
            ProximiioPathfindingNode current = toCheck.remove(0);

            if(current == endNode) {
                ArrayList<ProximiioPathfindingNode> shortestPath = getReverseParents(endNode);
                // The route becomes: raw start, projected start, graph nodes, projected end, raw
                // end. ProximiioPathfindingResult.isFinished reads the last two entries.
                shortestPath.add(0, new ProximiioPathfindingNode(startLat, startLon, null, null, startNode.getFloorID()));
                shortestPath.add(new ProximiioPathfindingNode(endLat, endLon, null, null, endNode.getFloorID()));

                result = new ProximiioPathfindingResult(shortestPath);
                break;
            } else {
                checkedNodes.add(current);

                for (ProximiioPathfindingNode neighbour : current.getNeighbours()) {
                    if(checkedNodes.contains(neighbour)) {
                        continue;
                    }

                    // g is the metres travelled from the start through current; for example, a g
                    // of 10 plus a 5 m edge gives 15.
                    float g = current.getG() + current.getDistance(neighbour);

                    if(!toCheck.contains(neighbour)) {
                        setNodeValues(neighbour, current, g, endNode);

                        boolean added = false;
                        // A neighbour goes in before the first entry with a larger f. With
                        // existing entries of f 30 and 40, a neighbour of f 35 lands between them,
                        // and a tie goes after the existing entry.
                        for(int i = 0; i < toCheck.size(); i++) {
                            ProximiioPathfindingNode node = toCheck.get(i);

                            if(neighbour.getF() < node.getF()) {
                                toCheck.add(i, neighbour);
                                added = true;
                                break;
                            }
                        }

                        if(!added) {
                            toCheck.add(neighbour);
                        }
                    } else if(g < neighbour.getG()) {
                        setNodeValues(neighbour, current, g, endNode);
                    }
                }
            }
        }

        undoTemporaryRelations(startNode, start[0], start[1]);
        undoTemporaryRelations(endNode, end[0], end[1]);

        ProximiioPathfindingNode.reset(nodes);

        return result;
    }

    /**
     * f is g plus the straight-line metres to the end node; for example, g 15 with 20 m left gives
     * an f of 35.
     */
    private void setNodeValues(ProximiioPathfindingNode node, ProximiioPathfindingNode parent, float g, ProximiioPathfindingNode endNode) {
        node.setParent(parent);
        node.setG(g);
        node.setF(g + node.getDistance(endNode));
    }


    /**
     * Prepends each node while following parent links, so the list runs from the start node to the
     * given node.
     */
    private ArrayList<ProximiioPathfindingNode> getReverseParents(ProximiioPathfindingNode node) {
        ArrayList<ProximiioPathfindingNode> list = new ArrayList<>();

        while(node != null) {
            list.add(0, node);
            node = node.getParent();
        }

        return list;
    }

    /**
     * Each existing direction between node1 and node2 is rerouted through node. For example,
     * node1→node2 becomes node1→node plus node→node2, and a one-way edge stays one-way.
     */
    private void setTemporaryRelations(ProximiioPathfindingNode node, ProximiioPathfindingNode node1, ProximiioPathfindingNode node2) {
        if(node1.containsNeighbour(node2)) {
            node1.addNeighbour(node);
            node1.removeNeighbour(node2);
            node.addNeighbour(node2);
        }

        if(node2.containsNeighbour(node1)) {
            node2.addNeighbour(node);
            node2.removeNeighbour(node1);
            node.addNeighbour(node1);
        }
    }

    /**
     * Uses node's outgoing links to tell which directions were split, so it needs the same node1
     * and node2 that setTemporaryRelations was given.
     */
    private void undoTemporaryRelations(ProximiioPathfindingNode node, ProximiioPathfindingNode node1, ProximiioPathfindingNode node2) {
        if(node.containsNeighbour(node2)) {
            node1.addNeighbour(node2);
            node.removeNeighbour(node2);
            node1.removeNeighbour(node);
        }

        if(node.containsNeighbour(node1)) {
            node2.addNeighbour(node1);
            node.removeNeighbour(node1);
            node2.removeNeighbour(node);
        }
    }

    /**
     * Scans every directed edge whose two ends are on floorID, or every edge when floorID is null.
     * It returns {from, to} for the segment nearest the point, or null when no edge qualifies; on
     * a tie the first edge found is kept.
     */
    @Nullable
    private ProximiioPathfindingNode[] getClosestNodes(double lat, double lng, @Nullable String floorID) {
        double closestDistance = Double.POSITIVE_INFINITY;
        ProximiioPathfindingNode node = null;
        ProximiioPathfindingNode neighbour = null;

        for(ProximiioPathfindingNode n1 : nodes) {
            if(floorID != null && !n1.getFloorID().equals(floorID)) {
                continue;
            }

            for(ProximiioPathfindingNode n2 : n1.getNeighbours()) {
                if(floorID != null && !n2.getFloorID().equals(floorID)) {
                    continue;
                }

                double distance = ProximiioMath.distanceToLine(lat, lng, n1.getLat(), n1.getLon(), n2.getLat(), n2.getLon());

                if(distance < closestDistance) {
                    neighbour = n2;
                    node = n1;
                    closestDistance = distance;
                }
            }
        }

        if(node == null || neighbour == null) {
            return null;
        } else {
            return new ProximiioPathfindingNode[]{node, neighbour};
        }
    }

}
