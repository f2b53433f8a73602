/*
 * Stand-in for the self-hosted CometChat install the chat SDK (com.solberix) talks to, at
 * http(s)://chat.events.example/cometchat/: login, settings (json.php), heartbeat, buddy list, status,
 * one-to-one messages and history, uploads, typing (comet.php), chatrooms, whiteboard, writeboard,
 * broadcast/call invitations, block and report. All state is in memory; the users come from the seed below.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ChatServer {
    public static final String HOST = "chat.events.example";
    static final String FOLDER = "/cometchat/";

    static class User {
        long id;
        String username, password, name, status = "available", statusMessage = "";
        String cometid = UUID.randomUUID().toString();
        long lastseen;
        final Set<Long> blocked = new HashSet<Long>();
        final List<Map<String, Object>> control = new ArrayList<Map<String, Object>>();
        int seenVersion = -1;
    }

    static class Room {
        long id;
        long owner;
        String name, password;
        final Set<Long> members = new HashSet<Long>();
        final Set<Long> banned = new HashSet<Long>();
        final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    }

    static final Map<Long, User> users = new LinkedHashMap<Long, User>();
    static final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();
    static final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    static final Map<Long, Room> rooms = new LinkedHashMap<Long, Room>();
    static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    static final Map<String, List<String>> whiteboards = new ConcurrentHashMap<String, List<String>>();
    static final Map<String, String> writeboards = new ConcurrentHashMap<String, String>();
    static final List<String> reports = new ArrayList<String>();
    static final String[] STICKERS = {"cat_hello", "cat_love", "cat_thanks"};
    static long nextId = 1;
    static int buddyVersion;

    static {
        addUser("anna", "anna", "Anna Rossi");
        addUser("marco", "marco", "Marco Bianchi");
        addUser("giulia", "giulia", "Giulia Verdi");
        Room lobby = new Room();
        lobby.id = 1;
        lobby.name = "Lobby";
        lobby.password = "";
        rooms.put(lobby.id, lobby);
        // the event's accounts (stubs/server/event.xml): the app logs in to the chat with the event login
        addUser("anna.rossi@example.com", "ANNA25", "Anna Rossi");
        addUser("ben.carter@example.com", "BEN25", "Ben Carter");
        Room speakers = new Room();
        speakers.id = 2;
        speakers.owner = 2;
        speakers.name = "Speakers";
        speakers.password = "stage";
        rooms.put(speakers.id, speakers);
    }

    static User addUser(String username, String password, String name) {
        User u = new User();
        u.id = users.size() + 1;
        u.username = username;
        u.password = password;
        u.name = name;
        users.put(u.id, u);
        buddyVersion++;
        return u;
    }

    public static void start() throws Exception {
        Server.route(HOST, ChatServer::handle);
        Server.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(FOLDER)) {
            Server.reply(ex, 404, "text/plain", "Not found");
            return;
        }
        String script = path.substring(FOLDER.length());
        if (script.startsWith("uploads/")) {
            byte[] data = uploads.get(script.substring("uploads/".length()));
            if (data == null) Server.reply(ex, 404, "text/plain", "Not found");
            else bytes(ex, "application/octet-stream", data);
            return;
        }
        if (script.startsWith("plugins/stickers/")) {
            bytes(ex, "image/png", sticker(script));
            return;
        }
        if (script.equals("upload.php")) {
            synchronized (ChatServer.class) {
                upload(ex);
            }
            return;
        }
        Map<String, String> p = Server.params(ex);
        synchronized (ChatServer.class) {
            if (script.equals("login.php")) {
                Server.reply(ex, 200, "application/json", login(p));
                return;
            }
            User me = users.get(sessions.get(String.valueOf(p.get("basedata"))));
            if (me == null) {
                Server.reply(ex, 401, "application/json", fail("401", "Not logged in"));
                return;
            }
            me.lastseen = System.currentTimeMillis();
            String body = route(script, p, me);
            if (body == null) Server.reply(ex, 404, "text/plain", "Not found");
            else Server.reply(ex, 200, body.startsWith("<") ? "text/html" : "application/json", body);
        }
    }

    static String route(String script, Map<String, String> p, User me) {
        switch (script) {
            case "json.php": return settings(me);
            case "receive.php": return receive(p, me);
            case "buddylist.php": return json(map("buddylist", buddyList(me)));
            case "status.php":
                if (p.containsKey("status")) me.status = p.get("status");
                if (p.containsKey("statusmessage")) me.statusMessage = p.get("statusmessage");
                buddyVersion++;
                return success("message", "Status changed");
            case "send.php": return send(me, p);
            case "history.php": return history(me, p);
            case "comet.php":
                for (User u : users.values()) {
                    if (u.cometid.equals(p.get("channel"))) u.control.add(map("from", me.id, "message", p.get("message")));
                }
                return success("message", "Published");
            case "chatrooms.php": return chatroom(me, p);
            case "plugins/whiteboard.php": return whiteboard(me, p);
            case "plugins/writeboard.php": return writeboard(me, p);
            case "plugins/avbroadcast.php": {
                String room = "bc" + nextId;
                message(me.id, num(p.get("to")), me.name + " has started a broadcast#" + room, "14", "");
                return "jqcc.ccavbroadcast.join(" + room + ")";
            }
            case "plugins/avchat.php": {
                String room = "av" + nextId;
                message(me.id, num(p.get("to")), me.name + ("1".equals(p.get("audioonly")) ? " is calling you (audio)#" : " is calling you (video)#") + room, "9", "");
                return json(map("room", room));
            }
            case "plugins/block.php": {
                User u = users.get(num(p.get("to")));
                if (u == null) return fail("404", "No such user");
                me.blocked.add(u.id);
                buddyVersion++;
                return success("message", "User blocked");
            }
            case "plugins/report.php":
                if (!users.containsKey(num(p.get("to")))) return fail("404", "No such user");
                reports.add(me.id + " reports " + p.get("to") + ": " + p.get("reason"));
                return success("message", "Conversation reported");
            default: return null;
        }
    }

    static String login(Map<String, String> p) {
        User user = null;
        if (p.containsKey("guestname")) {
            user = addUser("guest" + (users.size() + 1), UUID.randomUUID().toString(), p.get("guestname"));
        } else if (p.containsKey("userid")) {
            user = users.get(num(p.get("userid")));
            if (user == null) return json(map("basedata", "0"));
        } else {
            for (User u : users.values()) if (u.username.equalsIgnoreCase(String.valueOf(p.get("username")))) user = u;
            if (user == null) return json(map("basedata", "-1"));
            if (!user.password.equals(p.get("password"))) return json(map("basedata", "0"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.id);
        user.lastseen = System.currentTimeMillis();
        buddyVersion++;
        return json(map("basedata", token));
    }

    static String settings(User me) {
        List<Object> stickers = new ArrayList<Object>();
        for (String s : STICKERS) stickers.add(s);
        return json(map("userid", me.id, "cometid", me.cometid, "cometchat_version", "7.0.0",
                "config", map("USECOMET", "0", "minHeartbeat", "3000", "REFRESHBUDDYLIST", "60", "TRANSPORT", "cometservice", "typingEnabled", "1"),
                "lang", map("mobile", map("24", "Unable to send the message", "30", "Joining chatroom...", "69", "Error while blocking the user")),
                "stickers", stickers));
    }

    static String receive(Map<String, String> p, User me) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if ("1".equals(p.get("initialize")) || "1".equals(p.get("f")) || me.seenVersion != buddyVersion) {
            out.put("buddylist", buddyList(me));
            me.seenVersion = buddyVersion;
        }
        long after = num(p.get("timestamp"));
        Map<String, Object> mine = new LinkedHashMap<String, Object>();
        for (Map<String, Object> m : messages) {
            if ((Long) m.get("id") > after && involves(m, me)) mine.put(String.valueOf(m.get("id")), withSelf(m, me));
        }
        int c = 0;
        for (Map<String, Object> m : me.control) mine.put("c" + (c++), m);
        me.control.clear();
        out.put("messages", mine);
        Room room = rooms.get(num(p.get("chatroomid")));
        if (room != null && room.members.contains(me.id)) {
            Map<String, Object> news = new LinkedHashMap<String, Object>();
            for (Map<String, Object> m : room.messages) {
                if ((Long) m.get("id") > num(p.get("crtimestamp"))) news.put(String.valueOf(m.get("id")), m);
            }
            out.put("chatroommessages", news);
        }
        return json(out);
    }

    static boolean involves(Map<String, Object> m, User me) {
        return m.get("from").equals(me.id) || m.get("to").equals(me.id);
    }

    static Map<String, Object> withSelf(Map<String, Object> m, User me) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(m);
        copy.put("self", m.get("from").equals(me.id) ? 1 : 0);
        return copy;
    }

    static Map<String, Object> buddyList(User me) {
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        for (User u : users.values()) {
            if (u == me || me.blocked.contains(u.id) || u.blocked.contains(me.id)) continue;
            boolean online = System.currentTimeMillis() - u.lastseen < 120000 && !"invisible".equals(u.status);
            list.put(String.valueOf(u.id), map("id", u.id, "name", u.name, "avatar", "", "status", online ? u.status : "offline",
                    "statusmessage", u.statusMessage, "cometid", u.cometid, "lastseen", u.lastseen));
        }
        return list;
    }

    static Map<String, Object> message(long from, long to, String text, String type, String url) {
        Map<String, Object> m = map("id", nextId++, "from", from, "to", to, "message", text, "type", type, "url", url,
                "sent", System.currentTimeMillis());
        messages.add(m);
        return m;
    }

    static String send(User me, Map<String, String> p) {
        User to = users.get(num(p.get("to")));
        if (to == null) return fail("404", "No such user");
        if (to.blocked.contains(me.id) || me.blocked.contains(to.id)) return fail("403", "User blocked");
        Map<String, Object> m = message(me.id, to.id, String.valueOf(p.get("message")), p.containsKey("type") ? p.get("type") : "1", "");
        return json(map("id", m.get("id"), "sent", m.get("sent")));
    }

    static String history(User me, Map<String, String> p) {
        long buddy = num(p.get("buddyid"));
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        for (Map<String, Object> m : messages) {
            if ((Long) m.get("id") > num(p.get("messageid")) && involves(m, me) && (m.get("from").equals(buddy) || m.get("to").equals(buddy))) {
                list.put(String.valueOf(m.get("id")), withSelf(m, me));
            }
        }
        return list.isEmpty() ? "[]" : json(map("messages", list));
    }

    static String chatroom(User me, Map<String, String> p) {
        String action = String.valueOf(p.get("action"));
        Room room = rooms.get(num(p.get("id")));
        switch (action) {
            case "list": {
                Map<String, Object> list = new LinkedHashMap<String, Object>();
                for (Room r : rooms.values()) {
                    list.put(String.valueOf(r.id), map("id", r.id, "name", r.name, "protected", r.password.isEmpty() ? 0 : 1, "online", r.members.size()));
                }
                return json(map("chatrooms", list));
            }
            case "create": {
                Room r = new Room();
                r.id = rooms.size() + 1;
                r.name = String.valueOf(p.get("name"));
                r.password = p.containsKey("password") ? p.get("password") : "";
                r.owner = me.id;
                rooms.put(r.id, r);
                r.members.add(me.id);
                return success("id", r.id);
            }
            case "join":
                if (room == null) return fail("404", "No such chatroom");
                if (room.banned.contains(me.id)) return fail("403", "You are banned from this chatroom");
                if (!room.password.isEmpty() && !room.password.equals(p.get("password"))) return fail("401", "Incorrect password");
                room.members.add(me.id);
                return success("id", room.id, "name", room.name);
            case "ban": {
                if (room == null || room.owner != me.id) return fail("403", "Only the chatroom's owner can ban");
                room.members.remove(num(p.get("to")));
                room.banned.add(num(p.get("to")));
                return success("message", "User banned");
            }
            case "leave":
                if (room != null) room.members.remove(me.id);
                return success("message", "Left the chatroom");
            case "invite": {
                if (room == null || !users.containsKey(num(p.get("to")))) return fail("404", "No such chatroom or user");
                Map<String, Object> m = message(me.id, num(p.get("to")), me.name + " has invited you to join " + room.name + "#"
                        + room.id + "#" + room.name + "#" + room.password, "15", "");
                return success("id", m.get("id"));
            }
            case "sendmessage": {
                if (room == null || !room.members.contains(me.id)) return fail("403", "Not a member of the chatroom");
                Map<String, Object> m = map("id", nextId++, "fromid", me.id, "from", me.name, "message", String.valueOf(p.get("message")),
                        "type", p.containsKey("type") ? p.get("type") : "1", "url", "", "sent", System.currentTimeMillis());
                room.messages.add(m);
                return json(map("id", m.get("id")));
            }
            default: return fail("400", "Unknown action");
        }
    }

    static String whiteboard(User me, Map<String, String> p) {
        String action = String.valueOf(p.get("action"));
        String room = p.get("room");
        if (action.equals("request")) {
            room = "wb" + nextId;
            whiteboards.put(room, new ArrayList<String>());
            message(me.id, num(p.get("to")), me.name + " has shared a whiteboard with you#" + room, "11", "");
            return json(map("room", room));
        }
        if (action.equals("accept")) {
            if ("1".equals(p.get("chatroommode"))) {
                Room r = rooms.get(num(p.get("to")));
                if (r == null || !r.members.contains(me.id)) return fail("403", "Not a member of the chatroom");
            } else if (!users.containsKey(num(p.get("to")))) {
                return fail("404", "No such user");
            }
            return success("message", "Whiteboard accepted");
        }
        List<String> strokes = room == null ? null : whiteboards.get(room);
        if (strokes == null) return fail("404", "No such whiteboard");
        if (action.equals("draw")) strokes.add(p.get("stroke"));
        if (action.equals("draw") || action.equals("strokes")) return "[" + String.join(",", strokes) + "]";
        return "<html><body style='margin:0'><canvas id='c' width='800' height='600'></canvas><script>"
                + "var c=document.getElementById('c'),x=c.getContext('2d'),u='whiteboard.php?basedata=" + p.get("basedata") + "&room=" + room + "',s=null;"
                + "function draw(a){x.clearRect(0,0,800,600);a.forEach(function(l){x.beginPath();l.forEach(function(q,i){i?x.lineTo(q[0],q[1]):x.moveTo(q[0],q[1]);});x.stroke();});}"
                + "function load(){fetch(u+'&action=strokes').then(function(r){return r.json();}).then(draw);}"
                + "c.onpointerdown=function(e){s=[[e.offsetX,e.offsetY]];};c.onpointermove=function(e){if(s){s.push([e.offsetX,e.offsetY]);}};"
                + "c.onpointerup=function(){if(s){fetch(u+'&action=draw&stroke='+encodeURIComponent(JSON.stringify(s)),{method:'POST'}).then(load);s=null;}};"
                + "load();setInterval(load,2000);</script></body></html>";
    }

    static String writeboard(User me, Map<String, String> p) {
        String action = String.valueOf(p.get("action"));
        String id = String.valueOf(p.get("id"));
        if (action.equals("request")) {
            writeboards.putIfAbsent(id, "");
            message(me.id, num(p.get("to")), me.name + " has shared a document with you#" + id, "12", "");
            return success("id", id);
        }
        if (!writeboards.containsKey(id)) return fail("404", "No such document");
        if (action.equals("save")) {
            writeboards.put(id, String.valueOf(p.get("text")));
            return success("id", id);
        }
        return "<html><body><form method='post' action='writeboard.php'><input type='hidden' name='basedata' value='" + p.get("basedata")
                + "'><input type='hidden' name='action' value='save'><input type='hidden' name='id' value='" + html(id)
                + "'><textarea name='text' rows='20' cols='60'>" + html(writeboards.get(id)) + "</textarea><br><input type='submit' value='Save'></form></body></html>";
    }

    /** Multipart post: basedata, to, type, chatroommode, file. The file is kept and a message pointing at it is sent to the user or chatroom. */
    static void upload(HttpExchange ex) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(Server.readAll(ex), StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String fileName = null;
        byte[] data = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                fileName = file.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                data = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        User me = users.get(sessions.get(String.valueOf(fields.get("basedata"))));
        boolean chatroom = "1".equals(fields.get("chatroommode"));
        Room room = chatroom ? rooms.get(num(fields.get("to"))) : null;
        if (me == null || data == null || (chatroom ? room == null || !room.members.contains(me.id) : !users.containsKey(num(fields.get("to"))))) {
            Server.reply(ex, 200, "application/json", fail("400", me == null ? "Not logged in" : "Missing file or recipient"));
            return;
        }
        String stored = nextId + "_" + fileName;
        uploads.put(stored, data);
        String scheme = ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://";
        String url = scheme + HOST + FOLDER + "uploads/" + stored;
        String type = fields.containsKey("type") ? fields.get("type") : "6";
        String text = type.equals("6") ? fileName + "#" + url : type.equals("17") ? "handwrite#" + url : url;
        Map<String, Object> m;
        if (chatroom) {
            m = map("id", nextId++, "fromid", me.id, "from", me.name, "message", text, "type", type, "url", url, "sent", System.currentTimeMillis());
            room.messages.add(m);
        } else {
            m = message(me.id, num(fields.get("to")), text, type, url);
        }
        Server.reply(ex, 200, "application/json", success("id", m.get("id"), "url", url, "message", text, "sent", m.get("sent")));
    }

    /** A sticker picture: a square in a colour taken from the sticker's name. */
    static byte[] sticker(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void bytes(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    static long num(String s) {
        try {
            return Long.parseLong(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    static String success(Object... kv) {
        return json(map("success", map(kv)));
    }

    static String fail(String status, String message) {
        return json(map("failed", map("status", status, "message", message)));
    }

    static String html(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;");
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (b.length() > 1) b.append(',');
                b.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object v : (List<?>) o) b.append(b.length() > 1 ? "," : "").append(json(v));
            return b.append(']').toString();
        }
        if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char ch : String.valueOf(o).toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
