// Stand-in for the app's servers: the tracker back-end (api/), the push-registration server (push/), the training-video page (training_video/) and the terms and privacy server (tcpp/).
package stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain-socket HTTP/1.1 server on 127.0.0.1, one thread per connection, Connection: close. All
 * state is in memory and starts from a telemetry JSON file, as stubs/server/sample.json shows:
 * {"serverVersion", "accounts": [{"username", "password", "mail", "phone", "watches": [ids]}],
 * "watches": {id: {"nickname", "msisdn", "online", "battery", "gsmSignalStrength", "gpsSatelites",
 * "speed", "positions": [{"takenat", "latitude", "longitude", "type"}], "steps": {day: {hour: n}},
 * "events": [{"event_name", "timestamp"}]}}}.
 * Dates in the file may be written "TODAY" or "TODAY-N" (N days ago); they are replaced by the
 * machine's date when the file is read, so a static file always has a current day.
 * Authenticated api calls carry the headers "username" and "password".
 */
public class TrackerServer {

    private final ServerSocket socket;
    private final String version;
    private final List<Object> accounts;
    private final Map<String, Object> watches;
    private final Map<String, List<String>> commands = new HashMap<>();
    private final List<Map<String, String>> pushes = new ArrayList<>();
    private final Map<String, String> accepted = new HashMap<>();
    private final Map<String, Long> resetUntil = new HashMap<>();

    private TrackerServer(ServerSocket socket, File telemetry) throws IOException {
        this.socket = socket;
        String text = "{}";
        if (telemetry != null) {
            text = new String(Files.readAllBytes(telemetry.toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("TODAY(?:-(\\d+))?").matcher(text);
            StringBuffer b = new StringBuffer();
            while (m.find())
                m.appendReplacement(b, LocalDate.now().minusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))).toString());
            text = m.appendTail(b).toString();
        }
        Map<String, Object> root = map(parse(text));
        version = root.containsKey("serverVersion") ? String.valueOf(root.get("serverVersion")) : "1.0";
        accounts = root.containsKey("accounts") ? list(root.get("accounts")) : new ArrayList<Object>();
        watches = root.containsKey("watches") ? map(root.get("watches")) : new LinkedHashMap<String, Object>();
        for (Object w : watches.values())
            factory(map(w));
    }

    public static TrackerServer start(int port, File telemetry) throws IOException {
        final TrackerServer s = new TrackerServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), telemetry);
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!s.socket.isClosed()) {
                    try {
                        final Socket c = s.socket.accept();
                        Thread h = new Thread(new Runnable() {
                            public void run() {
                                s.serve(c);
                            }
                        });
                        h.setDaemon(true);
                        h.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "TrackerServer");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        TrackerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? new File(args[1]) : null);
        System.out.println("TrackerServer at " + s.url());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public synchronized List<String> commands(String watchId) {
        return new ArrayList<>(cmds(watchId));
    }

    public synchronized List<Map<String, String>> pushRegistrations() {
        return new ArrayList<>(pushes);
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- HTTP ----

    private void serve(Socket c) {
        try (Socket s = c) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty())
                return;
            Map<String, String> h = new HashMap<>();
            for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
                int i = l.indexOf(':');
                if (i > 0)
                    h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
            }
            byte[] body = new byte[h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0];
            for (int n = 0, r; n < body.length; n += r)
                if ((r = in.read(body, n, body.length - n)) < 0)
                    break;
            int sp = line.indexOf(' '), end = line.lastIndexOf(" HTTP/");
            String target = line.substring(sp + 1, end > sp ? end : line.length());
            String[] reply;
            try {
                reply = handle(target, h, new String(body, StandardCharsets.UTF_8));
            } catch (Fail f) {
                reply = new String[] {String.valueOf(f.code), "application/json", json(m("err", f.getMessage()))};
            } catch (RuntimeException e) {
                reply = new String[] {"400", "application/json", json(m("err", "wrong parameters"))};
            }
            byte[] out = reply[2].getBytes(StandardCharsets.UTF_8);
            OutputStream o = s.getOutputStream();
            o.write(("HTTP/1.1 " + reply[0] + (reply[0].equals("200") ? " OK" : " Error") + "\r\nContent-Type: " + reply[1]
                    + "; charset=utf-8\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            o.write(out);
            o.flush();
        } catch (IOException e) {
            // client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n')
            if (c != '\r')
                b.write(c);
        return c < 0 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private synchronized String[] handle(String target, Map<String, String> h, String body) throws UnsupportedEncodingException {
        int qm = target.indexOf('?');
        String path = (qm < 0 ? target : target.substring(0, qm)).replaceAll("/+", "/").replaceAll("^/|/$", "");
        Map<String, String> q = new HashMap<>();
        if (qm >= 0)
            for (String kv : target.substring(qm + 1).split("&"))
                q.put(pct(kv.split("=", 2)[0]), kv.contains("=") ? pct(kv.split("=", 2)[1]) : "");
        if (body.startsWith("{"))
            for (Map.Entry<String, Object> e : map(parse(body)).entrySet())
                q.put(e.getKey(), String.valueOf(e.getValue()));
        else if (!body.isEmpty())
            for (String kv : body.split("&"))
                q.put(URLDecoder.decode(kv.split("=", 2)[0], "UTF-8"), kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], "UTF-8") : "");

        if (path.startsWith("api/"))
            return new String[] {"200", "application/json", json(api(path.substring(4), q, h))};
        if (path.equals("push/register")) {
            for (int i = pushes.size() - 1; i >= 0; i--)
                if (pushes.get(i).get("device_id").equals(q.get("device_id")) && pushes.get(i).get("user_data").equals(q.get("user_data")))
                    pushes.remove(i);
            pushes.add(q);
            return new String[] {"200", "text/plain", "ok"};
        }
        if (path.equals("push/unregister_by_param")) {
            for (int i = pushes.size() - 1; i >= 0; i--)
                if (pushes.get(i).get("device_id").equals(q.get("device_id")) && q.get("value").equals(map(parse(pushes.get(i).get("user_data"))).get(q.get("name"))))
                    pushes.remove(i);
            return new String[] {"200", "text/plain", "ok"};
        }
        boolean sq = String.valueOf(q.get("lang") != null ? q.get("lang") : q.get("i")).matches("(android_)?(sq|al)");
        if (path.equals("training_video"))
            return new String[] {"200", "text/html", sq
                    ? page("Stërvitja e kafshës suaj", "<p>Përdorni katër butonat e stërvitjes te skeda e putrës: secili luan një tingull në gjurmues.</p><p>Shpërbleni kafshën kur i përgjigjet tingullit.</p>", "")
                    : page("Training your pet", "<p>Use the four training buttons on the paw tab: each plays a sound on the tracker.</p><p>Reward your pet when it answers the sound.</p>", "")};
        String key = q.get("slug") + "/" + q.get("username");
        if (path.equals("tcpp/accepted"))
            return new String[] {"200", "application/json", json(m("accepted", accepted.containsKey(key)))};
        if (path.equals("tcpp/accept")) {
            accepted.put(key, q.get("checked"));
            return new String[] {"200", "application/json", json(m("isok", true))};
        }
        if (path.equals("tcpp/page")) {
            boolean pp = "pp".equals(q.get("doc"));
            String[] t = sq ? (pp ? PP_SQ : TC_SQ) : (pp ? PP_EN : TC_EN);
            StringBuilder b = new StringBuilder();
            for (int i = 1; i < t.length - 1; i++)
                b.append("<p>").append(t[i]).append("</p>");
            return new String[] {"200", "text/html", page(t[0], b.toString(), "<p><label><input type=checkbox id=" + (pp ? "pp" : "tc")
                    + " onchange='c(this)'> " + t[t.length - 1] + "</label></p><script>function s(){if(innerHeight+scrollY>=document.body.scrollHeight-4)"
                    + "Android.scrolled(true)}onscroll=s;s();function c(b){Android.checked(b.checked?JSON.stringify([b.id]):'false')}</script>")};
        }
        throw new Fail(404, "wrong parameters");
    }

    private static String page(String title, String body, String tail) {
        return "<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content='width=device-width'><title>" + title
                + "</title></head><body><h2>" + title + "</h2>" + body + tail + "</body></html>";
    }

    private static final String[] TC_EN = {"Terms and Conditions",
            "1. The service shows where your pet's tracker is and what it did.",
            "2. You keep your account details secret and use the service lawfully.",
            "3. Positions come from GPS or the mobile network and may be inexact.",
            "4. These terms may change; you will then be asked to accept them again.",
            "I have read and accept the terms and conditions"};
    private static final String[] PP_EN = {"Privacy Policy",
            "1. We store your account data and your trackers' positions, steps and events.",
            "2. The data serves only to show them to you and to send your notifications.",
            "3. We do not sell your data; you can delete your account at any time in Settings.",
            "I have read the privacy policy"};
    private static final String[] TC_SQ = {"Kushtet e Përdorimit",
            "1. Shërbimi tregon ku ndodhet gjurmuesi i kafshës suaj dhe çfarë ka bërë.",
            "2. Ju i mbani të fshehta të dhënat e llogarisë dhe e përdorni shërbimin në mënyrë të ligjshme.",
            "3. Pozicionet vijnë nga GPS ose rrjeti celular dhe mund të jenë të pasakta.",
            "4. Këto kushte mund të ndryshojnë; atëherë do t'ju kërkohet t'i pranoni përsëri.",
            "Kam lexuar dhe pranoj kushtet e përdorimit"};
    private static final String[] PP_SQ = {"Politika e Privatësisë",
            "1. Ruajmë të dhënat e llogarisë suaj dhe pozicionet, hapat dhe ngjarjet e gjurmuesve tuaj.",
            "2. Të dhënat shërbejnë vetëm për t'jua treguar dhe për t'ju dërguar njoftimet.",
            "3. Nuk i shesim të dhënat tuaja; mund ta fshini llogarinë në çdo kohë te Cilësimet.",
            "Kam lexuar politikën e privatësisë"};

    // ---- tracker back-end ----

    private Object api(String p, Map<String, String> q, Map<String, String> h) {
        if (p.equals("reset/password")) {
            Map<String, Object> acc = account(q.get("username"));
            for (Object a : accounts) // the dialog asks for the e-mail
                if (acc == null && String.valueOf(map(a).get("mail")).equals(q.get("mail")))
                    acc = map(a);
            if (acc == null || !list(acc.get("watches")).contains(q.get("watchId")))
                throw new Fail(404, "credentials doesn't match");
            long now = System.currentTimeMillis();
            Long until = resetUntil.get(q.get("username"));
            if (until != null && until > now)
                return m("isok", false, "data", m("err", "reset flag still on", "seconds", String.valueOf((until - now + 999) / 1000)));
            resetUntil.put(q.get("username"), now + 300000);
            return ok(m("msg", "new password sent"));
        }
        if (p.equals("user"))
            return register(q);
        Map<String, Object> acc = account(h.get("username"));
        if (acc == null || !String.valueOf(acc.get("password")).equals(h.get("password")))
            throw new Fail(401, p.equals("user/login") ? "credentials doesn't match" : "unauthorized");
        List<Object> own = list(acc.get("watches"));
        String id = q.get("id") != null ? q.get("id") : q.get("watchId");
        switch (p) {
            case "user/login":
                acc.put("securityToken", UUID.randomUUID().toString());
                return ok(m("msg", "login successful", "username", acc.get("username"), "securityToken", acc.get("securityToken"),
                        "phone", acc.get("phone"), "serverVersion", version, "mail", acc.get("mail")));
            case "user/edit": {
                String pw = q.get("password"), phone = q.get("userPhone") == null ? "" : q.get("userPhone");
                if (!acc.get("username").equals(q.get("username")) || pw == null)
                    throw new Fail(400, "wrong parameters");
                if (passRule(pw) != null)
                    throw new Fail(400, passRule(pw));
                if (!phone.matches("\\d*"))
                    throw new Fail(400, "userPhone must contain only numbers");
                acc.put("password", pw);
                acc.put("phone", phone);
                if (q.get("mail") != null)
                    acc.put("mail", q.get("mail"));
                return ok(m());
            }
            case "user/delete":
                accounts.remove(acc);
                return ok(m());
            case "watch":
                if (id == null) {
                    List<Object> all = new ArrayList<>();
                    for (Object w : own)
                        all.add(m("id", w, "nickname", map(watches.get(w)).get("nickname")));
                    return ok(m("allw", all));
                }
                if (!id.matches("\\d+"))
                    throw new Fail(400, "Watch ID must contain only digits.");
                if (!watches.containsKey(id))
                    throw new Fail(404, "id not found");
                if (own.contains(id))
                    throw new Fail(400, "this watchId is already assigned to your account");
                if (owner(id) != null)
                    throw new Fail(400, "watch already registered");
                rename(id, q.get("watchName"));
                own.add(id);
                return ok(m());
            case "watch/delete":
                if (!own.contains(id))
                    return m("isok", false, "data", m("err", "id not found"));
                if (own.size() == 1)
                    return m("isok", false, "data", m("err", "cannot remove last watch"));
                own.remove(id);
                return ok(m());
        }
        if (!own.contains(id))
            throw new Fail(404, "id not found");
        Map<String, Object> w = map(watches.get(id)), set = map(w.get("settings")), cmd = map(w.get("commands"));
        List<Object> pos = new ArrayList<>(w.containsKey("positions") ? list(w.get("positions")) : new ArrayList<Object>());
        Collections.sort(pos, (a, b) -> String.valueOf(map(a).get("takenat")).compareTo(String.valueOf(map(b).get("takenat"))));
        Map<String, Object> steps = w.containsKey("steps") ? map(w.get("steps")) : new HashMap<String, Object>();
        String today = LocalDate.now().toString(), day = q.get("day");
        switch (p) {
            case "watch/edit":
                rename(id, q.get("watchName"));
                return ok(m());
            case "watch/save-settings":
                set.put(q.get("key"), q.get("key").equals("dnd") ? parse(q.get("val")) : q.get("val"));
                return ok(m());
            case "watch/history/events":
                return ok(m("events", w.containsKey("events") ? w.get("events") : new ArrayList<Object>()));
            case "watch/app-data": {
                int all = 0;
                for (Object d : steps.values())
                    all += sum(d);
                Map<String, Object> cur = m("gsmSignalStrength", w.get("gsmSignalStrength"), "gpsSatelites", w.get("gpsSatelites"),
                        "speed", w.get("speed"), "battery", w.get("battery"), "steps", m("allSteps", all, "todaySteps", sum(steps.get(today))));
                if (!pos.isEmpty()) {
                    Map<String, Object> last = map(pos.get(pos.size() - 1));
                    cur.put("takenat", last.get("takenat"));
                    cur.put("position", m("latitude", last.get("latitude"), "longitude", last.get("longitude"), "type", last.get("type")));
                }
                Map<String, Object> s = new LinkedHashMap<>(set);
                s.putAll(m("nickname", w.get("nickname"), "msisdn", w.get("msisdn"), "online", w.get("online")));
                return ok(m("current", cur, "settings", s, "commands", cmd));
            }
            case "watch/history/position": {
                List<Object> sel = new ArrayList<>();
                TreeSet<String> days = new TreeSet<>(Collections.reverseOrder());
                for (Object o : pos) {
                    String t = String.valueOf(map(o).get("takenat"));
                    days.add(t.substring(0, 10));
                    if (t.startsWith(day == null ? today : day))
                        sel.add(o);
                }
                if (day != null)
                    return ok(m("day", sel));
                List<Object> list = new ArrayList<>();
                for (String d : days)
                    list.add(m("day", d));
                return ok(m("today", sel, "days", list));
            }
            case "watch/history/steps": {
                if (day != null) {
                    Map<String, Object> d = m("day", day, "totalMoves", sum(steps.get(day)));
                    if (steps.containsKey(day))
                        d.putAll(map(steps.get(day)));
                    return ok(d);
                }
                TreeSet<String> days = new TreeSet<>(Collections.reverseOrder());
                days.addAll(steps.keySet());
                List<Object> list = new ArrayList<>();
                for (String d : days)
                    list.add(m("day", d, "totalMoves", sum(steps.get(d))));
                return ok(m("days", list));
            }
        }
        if (w.get("online") instanceof Number && ((Number) w.get("online")).intValue() == 0)
            throw new Fail(400, "id not online");
        String c;
        if (p.startsWith("test/audio/")) {
            c = "audio " + p.substring(11);
        } else if (p.equals("watch/find") || p.equals("watch/cr") || p.equals("watch/poweroff") || p.equals("watch/factory")) {
            c = p.substring(6);
            if (c.equals("factory"))
                factory(w);
        } else if (p.equals("watch/upload")) {
            c = "upload " + q.get("interval");
            cmd.put("interval", Integer.parseInt(q.get("interval")));
        } else if (p.equals("watch/dnd")) {
            c = "dnd " + q.get("status");
            set.put("dnd_mode", Integer.parseInt(q.get("status")));
        } else if (p.equals("watch/gsmant")) {
            c = "gsmant " + q.get("status");
            cmd.put("gsmant", Integer.parseInt(q.get("status")));
        } else {
            throw new Fail(404, "wrong parameters");
        }
        cmds(id).add(c);
        return ok(m());
    }

    private Object register(Map<String, String> q) {
        String user = q.get("username"), pw = q.get("password"), id = q.get("watchId"), name = q.get("watchName");
        String err = null;
        if (user == null || user.isEmpty() || pw == null || id == null || name == null)
            err = "wrong parameters";
        else if (user.matches(".*\\s.*"))
            err = "Username must not contain whitespaces.";
        else if (account(user) != null)
            err = "username already used";
        else if (passRule(pw) != null)
            err = passRule(pw);
        else if (!pw.equals(q.get("passmatch")))
            err = "Passwords doesn't match.";
        else if (!id.matches("\\d+"))
            err = "Watch ID must contain only digits.";
        else if (name.length() > 50)
            err = "Nickname must not be more then 50 chars.";
        else if (!watches.containsKey(id))
            err = "id not found";
        else if (owner(id) != null)
            err = "watch already registered";
        if (err != null)
            return m("isok", false, "data", m("err", err));
        List<Object> own = new ArrayList<>();
        own.add(id);
        accounts.add(m("username", user, "password", pw, "mail", q.get("mail") == null ? user : q.get("mail"), "phone", "", "watches", own));
        rename(id, name);
        return ok(m("msg", "User created successfully"));
    }

    private static String passRule(String pw) {
        return pw.matches(".*\\s.*") ? "Password must not contain whitespaces." : pw.length() < 6 ? "Password must be more then 5 chars." : null;
    }

    private void rename(String id, String name) {
        if (name == null || name.isEmpty())
            return;
        if (name.length() > 50)
            throw new Fail(400, "Nickname must not be more then 50 chars.");
        map(watches.get(id)).put("nickname", name);
    }

    private static void factory(Map<String, Object> w) {
        w.put("settings", m("lang", "en", "battery_save_mode", 0, "dnd_mode", 0, "permission_mail_notif", "000000000",
                "dnd", m("dow", "1111100", "time", "10:00-11:00", "status", 0)));
        w.put("commands", m("interval", 300, "gsmant", 0));
    }

    private Map<String, Object> account(String username) {
        for (Object a : accounts)
            if (map(a).get("username").equals(username))
                return map(a);
        return null;
    }

    private Object owner(String id) {
        for (Object a : accounts)
            if (list(map(a).get("watches")).contains(id))
                return a;
        return null;
    }

    private List<String> cmds(String id) {
        if (!commands.containsKey(id))
            commands.put(id, new ArrayList<String>());
        return commands.get(id);
    }

    private static int sum(Object hours) {
        int s = 0;
        if (hours != null)
            for (Object v : map(hours).values())
                s += ((Number) v).intValue();
        return s;
    }

    private static Map<String, Object> ok(Object data) {
        return m("isok", true, "data", data);
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String err) {
            super(err);
            this.code = code;
        }
    }

    // ---- small JSON reader and writer ----

    /** Key/value pairs to an ordered map; null values are left out. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null)
                r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    /** Decodes %XX escapes only: the app does not encode its query strings. */
    private static String pct(String s) throws UnsupportedEncodingException {
        return s.contains("%") ? URLDecoder.decode(s.replace("+", "%2B"), "UTF-8") : s;
    }

    static Object parse(String s) {
        return value(s, new int[1]);
    }

    private static Object value(String s, int[] p) {
        space(s, p);
        char c = s.charAt(p[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> o = new LinkedHashMap<>();
            List<Object> a = new ArrayList<>();
            p[0]++;
            space(s, p);
            if (s.charAt(p[0]) == (c == '{' ? '}' : ']')) {
                p[0]++;
            } else {
                do {
                    if (c == '{') {
                        String k = (String) value(s, p);
                        space(s, p);
                        p[0]++;
                        o.put(k, value(s, p));
                    } else {
                        a.add(value(s, p));
                    }
                    space(s, p);
                } while (s.charAt(p[0]++) == ',');
            }
            return c == '{' ? o : a;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (p[0]++; (c = s.charAt(p[0]++)) != '"'; b.append(c)) {
                if (c == '\\') {
                    c = s.charAt(p[0]++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16);
                        p[0] += 4;
                    } else {
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                }
            }
            return b.toString();
        }
        for (Object k : new Object[] {true, false, null})
            if (s.startsWith(String.valueOf(k), p[0])) {
                p[0] += String.valueOf(k).length();
                return k;
            }
        int st = p[0];
        while (p[0] < s.length() && "+-.eE0123456789".indexOf(s.charAt(p[0])) >= 0)
            p[0]++;
        return Double.valueOf(s.substring(st, p[0]));
    }

    private static void space(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0])))
            p[0]++;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o)
                b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (o instanceof String) {
            for (char c : ((String) o).toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return "\"" + b + "\"";
        }
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15)
            return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }
}
