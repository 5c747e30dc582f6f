/*
 * STAND-IN for the remote SEDAT CGI server, which cannot be had. It is not part of the program.
 *
 * It answers the 02-X-YY.pl scripts that CGIDataHandler calls, with HTTP Basic credentials checked
 * against the users of its seed file (stubs/seed.txt), keeps its objects in memory and does the
 * work named in SERVER.md: object lists, copies, text datasets, searches, query runs, logs and
 * figures. It also hands the applet's host target/sedat.jar. Start it with: java stubs/SedatServer.java 8080
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class SedatServer implements HttpHandler {

    /** A stored object: a project, query, tool or dataset. */
    static class Obj {
        char type;
        String owner, name, description = "";
        HashMap<Character, List<String>> children = new HashMap<>();
        List<String> mapping = new ArrayList<>();
        String input = "", output = "", names = "", scriptInput = "", scriptOutput = "", script = "";
        String lastModified = now();
        List<String> variables = new ArrayList<>();
        List<String[]> records = new ArrayList<>();
        String[] props; // time start, time end, region, particles, energy min and max in keV
        LinkedHashMap<String, Instance> instances = new LinkedHashMap<>();
        int runs;
        HashMap<String, byte[]> figures = new HashMap<>();

        List<String> list(char t) { return children.computeIfAbsent(t, k -> new ArrayList<>()); }
        String id() { return owner + "!" + name; }
    }

    /** One run of a query. */
    static class Instance {
        String status = "Queued";
        StringBuilder log = new StringBuilder("Queued at " + now() + "\n");
    }

    /** The decoded request and the user its credentials name. */
    class Req {
        HashMap<String, List<String>> p;
        String user;
        Req(HashMap<String, List<String>> p, String user) { this.p = p; this.user = user; }
        List<String> all(String k) { return p.getOrDefault(k, new ArrayList<>()); }
        String get(String k) { List<String> v = all(k); return v.isEmpty() ? "" : v.get(0); }
        Obj obj(String prefix) { return find(get(prefix + ".type"), get(prefix + ".owner"), get(prefix + ".name")); }
    }

    /** Reply blocks: key, type letter, values each ended by \1, then \2. */
    static class Reply {
        StringBuilder sb = new StringBuilder();
        void put(String key, char type, List<?> values) {
            sb.append(key).append('\n').append(type).append('\n');
            for (Object v : values) sb.append(v).append('\1');
            sb.append("\2\n");
        }
        void text(String key, String... values) { put(key, 'T', Arrays.asList(values)); }
    }

    private final HashMap<String, String> users = new LinkedHashMap<>();
    private final LinkedHashMap<String, Obj> objects = new LinkedHashMap<>();
    private final HashMap<String, String> help = new HashMap<>();

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    Obj find(String type, String owner, String name) { return objects.get(type + ":" + owner + "!" + name); }

    Obj create(char type, String owner, String name) {
        Obj o = new Obj();
        o.type = type;
        o.owner = owner;
        o.name = name;
        objects.put(type + ":" + o.id(), o);
        return o;
    }

    static List<String> words(String line) { return new ArrayList<>(Arrays.asList(line.trim().split("[\\s,]+"))); }

    static void fill(Obj d, List<String> names, List<String> lines) {
        d.variables = names;
        for (String line : lines) if (!line.isBlank()) d.records.add(line.trim().split("[\\s,]+"));
    }

    /** A map step for a tool, as ToolFrame.addToMap builds one. */
    static String step(int n, String tool, String input, String output, String names, boolean used) {
        StringBuilder sb = new StringBuilder(n + "!" + tool + "; " + output + ":");
        for (int i = 0; i < output.length(); i++) sb.append(used ? 'Y' : 'N');
        StringTokenizer st = new StringTokenizer(names, "; ");
        for (int i = 0; i < input.length(); i++) {
            sb.append("; ").append(input.charAt(i));
            if (st.hasMoreTokens()) sb.append(st.nextToken());
            sb.append(":?");
        }
        return sb.toString();
    }

    void seed(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // A tool's script, its last field, is the rest of the line, "|" and all.
            String[] f = line.replace("\\n", "\n").split("\\|", line.startsWith("tool|") ? 8 : -1);
            switch (f[0]) {
            case "user": users.put(f[1], f[2]); break;
            case "help": help.put(f[1], f[2]); break;
            case "project": {
                Obj p = create('P', f[1], f[2]);
                p.description = f[3];
                p.list('U').addAll(words(f[4]));
                break;
            }
            case "dataset": {
                Obj d = create('D', f[1], f[2]);
                List<String> lines = new ArrayList<>(Files.readAllLines(file.resolveSibling(f[3]), StandardCharsets.UTF_8));
                lines.removeIf(l -> l.startsWith("#"));
                fill(d, words(lines.get(0)), lines.subList(1, lines.size()));
                d.description = f[4];
                d.props = Arrays.copyOfRange(f, 5, 11);
                break;
            }
            case "tool": {
                Obj t = create('T', f[1], f[2]);
                t.input = t.scriptInput = f[3];
                t.output = t.scriptOutput = f[4];
                t.names = f[5].isEmpty() ? "" : "(" + f[5].replace(";", ";(");
                t.description = f[6];
                t.script = f[7];
                t.mapping.add(step(1, "[this]", t.input, t.output, t.names, true));
                break;
            }
            }
        }
    }

    /** The user named by valid Basic credentials, or null. */
    String authorised(String header) {
        try {
            if (header == null || !header.regionMatches(true, 0, "basic ", 0, 6)) return null;
            String s = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int c = s.indexOf(':');
            String user = s.substring(0, Math.max(c, 0));
            return c > 0 && s.substring(c + 1).equals(users.get(user)) ? user : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static HashMap<String, List<String>> parse(String s) {
        HashMap<String, List<String>> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            String script = path.substring(path.lastIndexOf('/') + 1);
            if (path.equals("/sedat.jar")) { // the applet's jar, for its host (src/main/jnlp/sedat.jnlp)
                send(ex, 200, "application/java-archive", Files.readAllBytes(Paths.get("target/sedat.jar")));
                return;
            }
            if (path.startsWith("/figures/")) {
                figure(ex, path.split("/"));
                return;
            }
            if (!script.matches("02-[A-Z]-[A-Za-z]{2}\\.pl")) {
                send(ex, 404, "No script at " + path);
                return;
            }
            String user = authorised(ex.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SEDAT\"");
                send(ex, 401, "Authorisation required");
                return;
            }
            String body = ex.getRequestMethod().equals("GET") ? ex.getRequestURI().getRawQuery()
                : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Req r = new Req(parse(body), user);
            synchronized (this) {
                if (script.startsWith("02-D-Li")) {
                    listing(ex, r);
                    return;
                }
                Reply out = new Reply();
                String refused;
                try {
                    refused = run(script.substring(0, 7), r, out);
                } catch (NumberFormatException e) {
                    out = new Reply();
                    refused = "A number in the request cannot be read: " + e.getMessage();
                }
                out.put("status.code", 'I', List.of(refused == null ? 0 : 1));
                out.text("status.message", refused == null ? "OK" : refused);
                send(ex, 200, out.sb.toString());
            }
        } catch (Exception e) {
            send(ex, 500, e.toString());
        }
    }

    /** The request keys' prefix for the type letter of a script: 02-D-Op names a "dataset". */
    static String prefix(String script) {
        return new String[] {"project", "query", "tool", "dataset"}["PQTD".indexOf(script.charAt(3))];
    }

    /** Runs a script; gives null when done, or the message of a refusal. */
    String run(String script, Req r, Reply out) throws IOException {
        Obj o;
        switch (script) {
        case "02-O-LC": return listChildren(r, out);
        case "02-O-SC": {
            o = r.obj("parent");
            if (o == null || o.name.equals("ALL")) return "The list of " + r.get("parent.owner") + "!" + r.get("parent.name") + " cannot be changed";
            if (!o.owner.equals(r.user)) return o.id() + " belongs to " + o.owner;
            char t = r.get("childType").charAt(0);
            List<String> names = r.all("child.name"), owners = r.all("child.owner"), list = o.list(t);
            list.clear();
            for (int i = 0; i < names.size(); i++) list.add(t == 'U' || t == 'F' ? names.get(i) : owners.get(i) + "!" + names.get(i));
            return null;
        }
        case "02-O-GH": return help(r.get("keyword"), out);
        case "02-P-Cr": {
            if (find("P", r.user, r.get("project.name")) != null) return "Project " + r.user + "!" + r.get("project.name") + " exists";
            create('P', r.user, r.get("project.name")).list('U').add(r.user);
            return null;
        }
        case "02-P-De":
        case "02-D-De":
        case "02-T-De":
        case "02-Q-De": return delete(r, prefix(script));
        case "02-P-Co":
        case "02-D-Co":
        case "02-T-Co":
        case "02-Q-Co": return copy(r, script.charAt(3), prefix(script));
        case "02-P-Op":
        case "02-D-Op":
        case "02-T-Op":
        case "02-Q-Op": {
            o = r.obj(script.equals("02-P-Op") ? "object" : prefix(script));
            if (o == null) return "No such object";
            out.text("description", o.description);
            if (o.type == 'D') {
                out.put("numents", 'I', List.of(o.records.size()));
                out.put("variables", 'T', o.variables);
            }
            if (o.type == 'T' || o.type == 'Q') out.put("mapping", 'T', o.mapping);
            if (o.type == 'T') {
                out.text("lastmodified", o.lastModified);
                out.text("script-input", o.scriptInput);
                out.text("script-output", o.scriptOutput);
                out.text("script", o.script);
            }
            return null;
        }
        case "02-P-Sa":
        case "02-D-Sa":
        case "02-T-Sa":
        case "02-Q-Sa": {
            o = r.obj(prefix(script));
            if (o == null) return "No such object";
            if (!o.owner.equals(r.user)) return o.id() + " belongs to " + o.owner;
            o.description = r.get("description");
            if (o.type == 'T' || o.type == 'Q') {
                o.mapping = new ArrayList<>(r.all("mapping"));
                o.input = r.get("input");
                o.output = r.get("output");
                o.names = r.get("names");
            }
            if (o.type == 'T') {
                o.scriptInput = r.get("script-input");
                o.scriptOutput = r.get("script-output");
                o.script = r.get("script");
                o.lastModified = now();
                out.text("lastmodified", o.lastModified);
            }
            return null;
        }
        case "02-D-LD": return load(r);
        case "02-D-PS": return search(r, out);
        case "02-T-Cr": {
            o = r.obj("parent");
            if (o == null) return "No such parent";
            if (find("T", r.user, r.get("tool.name")) != null) return "Tool " + r.user + "!" + r.get("tool.name") + " exists";
            o.list('T').add(create('T', r.user, r.get("tool.name")).id());
            return null;
        }
        case "02-T-KS": {
            o = r.obj("project");
            if (o == null) return "No such project";
            List<String> found = new ArrayList<>();
            for (String id : children(o, 'T')) {
                Obj t = objects.get("T:" + id);
                for (String k : r.all("keywords"))
                    if (t != null && !found.contains(id) && (t.name + " " + t.description).toLowerCase().contains(k.toLowerCase())) found.add(id);
            }
            out.put("tools", 'T', found);
            return null;
        }
        case "02-Q-Cr": {
            Obj p = r.obj("project"), t = r.obj("tool");
            if (p == null || t == null) return "No such project or tool";
            if (find("Q", r.user, r.get("query.name")) != null) return "Query " + r.user + "!" + r.get("query.name") + " exists";
            o = create('Q', r.user, r.get("query.name"));
            o.mapping.add(step(1, t.id(), t.input, t.output, t.names, true));
            o.input = t.input;
            o.output = t.output;
            o.names = t.names;
            p.list('Q').add(o.id());
            return null;
        }
        }
        // The rest work on a query and one of its instances.
        o = r.obj(script.startsWith("02-Q") ? "query" : "object");
        if (o == null) return "No such query";
        String name = r.get(script.equals("02-Q-Ha") ? "queryInstance" : script.equals("02-L-Ge") ? "instance.name" : "instanceName");
        Instance in = o.instances.get(name);
        switch (script) {
        case "02-Q-Ru":
            o.instances.put(String.valueOf(++o.runs), new Instance());
            return null;
        case "02-Q-GI": {
            List<String> stats = new ArrayList<>();
            for (Instance i : o.instances.values()) stats.add(i.status);
            out.put("names", 'T', new ArrayList<>(o.instances.keySet()));
            out.put("stats", 'T', stats);
            return null;
        }
        case "02-F-GU":
        case "02-F-De": {
            String fig = r.get(script.equals("02-F-GU") ? "figureName" : "figure");
            if (!o.figures.containsKey(fig)) return "No figure " + fig;
            if (script.equals("02-F-GU")) out.text("url", "figures/" + o.owner + "/" + o.name + "/" + fig);
            else {
                o.figures.remove(fig);
                o.list('F').remove(fig);
            }
            return null;
        }
        }
        if (in == null) return "No instance " + name + " of " + o.id();
        switch (script) {
        case "02-Q-GS": {
            String was = in.status;
            if (was.equals("Running")) complete(o, name, in);
            if (was.equals("Queued")) in.status = "Running";
            if (!was.equals(in.status)) in.log.append(in.status).append(" at ").append(now()).append('\n');
            out.text("status", in.status);
            return null;
        }
        case "02-Q-Ha":
            if (!in.status.equals("Queued") && !in.status.equals("Running")) return "Instance " + name + " is " + in.status;
            in.status = "Halted";
            in.log.append("Halted at ").append(now()).append('\n');
            return null;
        case "02-Q-DI":
            o.instances.remove(name);
            return null;
        case "02-L-Ge":
            out.text("log.contents", in.log.toString());
            return null;
        }
        return "Unknown script " + script;
    }

    /** The children of type t of an object; the ALL project lists what its owner owns. */
    List<String> children(Obj p, char t) {
        if (!p.name.equals("ALL") || p.type != 'P' || t == 'U') return p.list(t);
        List<String> l = new ArrayList<>();
        for (Obj o : objects.values()) if (o.type == t && o.owner.equals(p.owner)) l.add(o.id());
        return l;
    }

    /** The projects of a user, or the datasets, tools or queries the user can reach. */
    List<String> userChildren(String user, char t) {
        LinkedHashSet<String> l = new LinkedHashSet<>();
        for (Obj o : objects.values()) {
            if (t == 'P' && o.type == 'P' && (o.owner.equals(user) || o.list('U').contains(user))) l.add(o.id());
            if (t != 'P' && o.type == t && (o.owner.equals(user) || o.owner.equals("SYSTEM"))) l.add(o.id());
        }
        if (t != 'P') for (String p : userChildren(user, 'P')) l.addAll(children(objects.get("P:" + p), t));
        return new ArrayList<>(l);
    }

    String listChildren(Req r, Reply out) {
        char t = r.get("childType").charAt(0);
        String type = r.get("object.type");
        Obj p = r.obj("object");
        List<String> kids;
        if (type.equals("B")) kids = new ArrayList<>(users.keySet());
        else if (type.equals("U")) kids = userChildren(r.get("object.name"), t);
        else if (p == null) return "No such object " + r.get("object.owner") + "!" + r.get("object.name");
        else kids = children(p, t);
        StringBuilder exist = new StringBuilder();
        List<String> inputs = new ArrayList<>(), outputs = new ArrayList<>(), names = new ArrayList<>();
        for (String k : kids) {
            Obj o = objects.get(t + ":" + k);
            boolean there = t == 'U' ? users.containsKey(k) : t == 'F' ? p.figures.containsKey(k) : o != null;
            exist.append(there ? 'Y' : 'N');
            inputs.add(o == null ? "" : o.input);
            outputs.add(o == null ? "" : o.output);
            names.add(o == null ? "" : o.names);
        }
        out.put("child", 'T', kids);
        out.text("exist", exist.toString());
        if (t == 'T' || t == 'Q') {
            out.put("input", 'T', inputs);
            out.put("output", 'T', outputs);
            out.put("names", 'T', names);
        }
        return null;
    }

    String delete(Req r, String prefix) {
        Obj o = r.obj(prefix);
        if (o == null) return "No such " + prefix;
        if (o.type == 'P' && o.name.equals("ALL")) return "Cannot delete " + o.id();
        if (!o.owner.equals(r.user)) return o.id() + " belongs to " + o.owner;
        objects.remove(o.type + ":" + o.id());
        Obj p = r.obj("parent");
        if (p != null) p.list(o.type).remove(o.id());
        return null;
    }

    String copy(Req r, char t, String prefix) {
        Obj old = r.obj(prefix + "Old");
        String name = r.get(prefix + "New.name");
        if (old == null) return "No such " + prefix;
        if (find(String.valueOf(t), r.user, name) != null) return r.user + "!" + name + " exists";
        Obj c = create(t, r.user, name);
        for (Character k : old.children.keySet()) c.list(k).addAll(old.list(k));
        c.list('F').clear();
        if (t == 'P' && !c.list('U').contains(r.user)) c.list('U').add(r.user);
        c.description = old.description;
        c.mapping = new ArrayList<>(old.mapping);
        c.input = old.input;
        c.output = old.output;
        c.names = old.names;
        c.scriptInput = old.scriptInput;
        c.scriptOutput = old.scriptOutput;
        c.script = old.script;
        c.variables = old.variables;
        c.records = old.records;
        Obj p = r.obj("parent");
        if (p != null) p.list(t).add(c.id());
        return null;
    }

    static List<String> read(String url) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
            for (String line = br.readLine(); line != null; line = br.readLine()) lines.add(line);
        }
        return lines;
    }

    String load(Req r) {
        Obj p = r.obj("project");
        String name = r.get("name"), format = r.get("format");
        if (p == null) return "No such project";
        if (find("D", r.user, name) != null) return "Dataset " + r.user + "!" + name + " exists";
        if (!format.equals("Simple") && !format.equals("ASCII")) return "This stand-in server reads text data only (Simple or ASCII), not " + format;
        List<String> lines, names;
        try {
            lines = read(r.get("dataurl"));
            names = format.equals("ASCII") ? words(String.join(" ", read(r.get("tinurl")))) : lines.isEmpty() ? null : words(lines.remove(0));
        } catch (IOException e) {
            return e.toString();
        }
        if (names == null) return "No data at " + r.get("dataurl");
        Obj d = create('D', r.user, name);
        fill(d, names, lines);
        d.description = format + " data loaded from " + r.get("dataurl");
        p.list('D').add(d.id());
        return null;
    }

    static double keV(String value, String units) { return Double.parseDouble(value) * (units.equals("m") ? 1000 : 1); }

    String search(Req r, Reply out) {
        double min = keV(r.get("energy.min"), r.get("energy.min.units")), max = keV(r.get("energy.max"), r.get("energy.max.units"));
        List<String> found = new ArrayList<>();
        for (Obj d : objects.values()) {
            String[] s = d.props;
            if (s == null || s[0].compareTo(r.get("time.end")) > 0 || s[1].compareTo(r.get("time.start")) < 0) continue;
            if (Double.parseDouble(s[4]) > max || Double.parseDouble(s[5]) < min || !r.all("region").contains(s[2])) continue;
            for (String particle : s[3].split(" ")) if (r.all("particle").contains(particle) && !found.contains(d.id())) found.add(d.id());
        }
        out.put("datasets", 'T', found);
        return null;
    }

    String help(String keyword, Reply out) {
        String text = help.get(keyword);
        TreeSet<String> all = new TreeSet<>(help.keySet());
        all.add("help.general.index");
        for (Obj o : objects.values()) {
            String k = "help." + (o.type == 'D' ? "dataset." : "tool.") + o.name;
            if (o.owner.equals("SYSTEM") && (o.type == 'D' || o.type == 'T')) {
                all.add(k);
                if (k.equals(keyword)) text = o.name + "\n\n" + o.description;
            }
        }
        if (keyword.equals("help.general.index")) text = "Index\n\n" + String.join("\n", all);
        if (text == null) return "No help for " + keyword;
        out.text("help", text);
        return null;
    }

    /** Ends a run: writes what each step received into the log and draws the figure. */
    void complete(Obj q, String name, Instance in) throws IOException {
        List<Double> ys = null;
        for (String st : q.mapping) {
            String[] parts = st.split(";");
            in.log.append("Step ").append(parts[0].trim()).append('\n');
            for (int i = 2; i < parts.length; i++) {
                String link = parts[i].trim();
                int c = link.indexOf(':');
                String src = link.substring(c + 1), what;
                Obj d = objects.get("D:" + src);
                if (src.equals("?")) what = "free";
                else if (src.startsWith("[")) what = "value " + src.substring(1, src.length() - 1);
                else if (src.contains(">")) what = "output " + src + " of an earlier step";
                else what = "dataset " + src + (d == null ? " (missing)" : " with " + d.records.size() + " records");
                in.log.append("  input ").append(link, 0, c).append(": ").append(what).append('\n');
                if (ys == null && d != null && !src.contains(">")) {
                    ys = new ArrayList<>();
                    for (String[] rec : d.records) {
                        try {
                            ys.add(Double.parseDouble(rec[0]));
                        } catch (NumberFormatException e) {
                            // only the values that are numbers are plotted
                        }
                    }
                }
            }
        }
        in.status = "Completed";
        q.figures.put(name + ".png", plot(ys));
        if (!q.list('F').contains(name + ".png")) q.list('F').add(name + ".png");
    }

    /** A line plot of the values on a pair of axes; an empty axis when there are none. */
    static byte[] plot(List<Double> ys) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.black);
        g.drawLine(30, 210, 310, 210);
        g.drawLine(30, 10, 30, 210);
        if (ys != null && ys.size() > 1) {
            double lo = ys.stream().min(Double::compare).get(), hi = ys.stream().max(Double::compare).get();
            double span = hi > lo ? hi - lo : 1;
            g.setColor(Color.blue);
            for (int i = 1; i < ys.size(); i++)
                g.drawLine(30 + 280 * (i - 1) / (ys.size() - 1), 210 - (int) (200 * (ys.get(i - 1) - lo) / span),
                           30 + 280 * i / (ys.size() - 1), 210 - (int) (200 * (ys.get(i) - lo) / span));
        }
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    void figure(HttpExchange ex, String[] path) throws IOException {
        byte[] png = null;
        synchronized (this) {
            Obj q = path.length == 5 ? find("Q", path[2], path[3]) : null;
            if (q != null) png = q.figures.get(path[4]);
        }
        if (png == null) send(ex, 404, "No such figure");
        else send(ex, 200, "image/png", png);
    }

    void listing(HttpExchange ex, Req r) throws IOException {
        Obj d = r.obj("dataset");
        if (r.get("format").equals("CDF")) {
            send(ex, 501, "This stand-in server lists in ASCII only");
            return;
        }
        if (d == null) {
            send(ex, 404, "No such dataset");
            return;
        }
        List<String> vars = r.all("variables");
        StringBuilder sb = new StringBuilder(String.join(" ", vars)).append('\n');
        int end = Math.min(Integer.parseInt(r.get("end").trim()), d.records.size());
        for (int i = Math.max(Integer.parseInt(r.get("start").trim()), 1); i <= end; i++) {
            List<String> fields = new ArrayList<>();
            for (String v : vars) fields.add(d.records.get(i - 1)[d.variables.indexOf(v)]);
            sb.append(String.join(" ", fields)).append('\n');
        }
        send(ex, 200, sb.toString());
    }

    public static HttpServer start(int port, String seed) throws IOException {
        SedatServer handler = new SedatServer();
        handler.seed(Paths.get(seed));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/seed.txt");
        System.out.println("SEDAT stand-in server listening on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
