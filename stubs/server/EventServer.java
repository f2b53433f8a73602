/*
 * Stand-in for the event organiser's server: the back office behind every placeholder host the event app names
 * (manage.events.example, api.eventhub.example, <codTitEvento>.eventvote.example, www.eventfeed.example, ...).
 * It serves the XML feeds the app's parsers read (/xml/...), the forms it posts (profile, check-in, meetings,
 * password recovery, vote.php, rate.php, writetoken.php, push.php), the event's web pages and placeholder images,
 * all built from the sample data in event.xml beside this file; posts change that data in memory, so later
 * reads show them.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventServer {

    /** Host names the app uses for the organiser's server. */
    static final String[] HOSTS = { "manage.events.example", "manage.eventhub.example", "api.eventhub.example",
            "manage.eventsuite.example", "manage.events-portal.example", "manage.events-host.example",
            "manage.agenda-host.example", "manage.meetingsapp.example", "manage.meetings-host.example",
            "manage.eventhost.example", "manage.eventapp.example", "manage.events-app.example", "manage.example",
            "portal.events.example", "portal.example", "admin.events-backend.example", "www.eventfeed.example" };
    /** Domains whose sub-domain is the event's codTitEvento (the configuration's "link"). */
    static final String[] EVENT_DOMAINS = { ".events.example", ".eventportal.example", ".eventvote.example",
            ".agenda.example", ".eventrating.example", ".eventfiles.example", ".torrovia.com" };
    /** Attributes of a "partecipante" the attendee parsers read. */
    static final String[] ATTENDEE = { "codrelgogo", "name", "surname", "url", "nomeazienda", "ruoloazienda", "info",
            "desc", "citta", "paese", "telefono", "cellulare", "web", "mail", "email_address", "twitter", "facebook",
            "google", "linkedin", "hide_attendee", "meeting_availability", "qrbadge", "logged", "arrived", "groups",
            "ticket", "list", "type", "privacy" };
    /** Profile form fields and the attendee attributes they set. */
    static final String[] PROFILE = { "name", "name", "surname", "surname", "company", "nomeazienda",
            "company_role", "ruoloazienda", "city", "citta", "phone", "telefono", "cellular_phone", "cellulare",
            "website", "web", "twitter", "twitter", "facebook", "facebook", "linkedin", "linkedin", "googleplus",
            "google", "about", "info", "meeting_availability", "meeting_availability", "mail", "mail",
            "mail", "email_address" };

    static Document data;

    public static void start() throws Exception {
        if (data == null) data = load();
        for (String h : HOSTS) Server.route(h, EventServer::handle);
        for (String d : EVENT_DOMAINS) Server.route(d, EventServer::handle);
        Server.start();
    }

    /** event.xml from the class path, else from -Dstub.event.data (default stubs/server/event.xml). */
    static Document load() throws Exception {
        InputStream in = EventServer.class.getResourceAsStream("event.xml");
        if (in == null) in = new FileInputStream(System.getProperty("stub.event.data", "stubs/server/event.xml"));
        try (InputStream i = in) {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(i);
            tidy(d.getDocumentElement());
            return d;
        }
    }

    /** Drops comments and blank text: some parsers take every child of an element for an element. */
    static void tidy(Node n) {
        for (Node c = n.getFirstChild(), next; c != null; c = next) {
            next = c.getNextSibling();
            if (c.getNodeType() == Node.COMMENT_NODE || c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty())
                n.removeChild(c);
            else tidy(c);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = Server.params(ex);
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":\\d+$", "");
        if (path.startsWith("/img/")) {
            image(ex, path);
            return;
        }
        String[] r;
        synchronized (EventServer.class) {
            r = answer(path, p, host);
        }
        if (r == null) Server.reply(ex, 404, "text/plain", "not found: " + path);
        else Server.reply(ex, 200, r[0], r[1]);
    }

    /** {content type, body} for a request, or null for 404. */
    static String[] answer(String path, Map<String, String> p, String host) throws IOException {
        String id = p.containsKey("event_id") ? p.get("event_id") : p.containsKey("e") ? p.get("e") : p.get("idevento");
        Element ev = id != null ? event(id) : eventByLink(host.contains(".") ? host.substring(0, host.indexOf('.')) : host);
        String email = p.get("email");
        switch (path) {
            case "/xml/config.xml": return ev == null ? null : xml(feed("config", ev, "dato"));
            case "/xml/last-update": return ev == null ? null : new String[] { "text/plain", ev.getAttribute("updated") };
            case "/xml/relatori.xml": return xml(relatori(ev));
            case "/xml/programma.xml": return xml(programma(ev, false));
            case "/xml/programmaorario.xml": return xml(programma(ev, true));
            case "/xml/map.xml": return xml(sponsored(feed("mappe", ev, "mappe", "type"), ev));
            case "/xml/espositori.xml": return xml(feed("espositori", ev, "espositori", "type"));
            case "/xml/news.xml": return xml(news(ev));
            case "/xml/abstracts.xml": return xml(feed("abstracts", ev, "abstracts", "category"));
            case "/xml/notifiche.xml": return xml(notifiche(ev, null));
            case "/xml/notifiche_by_attendee.xml": return xml(notifiche(ev, email));
            case "/xml/meetings.xml": return xml(meetings(ev, email));
            case "/xml/passage.xml": return xml(passages(ev, p.get("attendee_id")));
            case "/xml/attendee_research.xml": return xml(attendees(ev, p, false));
            case "/xml/attendeesmeeting.xml": return xml(attendees(ev, p, true));
            case "/xml/login.xml": return xml(login(p.getOrDefault("email", ""), p.getOrDefault("code", "")));
            case "/xml/events.xml": return xml(login(null, null));
            case "/acme/test.xml": return xml(feed("chisiamo", data.getDocumentElement(), "chisiamo", "type"));
            case "/profile/api/create": case "/profile/api/update": return profile(ev, p, path.endsWith("create"));
            case "/profile/api/update_arrived": return arrived(p);
            case "/profile/api/pswrecovery": return recovery(ev, p);
            case "/meetings/api/create": case "/meetings/api/update": return meeting(ev, p, path.endsWith("create"));
            case "/vote.php": return vote(ev, p);
            case "/rate.php": return rate(ev, p);
            case "/api/writetoken.php": return token(ev, p);
            case "/api/push.php": return beacon(ev, p);
        }
        if (path.startsWith("/files/")) return file(path);
        if (path.startsWith("/profile/")) return page(eventByLink(path.substring(9)), "more-info");
        Matcher m = Pattern.compile("/[a-zA-Z-]+/(more-info|situation-rooms)").matcher(path);
        return m.matches() ? page(ev, m.group(1)) : null;
    }

    // ---------------------------------------------------------------- feeds

    /** A root element holding copies of the event's section (or of its children with the given name). */
    static Element feed(String root, Element ev, String section, String... children) {
        Element out = newRoot(root);
        Element s = kid(ev, section);
        if (s != null && children.length == 0) imp(out, s);
        else for (Element c : kids(s, children.length > 0 ? children[0] : null)) imp(out, c);
        return out;
    }

    /** Adds the banner sponsors (the exhibitors of type "Sponsors") first in a feed. */
    static Element sponsored(Element root, Element ev) {
        Element sp = root.getOwnerDocument().createElement("sponsors");
        root.insertBefore(sp, root.getFirstChild());
        for (Element t : kids(kid(ev, "espositori"), "type"))
            if (t.getAttribute("type").equals("Sponsors"))
                for (Element e : kids(t, "espositore"))
                    add(sp, "sponsor", "name", attribute(e, "nome"), "label", attribute(t, "type"), "description", attribute(e, "descrizione"),
                            "position", attribute(e, "posizione"), "url", attribute(e, "logo"), "phone", attribute(e, "tel"), "cell", attribute(e, "cell"),
                            "web", attribute(e, "web"), "mail", attribute(e, "mail"), "tw", attribute(e, "tw"), "fb", attribute(e, "fb"),
                            "lk", attribute(e, "linkedin"), "google", attribute(e, "google"));
        return root;
    }

    static Element relatori(Element ev) {
        Element root = sponsored(newRoot("relatori"), ev);
        for (Element s : kids(kid(ev, "relatori"), "relatore")) {
            Element r = imp(root, s);
            for (Element rel : all(kid(ev, "programma"), "relazione"))
                for (Element who : kids(rel, "relatore"))
                    if (attribute(who, "codrelgogo").equals(attribute(s, "codrelgogo"))) {
                        Element day = (Element) rel.getParentNode().getParentNode();
                        Element x = add(r, "relazione", "title", attribute(rel, "title"), "giorno", attribute(day, "name"),
                                "orario", attribute(rel, "orario"), "codrelazgogo", attribute(rel, "codrelazgogo"));
                        if (!attribute(rel, "detailrel").isEmpty()) add(x, "description").setTextContent(attribute(rel, "detailrel"));
                    }
        }
        return root;
    }

    /** programma.xml groups a day's sessions by room, programmaorario.xml by time slot. */
    static Element programma(Element ev, boolean perOrario) {
        Element root = sponsored(newRoot("programma"), ev);
        List<Element> tags = kids(kid(ev, "tags"), "tag");
        for (Element g : kids(kid(ev, "programma"), "giorno")) {
            Element day = add(root, "giorno", "name", attribute(g, "name"), "date", attribute(g, "date"));
            Map<String, Element> sale = new LinkedHashMap<String, Element>();
            List<Element> sessioni = kids(g, "sessione");
            sessioni.sort(Comparator.comparing(s -> attribute(s, "orario")));
            for (Element s : sessioni) {
                Element place = place(ev, "nome", attribute(s, "sala"));
                String key = perOrario ? attribute(s, "orario") : attribute(s, "sala");
                if (!sale.containsKey(key))
                    sale.put(key, perOrario ? add(day, "sala", "name", key) : add(day, "sala", "name", key,
                            "descluogo", attribute(place, "indirizzo"), "latitude", attribute(place, "latitude"), "longitude", attribute(place, "longitude")));
                Element o = imp(sale.get(key), s);
                set(o, "descluogo", attribute(place, "indirizzo"), "latitude", attribute(place, "latitude"), "longitude", attribute(place, "longitude"));
                for (int i = 1; i <= 4; i++) {
                    String rgb = "";
                    for (Element t : tags) if (!attribute(o, "tag" + i).isEmpty() && attribute(t, "tag").equals(attribute(o, "tag" + i))) rgb = attribute(t, "rgb");
                    o.setAttribute("rgbtag" + i, rgb);
                }
                for (Element rel : kids(o, "relazione"))
                    for (Element who : kids(rel, "relatore")) {
                        Element person = person(ev, attribute(who, "codrelgogo"));
                        for (String n : new String[] { "name", "surname", "url", "nomeazienda", "ruoloazienda", "citta", "paese", "meeting_availability" })
                            who.setAttribute(n, attribute(person, n));
                    }
            }
        }
        return root;
    }

    static Element news(Element ev) {
        Element root = newRoot("newslist");
        List<Element> list = kids(kid(ev, "newslist"), "news");
        list.sort(Comparator.comparing((Element n) -> attribute(n, "date")).reversed());
        for (Element n : list) imp(root, n);
        return root;
    }

    /** The event as the "evento" element of the notification, meeting and login feeds. */
    static Element evento(Element parent, Element ev) {
        Element d = kid(ev, "dato");
        return add(parent, "evento", "title", attribute(d, "name"), "date", attribute(d, "datestart"), "location", attribute(d, "location"),
                "icon", attribute(d, "icon"), "code", attribute(d, "event_id"), "description", attribute(d, "details"));
    }

    /** Notifications to everyone; with an e-mail also those that person sent or received. */
    static Element notifiche(Element ev, String email) {
        Element root = newRoot("eventi");
        if (ev == null) return root;
        Element box = add(evento(root, ev), "notifiche");
        for (Element n : kids(kid(ev, "notifiche"), "notifica")) {
            if (!attribute(n, "recipients").equals("all") && (empty(email)
                    || !email.equalsIgnoreCase(attribute(n, "recipient")) && !email.equalsIgnoreCase(attribute(n, "sender")))) continue;
            Element o = imp(box, n), s = byMail(ev, attribute(n, "sender")), r = byMail(ev, attribute(n, "recipient"));
            set(o, "sender_name", s == null ? attribute(kid(ev, "dato"), "brand") : attribute(s, "name"), "sender_surname", attribute(s, "surname"),
                    "sender_photo", attribute(s, "url"), "recipient_name", attribute(r, "name"), "recipient_surname", attribute(r, "surname"),
                    "recipient_photo", attribute(r, "url"));
        }
        return root;
    }

    /** The meetings the person with this e-mail asked for or was asked to. */
    static Element meetings(Element ev, String email) {
        Element root = newRoot("eventi");
        if (ev == null) return root;
        Element box = add(evento(root, ev), "meetings");
        for (Element m : kids(kid(ev, "meetings"), "meeting")) {
            Element s = person(ev, "a" + attribute(m, "sender_id")), r = person(ev, "a" + attribute(m, "recipient_id"));
            if (empty(email) || !email.equalsIgnoreCase(attribute(s, "mail")) && !email.equalsIgnoreCase(attribute(r, "mail"))) continue;
            set(imp(box, m), "sender_name", attribute(s, "name"), "sender_surname", attribute(s, "surname"), "sender_photo", attribute(s, "url"),
                    "sender_email", attribute(s, "mail"), "recipient_name", attribute(r, "name"), "recipient_surname", attribute(r, "surname"),
                    "recipient_photo", attribute(r, "url"), "recipient_email", attribute(r, "mail"));
        }
        return root;
    }

    static Element passages(Element ev, String attendee) {
        Element root = newRoot("passages");
        for (Element x : kids(kid(ev, "passages"), "passage"))
            if (attribute(x, "attendee_id").equals(attendee))
                imp(root, x).setAttribute("map_name", attribute(place(ev, "gogomap", "m" + attribute(x, "location")), "nome"));
        return root;
    }

    /** Attendees filtered by q (part of a name, company or e-mail, a searchable extra field; or the exact
     *  id, ticket or badge) and g (a group), sorted by surname, one page of "limit" of them. */
    static Element attendees(Element ev, Map<String, String> p, boolean meetingOnly) {
        Element root = sponsored(newRoot("partecipanti"), ev);
        String q = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT), g = p.getOrDefault("g", "").trim();
        List<Element> found = new ArrayList<Element>();
        for (Element x : kids(kid(ev, "partecipanti"), "partecipante")) {
            if (meetingOnly && !attribute(x, "meeting_availability").equals("1")) continue;
            if (!g.isEmpty() && !(',' + attribute(x, "groups").toLowerCase(Locale.ROOT) + ',').contains(',' + g.toLowerCase(Locale.ROOT) + ',')) continue;
            if (q.isEmpty() || matches(ev, x, q)) found.add(x);
        }
        found.sort(Comparator.comparing((Element x) -> (attribute(x, "surname") + " " + attribute(x, "name")).toLowerCase(Locale.ROOT)));
        int limit = number(p.get("limit"), found.size()), from = (number(p.get("page"), 1) - 1) * limit;
        for (int i = Math.max(from, 0); i < found.size() && i < from + limit; i++) {
            Element o = imp(root, found.get(i));
            for (Element r : kids(o, "relazione")) {
                Element s = session(ev, attribute(r, "codrelazgogo"));
                Element day = s == null ? null : (Element) s.getParentNode();
                set(r, "title", attribute(s, "title"), "giorno", attribute(day, "name"), "orario", attribute(s, "orario"),
                        "codlocation", attribute(place(ev, "nome", attribute(s, "sala")), "gogomap").replaceFirst("^m", ""));
                if (!attribute(s, "detailsess").isEmpty()) add(r, "description").setTextContent(attribute(s, "detailsess"));
            }
        }
        return root;
    }

    static boolean matches(Element ev, Element x, String q) {
        String id = attribute(x, "codrelgogo").toLowerCase(Locale.ROOT);
        if (id.equals(q) || id.equals("a" + q) || attribute(x, "ticket").equalsIgnoreCase(q) || attribute(x, "qrbadge").equalsIgnoreCase(q)) return true;
        String text = attribute(x, "name") + " " + attribute(x, "surname") + " " + attribute(x, "surname") + " " + attribute(x, "name") + " " + attribute(x, "nomeazienda") + " "
                + attribute(x, "mail") + " " + attribute(x, "email_address");
        for (Element f : all(x, "field"))
            for (Element c : all(kid(ev, "dato"), "field"))
                if (attribute(c, "key").equals(attribute(f, "key")) && attribute(c, "searchable").equals("1")) text += " " + attribute(f, "value");
        return text.toLowerCase(Locale.ROOT).contains(q);
    }

    /** The account's events; error code 0 with its e-mail, or code 1 and no events for a wrong e-mail or code.
     *  Without e-mail and code: every event (the community list). */
    static Element login(String email, String code) {
        Element root = newRoot("login");
        if (email == null && code == null) {
            add(root, "error", "code", "0", "mail", "");
            for (Element ev : kids(data.getDocumentElement(), "event")) set(evento(root, ev), "status", "1", "attendee_id", "");
            return root;
        }
        Element account = null;
        for (Element x : kids(data.getDocumentElement(), "account"))
            if (!empty(code) && code.equals(attribute(x, "code")) && (empty(email) || email.equalsIgnoreCase(attribute(x, "mail")))) account = x;
        if (account == null) {
            add(root, "error", "code", "1", "mail", email == null ? "" : email, "message", "Wrong e-mail or code");
            return root;
        }
        add(root, "error", "code", "0", "mail", attribute(account, "mail"));
        for (Element e : kids(account, "evento")) {
            Element ev = event(attribute(e, "code"));
            if (ev == null) continue;
            set(evento(root, ev), "status", attribute(e, "status"), "attendee_id", attribute(e, "attendee_id"));
            Element me = person(ev, "a" + attribute(e, "attendee_id"));
            if (me != null && me.getTagName().equals("partecipante")) me.setAttribute("logged", "1");
        }
        return root;
    }

    // ---------------------------------------------------------------- forms

    static String[] profile(Element ev, Map<String, String> p, boolean create) {
        if (ev == null || !attribute(ev, "token").equals(p.get("token"))) return json("status", "error", "msg", "unauthorized");
        Element x;
        if (create) {
            x = add(kid(ev, "partecipanti"), "partecipante");
            for (String n : ATTENDEE) x.setAttribute(n, "");
            String id = String.valueOf(nextId(ev));
            set(x, "codrelgogo", "a" + id, "hide_attendee", "0", "meeting_availability", "0", "qrbadge", "T0" + id,
                    "ticket", "T0" + id, "logged", "0", "arrived", "0", "list", "Main", "type", "Delegate", "privacy", "0");
            add(x, "additional_fields");
        } else {
            x = person(ev, "a" + p.get("a"));
            if (x == null || !x.getTagName().equals("partecipante")) return json("status", "error", "msg", "nouser");
        }
        for (int i = 0; i < PROFILE.length; i += 2) if (p.containsKey(PROFILE[i])) x.setAttribute(PROFILE[i + 1], p.get(PROFILE[i]));
        Element fields = kid(x, "additional_fields");
        if (fields == null) fields = add(x, "additional_fields");
        for (Element c : all(kid(ev, "dato"), "field")) {
            String v = p.get("additional_fields[" + attribute(c, "key") + "]");
            if (v == null) continue;
            Element f = null;
            for (Element o : kids(fields, "field")) if (attribute(o, "key").equals(attribute(c, "key"))) f = o;
            if (f == null) f = add(fields, "field", "pos", attribute(c, "pos"), "key", attribute(c, "key"), "label", attribute(c, "label"));
            f.setAttribute("value", v);
        }
        touch(ev);
        return json("status", "success", "msg", attribute(x, "codrelgogo"));
    }

    /** Check-in (v=in) or check-out (v=out) of attendee a at check-point l (else the venue); a scan (s=1) of a ticket
     *  already in is refused (status 3). */
    static String[] arrived(Map<String, String> p) {
        for (Element ev : kids(data.getDocumentElement(), "event")) {
            Element x = null;
            for (Element c : all(kid(ev, "partecipanti"), "*"))
                if (attribute(c, "codrelgogo").equals("a" + p.get("a"))) x = c;
            if (x == null) continue;
            boolean in = "in".equals(p.get("v"));
            if (in && "1".equals(p.get("s")) && attribute(x, "arrived").equals("1")) return json("error", "0", "status", "3");
            x.setAttribute("arrived", in ? "1" : "0");
            Element venue = place(ev, "categoria", "Venue");
            add(kid(ev, "passages"), "passage", "attendee_id", attribute(x, "codrelgogo"), "direction", in ? "in" : "out",
                    "datetime", now(), "location", empty(p.get("l")) ? attribute(venue, "gogomap").replaceFirst("^m", "") : p.get("l"));
            touch(ev);
            return json("error", "0", "status", in ? "1" : "0");
        }
        return json("error", "1", "status", "0");
    }

    static String[] recovery(Element ev, Map<String, String> p) {
        if (ev == null || !attribute(ev, "token").equals(p.get("token"))) return json("status", "error", "msg", "unauthorized");
        for (Element x : kids(data.getDocumentElement(), "account"))
            for (Element e : kids(x, "evento"))
                if (attribute(x, "mail").equalsIgnoreCase(p.get("mail")) && attribute(e, "code").equals(attribute(ev, "event_id"))) {
                    add(kid(ev, "inbox"), "recovery", "mail", attribute(x, "mail"), "date", now());
                    return json("status", "success", "msg", "sent");
                }
        return json("status", "error", "msg", "nouser");
    }

    /** A meeting request (status 0) or its update: accepted 1, declined 2; each sends a notification to the other person. */
    static String[] meeting(Element ev, Map<String, String> p, boolean create) {
        if (ev == null || !attribute(ev, "token").equals(p.get("token"))) return json("status", "error", "msg", "unauthorized");
        Element sender = person(ev, "a" + p.getOrDefault("sender_id", "").replaceFirst("^a", ""));
        Element recipient = person(ev, "a" + p.getOrDefault("recipient_id", "").replaceFirst("^a", ""));
        if (sender == null || recipient == null) return json("status", "error", "msg", "nouser");
        Element m = null;
        if (create) {
            int id = 300;
            for (Element o : kids(kid(ev, "meetings"), "meeting")) id = Math.max(id, number(attribute(o, "meeting_id"), 0));
            m = add(kid(ev, "meetings"), "meeting", "meeting_id", String.valueOf(id + 1), "event_id", attribute(ev, "event_id"),
                    "sender_id", attribute(sender, "codrelgogo").substring(1), "recipient_id", attribute(recipient, "codrelgogo").substring(1), "status", "0");
        } else {
            for (Element o : kids(kid(ev, "meetings"), "meeting")) if (attribute(o, "meeting_id").equals(p.get("meeting_id"))) m = o;
            if (m == null) return json("status", "error", "msg", "nomeeting");
            if (p.containsKey("status")) m.setAttribute("status", p.get("status"));
        }
        for (String n : new String[] { "subject", "location", "datetime" })
            if (p.containsKey(n)) m.setAttribute(n, n.equals("datetime") ? p.get(n).replace('_', ' ') : p.get(n));
        String title = create ? "Meeting request" : attribute(m, "status").equals("1") ? "Meeting accepted"
                : attribute(m, "status").equals("2") ? "Meeting declined" : "Meeting updated";
        add(kid(ev, "notifiche"), "notifica", "event_id", p.getOrDefault("push_event_id", attribute(ev, "event_id")), "data", now(),
                "title", title, "info", attribute(m, "subject"), "type", "meeting", "target", attribute(m, "meeting_id"),
                "sender", attribute(sender, "mail"), "recipients", "", "recipient", attribute(recipient, "mail"));
        touch(ev);
        return json("status", "success", "msg", attribute(m, "meeting_id"));
    }

    /** A message from the app (reply 1000: "send a message", unlock code, ...) kept in the event's inbox. */
    static String[] vote(Element ev, Map<String, String> p) {
        if (ev == null) return json("status", "KO", "reason", "Unknown event");
        if (empty(p.get("tweet"))) return json("status", "KO", "reason", "Empty message");
        Element v = add(kid(ev, "inbox"), "vote", "date", now());
        for (String n : new String[] { "object_type", "object_id", "reply", "tweet", "lang", "user", "token" }) v.setAttribute(n, p.getOrDefault(n, ""));
        return json("status", "OK", "reason", "Message sent");
    }

    /** A 1-5 star rating of a session (S) or talk (R): their "votes" and "rating" (average) attributes change. */
    static String[] rate(Element ev, Map<String, String> p) {
        int value = number(p.get("value"), 0);
        if (ev == null || value < 1 || value > 5) return json("status", "KO", "reason", "Invalid vote");
        String type = p.get("object_type");
        Element target = null;
        for (Element x : all(kid(ev, "programma"), "S".equals(type) ? "sessione" : "relazione"))
            if (attribute(x, "S".equals(type) ? "codsessgogo" : "codrelazgogo").endsWith("_" + p.get("object_id"))) target = x;
        if (target == null) return json("status", "KO", "reason", "Unknown object");
        int votes = number(attribute(target, "votes"), 0);
        double rating = (Double.parseDouble(attribute(target, "rating").isEmpty() ? "0" : attribute(target, "rating")) * votes + value) / (votes + 1);
        set(target, "votes", String.valueOf(votes + 1), "rating", String.format(Locale.ROOT, "%.1f", rating));
        add(kid(ev, "inbox"), "rating", "object_type", type, "object_id", p.get("object_id"), "value", String.valueOf(value), "date", now());
        touch(ev);
        return json("status", "OK", "reason", "Thank you for your vote");
    }

    /** A device's push token (one record per token). */
    static String[] token(Element ev, Map<String, String> p) {
        if (ev == null || empty(p.get("token"))) return json("status", "KO");
        for (Element t : kids(kid(ev, "inbox"), "token")) if (attribute(t, "token").equals(p.get("token"))) t.getParentNode().removeChild(t);
        Element t = add(kid(ev, "inbox"), "token", "date", now());
        for (String n : new String[] { "token", "device", "logged", "locale_code" }) t.setAttribute(n, p.getOrDefault(n, ""));
        return json("status", "OK");
    }

    /** A beacon seen by a device (GlobalClass.FillBl). */
    static String[] beacon(Element ev, Map<String, String> p) {
        Element root = newRoot("result");
        root.setAttribute("status", ev == null ? "KO" : "OK");
        if (ev != null) {
            Element b = add(kid(ev, "inbox"), "beacon", "date", now());
            for (String n : new String[] { "beacon_uid", "major", "minor", "device", "token" }) b.setAttribute(n, p.getOrDefault(n, ""));
        }
        return xml(root);
    }

    // ---------------------------------------------------------------- pages, files, images

    static String[] page(Element ev, String which) {
        if (ev == null) return null;
        Element d = kid(ev, "dato");
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(attribute(d, "name")))
                .append("</title></head><body><h1>").append(esc(attribute(d, "name"))).append("</h1>");
        if (which.equals("more-info")) {
            b.append("<p>").append(esc(attribute(d, "details"))).append("</p><p>").append(esc(attribute(d, "location"))).append(", ")
                    .append(esc(attribute(d, "datestart"))).append(" - ").append(esc(attribute(d, "dateend"))).append("</p><p><a href=\"")
                    .append(esc(attribute(d, "site"))).append("\">").append(esc(attribute(d, "site"))).append("</a> &middot; <a href=\"mailto:")
                    .append(esc(attribute(d, "mail"))).append("\">").append(esc(attribute(d, "mail"))).append("</a></p>");
        } else {
            for (Element pl : all(kid(ev, "mappe"), "place")) {
                if (!attribute(pl, "categoria").equals("Room")) continue;
                b.append("<h2>").append(esc(attribute(pl, "nome"))).append("</h2><ul>");
                for (Element s : all(kid(ev, "programma"), "sessione"))
                    if (attribute(s, "sala").equals(attribute(pl, "nome")) && attribute(s, "hide").equals("0"))
                        b.append("<li>").append(esc(attribute((Element) s.getParentNode(), "name"))).append(" ").append(esc(attribute(s, "orario")))
                                .append(": ").append(esc(attribute(s, "title"))).append("</li>");
                b.append("</ul>");
            }
        }
        return new String[] { "text/html", b.append("</body></html>").toString() };
    }

    /** A file named in the data (/files/...): a text with its label. */
    static String[] file(String path) {
        for (Element f : all(data.getDocumentElement(), "file"))
            if (attribute(f, "url").equals(path)) return new String[] { "text/plain", attribute(f, "label") + " (" + attribute(f, "name") + ")\n" };
        return null;
    }

    /** A placeholder PNG for /img/NAME-WxH.png, coloured after its name. */
    static void image(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile(".*-(\\d+)x(\\d+)\\.\\w+").matcher(path);
        int w = m.matches() ? Math.min(Integer.parseInt(m.group(1)), 2000) : 120, h = m.matches() ? Math.min(Integer.parseInt(m.group(2)), 2000) : 120;
        BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() & 0xffffff).brighter().getRGB();
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream o = ex.getResponseBody()) { png.writeTo(o); }
    }

    // ---------------------------------------------------------------- data helpers

    static Element event(String id) {
        for (Element ev : kids(data.getDocumentElement(), "event")) if (attribute(ev, "event_id").equals(id)) return ev;
        return null;
    }

    static Element eventByLink(String link) {
        for (Element ev : kids(data.getDocumentElement(), "event")) if (attribute(kid(ev, "dato"), "link").equalsIgnoreCase(link)) return ev;
        return null;
    }

    /** An attendee (or guest) by id, else a speaker. */
    static Element person(Element ev, String cod) {
        if (cod.equals("a")) return null;
        for (Element x : all(kid(ev, "partecipanti"), "*")) if (attribute(x, "codrelgogo").equals(cod)) return x;
        for (Element x : kids(kid(ev, "relatori"), "relatore")) if (attribute(x, "codrelgogo").equals(cod)) return x;
        return null;
    }

    static Element byMail(Element ev, String mail) {
        for (Element x : kids(kid(ev, "partecipanti"), "partecipante")) if (!empty(mail) && attribute(x, "mail").equalsIgnoreCase(mail)) return x;
        for (Element x : kids(kid(ev, "relatori"), "relatore")) if (!empty(mail) && attribute(x, "mail").equalsIgnoreCase(mail)) return x;
        return null;
    }

    static Element place(Element ev, String attr, String value) {
        for (Element x : all(kid(ev, "mappe"), "place")) if (!empty(value) && attribute(x, attr).equals(value)) return x;
        return null;
    }

    static Element session(Element ev, String cod) {
        for (Element x : all(kid(ev, "programma"), "sessione")) if (attribute(x, "codsessgogo").equals(cod)) return x;
        return null;
    }

    static int nextId(Element ev) {
        int max = 100;
        for (Element x : all(ev, "*")) if (attribute(x, "codrelgogo").matches("a\\d+")) max = Math.max(max, Integer.parseInt(attribute(x, "codrelgogo").substring(1)));
        return max + 1;
    }

    static void touch(Element ev) {
        ev.setAttribute("updated", now());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static int number(String s, int otherwise) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return otherwise; }
    }

    // ---------------------------------------------------------------- DOM and output helpers

    static String attribute(Element e, String name) {
        return e == null ? "" : e.getAttribute(name);
    }

    static Element set(Element e, String... kv) {
        for (int i = 0; i < kv.length; i += 2) e.setAttribute(kv[i], kv[i + 1]);
        return e;
    }

    static Element add(Node parent, String name, String... kv) {
        Document d = parent.getNodeType() == Node.DOCUMENT_NODE ? (Document) parent : parent.getOwnerDocument();
        return (Element) parent.appendChild(set(d.createElement(name), kv));
    }

    static Element imp(Node parent, Element src) {
        return (Element) parent.appendChild(parent.getOwnerDocument().importNode(src, true));
    }

    /** Child elements with this name (all with null); none for a null parent. */
    static List<Element> kids(Node n, String name) {
        List<Element> l = new ArrayList<Element>();
        for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && (name == null || c.getNodeName().equals(name))) l.add((Element) c);
        return l;
    }

    static Element kid(Node n, String name) {
        List<Element> l = kids(n, name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Descendant elements with this name ("*" for all). */
    static List<Element> all(Element e, String name) {
        List<Element> l = new ArrayList<Element>();
        NodeList nl = e == null ? null : e.getElementsByTagName(name);
        for (int i = 0; nl != null && i < nl.getLength(); i++) l.add((Element) nl.item(i));
        return l;
    }

    static Element newRoot(String name) {
        try {
            return add(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument(), name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String[] xml(Element root) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(root.getOwnerDocument()), new StreamResult(w));
            return new String[] { "text/xml", w.toString() };
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String[] json(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2)
            b.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":\"").append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        return new String[] { "application/json", b.append("}").toString() };
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
