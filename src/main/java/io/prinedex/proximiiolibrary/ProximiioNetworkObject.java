/*
 * Base for places, floors, departments, inputs and geofences, linked into a tree through parentID,
 * parent and children. getJSON and fromJSON pick the ProximiioJSONHelper method that matches the
 * ObjectType. update copies the name and parent ID from a fresh copy and detaches the object from
 * its old parent when the parent ID changes. getParents and getAllChildren walk the tree up and
 * down.
 */
package io.prinedex.proximiiolibrary;

import android.support.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProximiioNetworkObject {
	public enum ObjectType {
		PLACES,
		FLOORS,
		DEPARTMENTS,
		INPUTS,
		GEOFENCES
	}

	public static final int MAX_PARENTS = 3;

	private ObjectType type;
	private String id;
	private String name;
	@Nullable
	private String parentID;
	private String description;
	private String extraDescription;
	private ArrayList<ProximiioNetworkObject> children;
	private ProximiioNetworkObject parent;

	ProximiioNetworkObject(String id, @Nullable String parentID, ObjectType type, String name) {
		this.id = id;
		this.name = name;
		this.parentID = parentID;
		this.type = type;

		children = new ArrayList<>();
	}

	void setExtraDescription(String extraDescription) {
		this.extraDescription = extraDescription;
	}

	void setDescription(@Nullable String description) {
		this.description = description;
	}

	/**
	 * Joins the two parts with ", ": "A" and "B" give "A, B". The result is null when both are
	 * null or both are empty.
	 */
	@Nullable
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		if (description != null) {
			sb.append(description);
		}
		if (extraDescription != null) {
			if (description != null) {
				sb.append(", ");
			}
			sb.append(extraDescription);
		}

		return sb.length() != 0 ? sb.toString() : null;
	}

	@Nullable
	public String getJSON() {
		JSONObject json = null;
		switch (type) {
			case PLACES:
				json = ProximiioJSONHelper.getPlaceJSON((ProximiioPlace)this);
				break;
			case FLOORS:
				json = ProximiioJSONHelper.getFloorJSON((ProximiioFloor)this);
				break;
			case DEPARTMENTS:
				json = ProximiioJSONHelper.getDepartmentJSON((ProximiioDepartment)this);
				break;
			case INPUTS:
				json = ProximiioJSONHelper.getInputJSON((ProximiioInput)this);
				break;
			case GEOFENCES:
				json = ProximiioJSONHelper.getGeofenceJSON((ProximiioGeofence) this);
				break;
		}

		return json != null ? json.toString() : null;
	}

	@Nullable
	public static ProximiioNetworkObject fromJSON(String json, ObjectType type) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException | NullPointerException e) {
			return null;
		}

		switch (type) {
			case PLACES:
				return ProximiioJSONHelper.getPlace(jsonObject);
			case FLOORS:
				return ProximiioJSONHelper.getFloor(jsonObject);
			case DEPARTMENTS:
				return ProximiioJSONHelper.getDepartment(jsonObject);
			case INPUTS:
				return ProximiioJSONHelper.getInput(jsonObject);
			case GEOFENCES:
				return ProximiioJSONHelper.getGeofence(jsonObject);
		}

		return null;
	}

	public ObjectType getType() {
		return type;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Nullable
	public String getParentID() {
		return parentID;
	}

	void setParent(@Nullable ProximiioNetworkObject parent) {
		this.parent = parent;
	}

	@Nullable
	public ProximiioNetworkObject getParent() {
		return parent;
	}

	void addChild(ProximiioNetworkObject networkObject) {
		children.add(networkObject);
	}

	void removeChild(ProximiioNetworkObject networkObject) {
		children.remove(networkObject);
	}

	public ArrayList<ProximiioNetworkObject> getChildren() {
		return children;
	}

	/**
	 * Returns true when the old parent ID was null or differs, meaning the caller must link a new
	 * parent. For example, "a" to "b" detaches the object and returns true, while "a" to "a" keeps
	 * the links and returns false.
	 */
	boolean update(ProximiioNetworkObject networkObject) {
		boolean parentIDadded = false;
		if (parentID == null || !parentID.equals(networkObject.parentID)) {
			parentIDadded = true;
			if (parent != null) {
				parent.removeChild(this);
				parent = null;
			}
			extraDescription = null;
		}
		parentID = networkObject.parentID;
		name = networkObject.name;

		return parentIDadded;
	}

	/**
	 * The array always has length max, with unused slots left null: one parent and max 3 give
	 * [parent, null, null]. max must be at least 1 when there is a parent.
	 */
	public ProximiioNetworkObject[] getParents(int max) {
		return getParents(max, 0, new ProximiioNetworkObject[max], this);
	}

	private static ProximiioNetworkObject[] getParents(int max, int index, ProximiioNetworkObject[] parents, ProximiioNetworkObject networkObject) {
		ProximiioNetworkObject parent = networkObject.getParent();
		if (parent != null) {
			parents[index] = parent;
			index++;
			if (index < max) {
				getParents(max, index, parents, parent);
			}
		}

		return parents;
	}

	public ArrayList<ProximiioNetworkObject> getAllChildren() {
		return getAllChildren(new ArrayList<ProximiioNetworkObject>(), this);
	}

	/**
	 * Depth-first, each child before its own children: A with children B (child C) and D gives [B,
	 * C, D].
	 */
	private static ArrayList<ProximiioNetworkObject> getAllChildren(ArrayList<ProximiioNetworkObject> networkObjects, ProximiioNetworkObject networkObject) {
		for (ProximiioNetworkObject child : networkObject.getChildren()) {
			networkObjects.add(child);
			getAllChildren(networkObjects, child);
		}

		return networkObjects;
	}

	@Override
	public String toString() {
		// name must not be null, or the StringBuilder constructor throws NullPointerException.
		StringBuilder sb = new StringBuilder(name);
		if (description != null) {
			sb.append(", ");
			sb.append(description);
		}
		if (extraDescription != null) {
			sb.append(", ");
			sb.append(extraDescription);
		}

		return sb.toString();
	}
}
