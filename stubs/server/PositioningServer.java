/*
 * Stand-in for the positioning cloud API at api.prinedex.fi that io.prinedex.proximiiolibrary talks to.
 * In memory: accounts (core_auth/registration, core_auth/login, Bearer tokens), one organisation per
 * account with its applications, places, floors, departments, inputs and geofences (GET list or one,
 * POST, PUT, DELETE under core/), the package of everything near a point (core/package), visitors,
 * events, positions and telemetries (single and batch posts; readable with GET, ?visitor_id= filters),
 * and the organisation's change feed (bus/<organisation>/events?auth=<bus token>&since=<timestamp>)
 * that reports every create, update and delete of the six object kinds.
 * Errors: 401 on current_user and login with bad credentials, 403 on core/ with an unknown token,
 * registration 400 with code 1011 (invalid e-mail) or 1012 (e-mail already registered).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositioningServer implements HttpHandler {

    public static final String HOST = "api.prinedex.fi";

    private static final List<String> OBJECTS = Arrays.asList("applications", "places", "floors", "departments", "inputs", "geofences");
    private static final List<String> LOGS = Arrays.asList("events", "positions", "telemetries");
    private static final double EARTH_RADIUS = 6371000;

    private static final PositioningServer INSTANCE = new PositioningServer();

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, Organization> organizations = new HashMap<String, Organization>();
    private long lastTimestamp;

    private static class Account {
        String id = UUID.randomUUID().toString();
        String email, password, firstName, lastName, company, country, background;
        Organization organization;
    }

    private static class Organization {
        String id = UUID.randomUUID().toString();
        String name;
        String busToken = UUID.randomUUID().toString();
        final Map<String, Map<String, JSONObject>> objects = new HashMap<String, Map<String, JSONObject>>();
        final Map<String, List<JSONObject>> logs = new HashMap<String, List<JSONObject>>();
        final List<JSONObject> changes = new ArrayList<JSONObject>();

        Organization() {
            for (String kind : OBJECTS) objects.put(kind, new LinkedHashMap<String, JSONObject>());
            objects.put("visitors", new LinkedHashMap<String, JSONObject>());
            for (String kind : LOGS) logs.put(kind, new ArrayList<JSONObject>());
        }
    }

    private static class Reply extends Exception {
        final int code;
        final String body;

        Reply(int code, String body) {
            super(body);
            this.code = code;
            this.body = body;
        }
    }

    /** Registers the handler for api.prinedex.fi with {@link Server}. */
    public static void start() {
        Server.route(HOST, INSTANCE);
    }

    /** Forgets all accounts and data. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.accounts.clear();
            INSTANCE.tokens.clear();
            INSTANCE.organizations.clear();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            Object result;
            synchronized (this) {
                if (path.startsWith("/core_auth/")) result = auth(ex, path.substring("/core_auth/".length()));
                else if (path.startsWith("/core/")) result = core(ex, path.substring("/core/".length()));
                else if (path.startsWith("/bus/")) result = bus(ex, path.substring("/bus/".length()));
                else throw new Reply(404, error(404, "not found"));
            }
            Server.reply(ex, 200, "application/json", result.toString());
        } catch (Reply r) {
            Server.reply(ex, r.code, "application/json", r.body);
        } catch (JSONException e) {
            Server.reply(ex, 400, "application/json", error(400, "invalid JSON: " + e.getMessage()));
        }
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}";
    }

    // core_auth/login, core_auth/registration (url-encoded forms)
    private Object auth(HttpExchange ex, String path) throws IOException, Reply, JSONException {
        if (!"POST".equals(ex.getRequestMethod())) throw new Reply(405, error(405, "POST only"));
        Map<String, String> form = Server.params(ex);
        String email = form.containsKey("email") ? form.get("email").trim().toLowerCase() : "";
        if (path.equals("login")) {
            Account account = accounts.get(email);
            if (account == null || !account.password.equals(form.get("password")))
                throw new Reply(401, error(401, "invalid e-mail or password"));
            String token = UUID.randomUUID().toString();
            tokens.put(token, account);
            return user(account).put("token", token);
        } else if (path.equals("registration")) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Reply(400, error(1011, "invalid e-mail"));
            if (accounts.containsKey(email)) throw new Reply(400, error(1012, "e-mail already registered"));
            String password = form.get("password");
            if (password == null || password.isEmpty()) throw new Reply(400, error(1010, "password missing"));
            Account account = new Account();
            account.email = email;
            account.password = password;
            account.firstName = form.get("first_name");
            account.lastName = form.get("last_name");
            account.company = form.get("company");
            account.country = form.get("country");
            account.background = form.get("background");
            account.organization = new Organization();
            account.organization.name = account.company != null && !account.company.isEmpty() ? account.company : email;
            organizations.put(account.organization.id, account.organization);
            accounts.put(email, account);
            return user(account);
        }
        throw new Reply(404, error(404, "not found"));
    }

    private static JSONObject user(Account account) throws JSONException {
        Organization o = account.organization;
        return new JSONObject().put("id", account.id).put("email", account.email)
                .put("first_name", account.firstName).put("last_name", account.lastName)
                .put("organization", new JSONObject().put("id", o.id).put("name", o.name)
                        .put("proximiioBusToken", o.busToken)
                        .put("proximiioBusRef", "https://" + HOST + "/bus/" + o.id));
    }

    private Account account(HttpExchange ex, int failure) throws Reply {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Account account = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7).trim()) : null;
        if (account == null) throw new Reply(failure, error(failure, "not authorized"));
        return account;
    }

    // core/...
    private Object core(HttpExchange ex, String path) throws IOException, Reply, JSONException {
        String method = ex.getRequestMethod();
        if (path.equals("current_user")) return user(account(ex, 401));
        Organization org = account(ex, 403).organization;
        Map<String, String> query = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) query.put(kv.substring(0, i), java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;

        String[] parts = path.split("/");
        String kind = parts[0];
        String id = parts.length > 1 ? parts[1] : null;

        if (kind.equals("package") && "GET".equals(method)) return pack(org, query, limit);

        if (LOGS.contains(kind)) {
            List<JSONObject> log = org.logs.get(kind);
            if ("GET".equals(method) && id == null) {
                JSONArray list = new JSONArray();
                for (JSONObject entry : log)
                    if (!query.containsKey("visitor_id") || query.get("visitor_id").equals(entry.optString("visitor_id")))
                        if (list.length() < limit) list.put(entry);
                return list;
            } else if ("POST".equals(method) && "batch".equals(id)) {
                JSONArray batch = new JSONArray(body(ex));
                for (int i = 0; i < batch.length(); i++) log.add(batch.getJSONObject(i));
                return new JSONObject().put("count", batch.length());
            } else if ("POST".equals(method) && id == null) {
                JSONObject entry = new JSONObject(body(ex));
                log.add(entry);
                return entry;
            } else if ("DELETE".equals(method) && id != null) {
                int removed = 0;
                for (Iterator<JSONObject> i = log.iterator(); i.hasNext(); ) {
                    if (id.equals(i.next().optString("visitor_id"))) {
                        i.remove();
                        removed++;
                    }
                }
                return new JSONObject().put("deleted", removed);
            }
            throw new Reply(405, error(405, method + " not allowed"));
        }

        if (kind.equals("visitors")) {
            Map<String, JSONObject> visitors = org.objects.get("visitors");
            if ("POST".equals(method)) {
                JSONObject visitor = new JSONObject(body(ex));
                if (visitor.isNull("id")) visitor.put("id", UUID.randomUUID().toString());
                visitors.put(visitor.getString("id"), visitor);
                return visitor;
            } else if ("GET".equals(method)) {
                if (id != null) return found(visitors.get(id));
                return new JSONArray(new ArrayList<JSONObject>(visitors.values()));
            }
            throw new Reply(405, error(405, method + " not allowed"));
        }

        if (!OBJECTS.contains(kind)) throw new Reply(404, error(404, "no such collection " + kind));
        Map<String, JSONObject> objects = org.objects.get(kind);
        if ("GET".equals(method)) {
            if (id != null) return found(objects.get(id));
            JSONArray list = new JSONArray();
            for (JSONObject o : objects.values()) if (list.length() < limit) list.put(o);
            return list;
        } else if ("POST".equals(method) && id == null) {
            JSONObject o = valid(org, kind, new JSONObject(body(ex)));
            String newID = o.isNull("id") || o.optString("id").isEmpty() ? UUID.randomUUID().toString() : o.getString("id");
            if (objects.containsKey(newID)) throw new Reply(409, error(409, "id exists"));
            o.put("id", newID);
            objects.put(newID, o);
            change(org, kind, newID, "create");
            return o;
        } else if ("PUT".equals(method) && id != null) {
            found(objects.get(id));
            JSONObject o = valid(org, kind, new JSONObject(body(ex)));
            o.put("id", id);
            objects.put(id, o);
            change(org, kind, id, "update");
            return o;
        } else if ("DELETE".equals(method) && id != null) {
            JSONObject o = found(objects.remove(id));
            change(org, kind, id, "delete");
            return o;
        }
        throw new Reply(405, error(405, method + " not allowed"));
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(Server.readAll(ex), StandardCharsets.UTF_8);
    }

    private static JSONObject found(JSONObject o) throws Reply {
        if (o == null) throw new Reply(404, error(404, "not found"));
        return o;
    }

    // What each kind must carry; polygon geofences get their area (centroid) and radius (farthest corner).
    private static JSONObject valid(Organization org, String kind, JSONObject o) throws Reply, JSONException {
        if (o.optString("name").trim().isEmpty()) throw new Reply(400, error(400, "name missing"));
        if (kind.equals("places") && o.optJSONObject("location") == null) throw new Reply(400, error(400, "location missing"));
        if (kind.equals("floors") && !org.objects.get("places").containsKey(o.optString("place_id")))
            throw new Reply(400, error(400, "unknown place_id"));
        if (kind.equals("departments") && !org.objects.get("floors").containsKey(o.optString("floor_id")))
            throw new Reply(400, error(400, "unknown floor_id"));
        if (kind.equals("geofences")) {
            JSONArray polygon = o.optJSONArray("polygon");
            if (polygon != null && polygon.length() >= 3) {
                if (o.optJSONObject("area") == null || o.optDouble("radius", 0) <= 0) {
                    double lat = 0, lng = 0;
                    for (int i = 0; i < polygon.length(); i++) {
                        lat += polygon.getJSONArray(i).getDouble(0);
                        lng += polygon.getJSONArray(i).getDouble(1);
                    }
                    lat /= polygon.length();
                    lng /= polygon.length();
                    double radius = 0;
                    for (int i = 0; i < polygon.length(); i++)
                        radius = Math.max(radius, distance(lat, lng, polygon.getJSONArray(i).getDouble(0), polygon.getJSONArray(i).getDouble(1)));
                    o.put("area", new JSONObject().put("lat", lat).put("lng", lng)).put("radius", radius);
                }
            } else if (o.optJSONObject("area") == null || !(o.optDouble("radius", 0) > 0)) {
                throw new Reply(400, error(400, "area and radius, or a polygon, needed"));
            }
        }
        return o;
    }

    private void change(Organization org, String kind, String id, String action) throws JSONException {
        lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
        org.changes.add(new JSONObject().put("id", id).put("type", kind).put("action", action)
                .put("timestamp", String.valueOf(lastTimestamp)));
    }

    // core/package: the places within search_radius metres of the point and everything below them,
    // plus inputs and geofences without a department that lie within the radius
    private static JSONObject pack(Organization org, Map<String, String> query, int limit) throws Reply, JSONException {
        double lat, lng, radius;
        try {
            lat = Double.parseDouble(query.get("search_latitude"));
            lng = Double.parseDouble(query.get("search_longitude"));
            radius = Double.parseDouble(query.get("search_radius"));
        } catch (NullPointerException | NumberFormatException e) {
            throw new Reply(400, error(400, "search_latitude, search_longitude and search_radius needed"));
        }
        Set<String> ids = new HashSet<String>();
        JSONObject result = new JSONObject();
        String[][] links = {{"places", null, "location"}, {"floors", "place_id", null}, {"departments", "floor_id", null},
                {"inputs", "department_id", "data/marker"}, {"geofences", "department_id", "area"}};
        for (String[] link : links) {
            JSONArray list = new JSONArray();
            for (JSONObject o : org.objects.get(link[0]).values()) {
                if (list.length() >= limit) break;
                String parent = link[1] != null && !o.isNull(link[1]) ? o.optString(link[1], null) : null;
                boolean take;
                if (parent != null) {
                    take = ids.contains(parent);
                } else if (link[2] != null) {
                    JSONObject point = link[2].startsWith("data/") ? o.optJSONObject("data") : o;
                    point = point != null ? point.optJSONObject(link[2].replace("data/", "")) : null;
                    take = point != null && distance(lat, lng, point.optDouble("lat"), point.optDouble("lng")) <= radius;
                } else {
                    take = false;
                }
                if (take) {
                    ids.add(o.getString("id"));
                    list.put(o);
                }
            }
            result.put(link[0], list);
        }
        return result;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // bus/<organisation>/events?auth=<bus token>[&since=<timestamp>]: changes after the timestamp, oldest first
    private Object bus(HttpExchange ex, String path) throws IOException, Reply, JSONException {
        String[] parts = path.split("/");
        Organization org = organizations.get(parts[0]);
        if (org == null || parts.length < 2 || !parts[1].equals("events")) throw new Reply(404, error(404, "not found"));
        Map<String, String> query = Server.params(ex);
        if (!org.busToken.equals(query.get("auth"))) throw new Reply(401, error(401, "not authorized"));
        long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : Long.MIN_VALUE;
        JSONArray list = new JSONArray();
        for (JSONObject change : org.changes)
            if (Long.parseLong(change.getString("timestamp")) > since) list.put(change);
        return list;
    }
}
