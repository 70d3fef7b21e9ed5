/*
 * BugzillaStub: a stand-in for the Bugzilla server and the wiki page index, for local runs and
 * tests of BugEye. It is not a real bug tracker: it keeps users, products, bugs, their comments
 * and change history in memory (seeded from a small text file, never written back) and answers
 * exactly the requests that bugzilla.BugzillaClient and wiki.WikiPrefixFetcher make, in the reply
 * shapes they parse with app.xml.XmlNode. Every reply is built from the current state, and each
 * request is logged as one line on stdout.
 *
 *   java stubs/BugzillaStub.java <port> <data file>      (port 0 picks a free port)
 *
 * Prints "listening on 127.0.0.1:PORT" once ready. Listens on 127.0.0.1 only. Storage.URL is
 * http://127.0.0.1:PORT/ and WIKI.URL is http://127.0.0.1:PORT/wiki/ . Pages are matched on the
 * last path segment, so any base path works. Every reply is HTTP 200; errors are XML-RPC faults
 * or pages with the error titles the client knows.
 *
 *   POST xmlrpc.cgi         User.login, Product.get_selectable_products, Product.get, Bug.create
 *   GET  enter_bug.cgi      ?product=P: selects component, version, target_milestone,
 *                           assigned_to, priority
 *   GET  buglist.cgi        RDF list; filters product, bug_id (also "1,2"), repeated bug_status
 *   GET  show_bug.cgi       ?id=N, bug page with the session's form token
 *   GET  show_activity.cgi  ?id=N, change history table
 *   POST process_bug.cgi    applies a change form, records one change set
 *   GET/POST editcomponents.cgi, editversions.cgi, editmilestones.cgi (action=add / action=new)
 *   GET  wiki/index.php     ?title=Special:Prefixindex&from=PREFIX&namespace=0, or ?title=PAGE
 *
 * Writes (Bug.create, process_bug, edit*) need the session cookie set by User.login and, for
 * forms, that session's token; a wrong token gets a "Suspicious Action" page with the right one.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.*;

/**
 * Serves a small in-memory imitation of Bugzilla from static collections that every request reads
 * and changes under one synchronized handler. Unlike Bugzilla, it has no permission groups and no
 * status workflow: any logged-in user may change any bug or product, and any listed status may
 * follow any other. Replies carry only the fields and markup built here, not the full pages or
 * method results that Bugzilla produces.
 */
public class BugzillaStub {

    static class User { int id; String login, password, name; }
    static class Product {
        int id; String name, description = "";
        Map<String, String[]> components = new LinkedHashMap<>(); // name -> {owner login, description}
        Set<String> versions = new LinkedHashSet<>(), milestones = new LinkedHashSet<>();
        List<String> priorities = new ArrayList<>();
    }
    static class Change { String who, when; List<String[]> rows = new ArrayList<>(); } // {label, removed, added}
    static class Bug {
        int id;
        Map<String, String> f = new LinkedHashMap<>();   // RDF field name -> value, plus product, short_desc, dup_id, custom fields
        List<String[]> comments = new ArrayList<>();    // {who, when, text}
        List<Change> history = new ArrayList<>();
    }
    static class Node { String name; List<Node> kids = new ArrayList<>(); StringBuilder text = new StringBuilder(); Node(String n) { name = n; } }

    static final Map<String, User> users = new LinkedHashMap<>();          // by login
    static final Map<String, Product> products = new LinkedHashMap<>();    // by name
    static final TreeMap<Integer, Bug> bugs = new TreeMap<>();
    static final TreeSet<String> wikiPages = new TreeSet<>();
    static final Map<String, String> sessions = new HashMap<>();           // session cookie -> login
    static final Map<String, String> tokens = new HashMap<>();             // session cookie -> form token

    static final List<String> STATUSES = List.of("NEW", "ASSIGNED", "REOPENED", "RESOLVED", "VERIFIED", "CLOSED");
    static final List<String> OPEN = List.of("NEW", "ASSIGNED", "REOPENED");
    static final List<String> RESOLUTIONS = List.of("FIXED", "INVALID", "WONTFIX", "DUPLICATE", "WORKSFORME");
    static final List<String> SEVERITIES = List.of("blocker", "critical", "major", "normal", "minor", "trivial", "enhancement");
    /** Bug fields that are not custom fields; everything else in Bug.f is emitted as bz:NAME. */
    static final Set<String> CORE = Set.of("product", "component", "version", "target_milestone", "bug_severity",
            "bug_status", "resolution", "opendate", "changeddate", "reporter", "assigned_to", "short_desc",
            "estimated_time", "remaining_time", "actual_time", "priority", "dup_id");
    /** process_bug form fields -> activity labels, in the order rows are recorded. */
    static final String[][] FORM_FIELDS = {{"bug_status", "Status"}, {"resolution", "Resolution"}, {"dup_id", "Duplicate Of"},
            {"short_desc", "Summary"}, {"component", "Component"}, {"version", "Version"},
            {"target_milestone", "Target Milestone"}, {"bug_severity", "Severity"}, {"assigned_to", "Assignee"},
            {"priority", "Priority"}};
    static final Set<String> FORM_OTHER = Set.of("token", "id", "comment", "work_time", "remaining_time", "estimated_time");
    static final Set<String> CREATE_KEYS = Set.of("product", "component", "summary", "version", "description", "priority",
            "severity", "assigned_to", "status", "target_milestone", "estimated_time", "remaining_time");
    static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java BugzillaStub.java <port> <data file>");
            System.exit(2);
        }
        load(Path.of(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0])), 0);
        server.createContext("/", BugzillaStub::handle);
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    // ---------------------------------------------------------------- seed data

    /** Records start at column 0 with "KIND KEY"; indented "name: value" lines belong to the last record. */
    static void load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] head = null;
        List<String[]> fields = new ArrayList<>();
        for (int n = 0; n <= lines.size(); n++) {
            String line = n < lines.size() ? lines.get(n).stripTrailing() : "END";
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            if (!Character.isWhitespace(line.charAt(0))) {
                if (head != null) record(head, fields);
                head = line.trim().split("\\s+", 2);
                fields = new ArrayList<>();
            } else {
                int c = line.indexOf(':');
                if (c < 0 || head == null) throw new IllegalArgumentException(file + ":" + (n + 1) + ": expected 'name: value'");
                fields.add(new String[]{line.substring(0, c).trim(), line.substring(c + 1).trim()});
            }
        }
    }

    static void record(String[] head, List<String[]> fields) {
        String key = head.length > 1 ? head[1] : "";
        switch (head[0]) {
            case "user" -> {
                User u = new User();
                u.login = key; u.id = users.size() + 1; u.password = ""; u.name = key;
                for (String[] kv : fields) switch (kv[0]) {
                    case "id" -> u.id = Integer.parseInt(kv[1]);
                    case "password" -> u.password = kv[1];
                    case "name" -> u.name = kv[1];
                    default -> throw new IllegalArgumentException("user " + key + ": unknown field " + kv[0]);
                }
                users.put(u.login, u);
            }
            case "product" -> {
                Product p = new Product();
                p.name = key; p.id = products.size() + 1;
                for (String[] kv : fields) switch (kv[0]) {
                    case "id" -> p.id = Integer.parseInt(kv[1]);
                    case "description" -> p.description = kv[1];
                    case "component" -> {
                        String[] c = (kv[1] + "||").split("\\s*\\|\\s*", -1);
                        p.components.put(c[0], new String[]{c[1], c[2]});
                    }
                    case "versions" -> p.versions.addAll(list(kv[1]));
                    case "milestones" -> p.milestones.addAll(list(kv[1]));
                    case "priorities" -> p.priorities.addAll(list(kv[1]));
                    default -> throw new IllegalArgumentException("product " + key + ": unknown field " + kv[0]);
                }
                if (p.milestones.isEmpty()) p.milestones.addAll(p.versions);
                products.put(p.name, p);
            }
            case "bug" -> {
                Bug b = newBug(Integer.parseInt(key));
                for (String[] kv : fields) switch (kv[0]) {
                    case "comment" -> b.comments.add(kv[1].split("\\s*\\|\\s*", 3));
                    case "change" -> {
                        String[] r = kv[1].split("\\s*\\|\\s*", -1);
                        if (r.length != 5) throw new IllegalArgumentException("bug " + key + ": change needs who | when | label | removed | added");
                        Change last = b.history.isEmpty() ? null : b.history.get(b.history.size() - 1);
                        if (last == null || !last.who.equals(r[0]) || !last.when.equals(r[1])) {
                            last = new Change(); last.who = r[0]; last.when = r[1];
                            b.history.add(last);
                        }
                        last.rows.add(new String[]{r[2], r[3], r[4]});
                    }
                    case "estimated_time", "remaining_time", "actual_time" -> b.f.put(kv[0], hours(Double.parseDouble(kv[1])));
                    default -> {
                        if (!CORE.contains(kv[0]) && !kv[0].matches("cf_[A-Za-z0-9_]+"))
                            throw new IllegalArgumentException("bug " + key + ": unknown field " + kv[0] + " (custom fields start with cf_)");
                        b.f.put(kv[0], kv[1]);
                    }
                }
                if (!products.containsKey(b.f.get("product"))) throw new IllegalArgumentException("bug " + key + ": unknown product");
                if (b.f.get("changeddate").isEmpty()) b.f.put("changeddate", b.f.get("opendate"));
                bugs.put(b.id, b);
            }
            case "wiki" -> wikiPages.add(key);
            default -> throw new IllegalArgumentException("unknown record kind: " + head[0]);
        }
    }

    static Bug newBug(int id) {
        Bug b = new Bug();
        b.id = id;
        for (String k : CORE) b.f.put(k, k.endsWith("_time") ? "0.00" : "");
        b.f.putAll(Map.of("bug_severity", "normal", "bug_status", "NEW", "priority", "P3", "opendate", now()));
        return b;
    }

    static List<String> list(String s) { return s.isBlank() ? List.of() : Arrays.asList(s.trim().split("\\s*,\\s*")); }

    // ---------------------------------------------------------------- HTTP

    static synchronized void handle(HttpExchange ex) throws IOException {
        String out, type = "text/html; charset=UTF-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            String page = path.substring(path.lastIndexOf('/') + 1);
            Map<String, List<String>> q = decodeForm(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String sid = sessionOf(ex.getRequestHeaders().get("Cookie"));
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            if (post && !page.equals("xmlrpc.cgi")) q.putAll(decodeForm(body));
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (sessions.containsKey(sid) ? " [" + sessions.get(sid) + "]" : ""));
            switch (page) {
                case "xmlrpc.cgi" -> { type = "text/xml; charset=UTF-8"; out = xmlRpc(body, sid, ex); }
                // Answers in RDF whatever the ctype parameter says, while Bugzilla's buglist.cgi
                // gives HTML unless ctype=rdf is asked for. The columns are also fixed here rather
                // than chosen by a columnlist parameter.
                case "buglist.cgi" -> { type = "text/xml; charset=UTF-8"; out = bugList(q); }
                case "enter_bug.cgi" -> out = enterBug(one(q, "product"));
                case "show_bug.cgi" -> out = showBug(one(q, "id"), sid);
                case "show_activity.cgi" -> out = showActivity(one(q, "id"));
                case "process_bug.cgi" -> out = post ? processBug(q, sid) : page("Internal Error", "<p>process_bug.cgi needs a POST.</p>");
                case "editcomponents.cgi", "editversions.cgi", "editmilestones.cgi" -> out = post ? editPost(page, q, sid) : editGet(page, q, sid);
                case "index.php" -> out = wiki(path, q);
                default -> out = page("Not Found", "<p>No such page: " + esc(path) + "</p>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = type.startsWith("text/xml") ? fault(32000, "Internal error: " + e) : page("Internal Error", "<p>" + esc(String.valueOf(e)) + "</p>");
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Parses "a=1&b=2&b=3" (URL-encoded UTF-8); an empty or null string gives an empty map. */
    static Map<String, List<String>> decodeForm(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int e = part.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? part : part.substring(0, e), StandardCharsets.UTF_8);
            String v = e < 0 ? "" : URLDecoder.decode(part.substring(e + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    static String one(Map<String, List<String>> m, String k) { List<String> l = m.get(k); return l == null ? null : l.get(0); }

    /** The Bugzilla_logincookie value from the Cookie header(s), or null. Empty headers are fine. */
    static String sessionOf(List<String> headers) {
        if (headers == null) return null;
        for (String h : headers)
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("Bugzilla_logincookie")) return kv[1];
            }
        return null;
    }

    // ---------------------------------------------------------------- XML-RPC

    static String xmlRpc(String body, String sid, HttpExchange ex) {
        Node call = child(parseXml(body), "methodCall");
        Node name = child(call, "methodName");
        if (name == null) return fault(32700, "No methodName in the request.");
        Map<String, Object> p = new LinkedHashMap<>();
        Node param = child(child(call, "params"), "param");
        if (param != null) {   // the client puts <struct> straight into <param>; standard callers wrap it in <value>
            Node s = child(param, "struct");
            Object v = s != null ? struct(s) : child(param, "value") != null ? value(child(param, "value")) : null;
            if (v instanceof Map<?, ?> map) for (Map.Entry<?, ?> e : map.entrySet()) p.put((String) e.getKey(), e.getValue());
        }
        String method = name.text.toString().trim();
        switch (method) {
            case "User.login": {
                User u = users.get(str(p, "login"));
                if (u == null || !u.password.equals(str(p, "password")))
                    return fault(300, "The username or password you entered is not valid.");
                String id = hex(16);
                sessions.put(id, u.login);
                tokens.put(id, hex(8));
                ex.getResponseHeaders().add("Set-Cookie", "Bugzilla_login=" + u.id + "; path=/; HttpOnly");
                ex.getResponseHeaders().add("Set-Cookie", "Bugzilla_logincookie=" + id + "; path=/; HttpOnly");
                return reply(member("id", "<int>" + u.id + "</int>"));
            }
            // Lists every product, even without a login, while Bugzilla lists only the products
            // the caller may search or file bugs in.
            case "Product.get_selectable_products": {
                StringBuilder ids = new StringBuilder();
                for (Product pr : products.values()) ids.append("<value><int>").append(pr.id).append("</int></value>");
                return reply(member("ids", "<array><data>" + ids + "</data></array>"));
            }
            // Each matching product gets only id, name and description, while Bugzilla's
            // Product.get also returns components, versions, milestones and other details.
            case "Product.get": {
                Set<String> want = new HashSet<>();
                for (String k : new String[]{"ids", "names"})
                    if (p.get(k) instanceof List<?> l) for (Object o : l) want.add(String.valueOf(o).trim());
                StringBuilder data = new StringBuilder();
                for (Product pr : products.values())
                    if (want.contains(String.valueOf(pr.id)) || want.contains(pr.name))
                        data.append("<value><struct>").append(member("id", "<int>" + pr.id + "</int>"))
                            .append(member("name", "<string>" + esc(pr.name) + "</string>"))
                            .append(member("description", "<string>" + esc(pr.description) + "</string>"))
                            .append("</struct></value>");
                return reply(member("products", "<array><data>" + data + "</data></array>"));
            }
            case "Bug.create":
                return createBug(p, sessions.get(sid));
            default:
                return fault(32601, "The method '" + method + "' is not supported by this server.");
        }
    }

    static String createBug(Map<String, Object> p, String who) {
        if (who == null) return fault(410, "You must log in before using this part of Bugzilla.");
        Product pr = products.get(str(p, "product"));
        if (pr == null) return fault(106, "There is no product named '" + str(p, "product") + "'.");
        String comp = str(p, "component"), version = str(p, "version"), summary = str(p, "summary");
        if (!pr.components.containsKey(comp)) return fault(51, "There is no component named '" + comp + "' in the '" + pr.name + "' product.");
        if (!pr.versions.contains(version)) return fault(104, "There is no version named '" + version + "' in the '" + pr.name + "' product.");
        if (summary == null || summary.isBlank()) return fault(116, "You must enter a summary for this bug.");
        // With no target_milestone the version name is used and must also be a milestone of the
        // product. Bugzilla falls back to the product's default milestone instead.
        String target = p.containsKey("target_milestone") ? str(p, "target_milestone") : version;
        if (!pr.milestones.contains(target)) return fault(105, "There is no milestone named '" + target + "' in the '" + pr.name + "' product.");
        // With no priority the middle entry of the product's list is taken, so P1, P2, P3, P4, P5
        // gives index 5 / 2 = 2, which is P3. Bugzilla uses its configured default priority.
        String priority = p.containsKey("priority") ? str(p, "priority") : (pr.priorities.isEmpty() ? "" : pr.priorities.get(pr.priorities.size() / 2));
        if (!pr.priorities.contains(priority)) return fault(104, "There is no Priority named '" + priority + "'.");
        String severity = p.containsKey("severity") ? str(p, "severity") : "normal";
        if (!SEVERITIES.contains(severity)) return fault(104, "There is no Severity named '" + severity + "'.");
        String status = p.containsKey("status") ? str(p, "status") : "NEW";
        if (!OPEN.contains(status)) return fault(104, "A new bug cannot have the status '" + status + "'.");
        String assignee = str(p, "assigned_to");
        if (assignee == null || assignee.isEmpty()) assignee = pr.components.get(comp)[0];
        if (!users.containsKey(assignee)) return fault(51, "There is no user named '" + assignee + "'.");

        Bug b = newBug(bugs.isEmpty() ? 1 : bugs.lastKey() + 1);
        b.f.putAll(Map.of("product", pr.name, "component", comp, "version", version, "target_milestone", target,
                "short_desc", summary, "priority", priority, "bug_severity", severity, "bug_status", status,
                "reporter", who, "assigned_to", assignee));
        b.f.put("changeddate", b.f.get("opendate"));
        for (String k : new String[]{"estimated_time", "remaining_time"})
            if (p.containsKey(k)) b.f.put(k, hours(Double.parseDouble(str(p, k))));
        // Any other parameter with an identifier-like name is stored as a field and later listed
        // as bz:NAME. Bugzilla accepts only the custom fields that are defined on the server.
        for (String k : p.keySet())
            if (!CREATE_KEYS.contains(k) && !CORE.contains(k) && k.matches("[A-Za-z_][A-Za-z0-9_]*")) b.f.put(k, str(p, k));
        String description = str(p, "description");
        if (description != null && !description.isEmpty()) b.comments.add(new String[]{who, b.f.get("opendate"), description});
        bugs.put(b.id, b);
        return reply(member("id", "<int>" + b.id + "</int>"));
    }

    static String str(Map<String, Object> p, String k) { Object o = p.get(k); return o == null ? null : String.valueOf(o); }

    static String reply(String members) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><params><param><value><struct>" + members
                + "</struct></value></param></params></methodResponse>";
    }

    /** faultString comes first, with an explicit string: the client reads only the first member. */
    static String fault(int code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><fault><value><struct>"
                + member("faultString", "<string>" + esc(message) + "</string>") + member("faultCode", "<int>" + code + "</int>")
                + "</struct></value></fault></methodResponse>";
    }

    static String member(String name, String valueXml) { return "<member><name>" + name + "</name><value>" + valueXml + "</value></member>"; }

    static final Pattern TAG = Pattern.compile("<!--.*?-->|<!\\[CDATA\\[(.*?)]]>|<([^>]*)>", Pattern.DOTALL);
    static final Pattern ENTITY = Pattern.compile("&(lt|gt|amp|quot|apos|#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6});");

    /** A forgiving XML reader for request bodies: skips declarations, comments and DOCTYPE; end tags just close the last open element. */
    static Node parseXml(String s) {
        Node root = new Node(null);
        Deque<Node> open = new ArrayDeque<>(List.of(root));
        Matcher m = TAG.matcher(s);
        int at = 0;
        while (m.find()) {
            open.peek().text.append(unescape(s.substring(at, m.start()))).append(m.group(1) == null ? "" : m.group(1));
            at = m.end();
            String tag = m.group(2) == null ? "!" : m.group(2).trim();
            if (tag.startsWith("?") || tag.startsWith("!")) continue;
            if (tag.startsWith("/")) { if (open.size() > 1) open.pop(); continue; }
            Node n = new Node(tag.replaceAll("/$", "").trim().split("\\s+")[0]);
            open.peek().kids.add(n);
            if (!tag.endsWith("/")) open.push(n);
        }
        return root;
    }

    static Node child(Node n, String name) {
        if (n != null) for (Node k : n.kids) if (k.name.equals(name)) return k;
        return null;
    }

    /** int, i4, double, boolean, string and untyped values come back as String; arrays as List; structs as Map. */
    static Object value(Node v) {
        if (v.kids.isEmpty()) return v.text.toString();
        Node t = v.kids.get(0);
        switch (t.name) {
            case "array": {
                List<Object> l = new ArrayList<>();
                Node data = child(t, "data");
                if (data != null) for (Node k : data.kids) if (k.name.equals("value")) l.add(value(k));
                return l;
            }
            case "struct": return struct(t);
            case "nil": return null;
            default: return t.name.equals("string") ? t.text.toString() : t.text.toString().trim();
        }
    }

    static Map<String, Object> struct(Node s) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Node mem : s.kids) {
            Node n = child(mem, "name"), v = child(mem, "value");
            if (mem.name.equals("member") && n != null && v != null) m.put(n.text.toString().trim(), value(v));
        }
        return m;
    }

    static String unescape(String s) {
        return ENTITY.matcher(s).replaceAll(m -> {
            String e = m.group(1);
            String c = switch (e) {
                case "lt" -> "<"; case "gt" -> ">"; case "amp" -> "&"; case "quot" -> "\""; case "apos" -> "'";
                default -> Character.toString(e.charAt(1) == 'x' || e.charAt(1) == 'X' ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1)));
            };
            return Matcher.quoteReplacement(c);
        });
    }

    // ---------------------------------------------------------------- pages read by the client

    static String enterBug(String name) {
        Product pr = products.get(String.valueOf(name));
        if (pr == null) return noProduct(name);
        StringBuilder b = new StringBuilder("<h1>Enter a bug for " + esc(pr.name) + "</h1>\n<form method=\"post\" action=\"post_bug.cgi\">\n");
        b.append(select("component", pr.components.keySet())).append(select("version", pr.versions))
         .append(select("target_milestone", pr.milestones));
        b.append("<select name=\"assigned_to\">");
        for (User u : users.values())
            b.append("<option value=\"").append(esc(u.name + " <" + u.login + ">")).append("\">").append(esc(u.name)).append("</option>");
        b.append("</select>\n").append(select("priority", pr.priorities)).append("</form>");
        return page("Enter Bug: " + esc(pr.name), b.toString());
    }

    static String select(String name, Collection<String> values) {
        StringBuilder b = new StringBuilder("<select name=\"" + name + "\">");
        for (String v : values) b.append("<option value=\"").append(esc(v)).append("\">").append(esc(v)).append("</option>");
        return b.append("</select>\n").toString();
    }

    static String noProduct(String name) {
        return page("Product Does Not Exist", "<p>There is no product named " + esc(name) + ". Products: " + esc(String.join(", ", products.keySet())) + "</p>");
    }

    static String bugList(Map<String, List<String>> q) {
        Set<String> names = new HashSet<>(q.getOrDefault("product", List.of()));
        Set<String> states = new HashSet<>(q.getOrDefault("bug_status", List.of()));
        Set<Integer> ids = new HashSet<>();
        for (String s : q.getOrDefault("bug_id", List.of())) for (String id : list(s)) ids.add(toInt(id));
        StringBuilder o = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RDF:RDF xmlns:RDF=\""
                + esc("http://www.w3.org/1999/02/22-rdf-syntax-ns#") + "\" xmlns:bz=\"" + esc("http://www.bugzilla.org/rdf#") + "\">\n"
                + "<bz:result RDF:about=\"buglist.cgi\"><bz:bugs><Seq>\n");
        for (Bug b : bugs.values()) {
            Map<String, String> f = b.f;
            if ((!names.isEmpty() && !names.contains(f.get("product"))) || (!states.isEmpty() && !states.contains(f.get("bug_status")))
                    || (!ids.isEmpty() && !ids.contains(b.id))) continue;
            o.append("<li><bz:bug RDF:about=\"show_bug.cgi?id=").append(b.id).append("\">\n");
            el(o, "id", String.valueOf(b.id));
            for (String k : new String[]{"component", "target_milestone", "bug_severity", "bug_status", "resolution", "version", "opendate", "changeddate"})
                el(o, k, f.get(k));
            el(o, "reporter", f.get("reporter")); el(o, "reporter_realname", realName(f.get("reporter")));
            el(o, "assigned_to", f.get("assigned_to")); el(o, "assigned_to_realname", realName(f.get("assigned_to")));
            el(o, "short_short_desc", f.get("short_desc"));
            for (String k : new String[]{"estimated_time", "remaining_time", "actual_time", "priority"}) el(o, k, f.get(k));
            for (Map.Entry<String, String> e : f.entrySet()) if (!CORE.contains(e.getKey())) el(o, e.getKey(), e.getValue());
            o.append("</bz:bug></li>\n");
        }
        return o.append("</Seq></bz:bugs></bz:result></RDF:RDF>\n").toString();
    }

    /** Never self-closing: the client reads the text of every child. */
    static void el(StringBuilder o, String name, String text) {
        o.append("<bz:").append(name).append('>').append(esc(text == null ? "" : text)).append("</bz:").append(name).append(">\n");
    }

    static String realName(String login) { User u = users.get(login); return u == null ? login : u.name; }

    static String showBug(String idText, String sid) {
        Bug b = bugs.get(toInt(idText));
        if (b == null) return page("Invalid Bug ID", "<p>Bug " + esc(idText) + " does not exist.</p>");
        StringBuilder o = new StringBuilder("<h1>Bug " + b.id + ": " + esc(b.f.get("short_desc")) + "</h1>\n<form method=\"post\" action=\"process_bug.cgi\">\n");
        if (tokens.containsKey(sid)) o.append("<input type=\"hidden\" name=\"token\" value=\"").append(tokens.get(sid)).append("\">\n");
        o.append("<input type=\"hidden\" name=\"id\" value=\"").append(b.id).append("\">\n</form>\n<table>\n");
        for (Map.Entry<String, String> e : b.f.entrySet())
            o.append("<tr><th>").append(esc(e.getKey())).append("</th><td>").append(esc(e.getValue())).append("</td></tr>\n");
        o.append("</table>\n<h2>Comments</h2>\n");
        for (String[] c : b.comments)
            o.append("<p><b>").append(esc(c[0])).append("</b> ").append(esc(c.length > 1 ? c[1] : "")).append("</p>\n<pre>")
             .append(esc(c.length > 2 ? c[2] : "")).append("</pre>\n");
        return page("Bug " + b.id + " - " + esc(b.f.get("short_desc")), o.toString());
    }

    static String showActivity(String idText) {
        Bug b = bugs.get(toInt(idText));
        if (b == null) return page("Invalid Bug ID", "<p>Bug " + esc(idText) + " does not exist.</p>");
        StringBuilder o = new StringBuilder("<p>Back to <a href=\"show_bug.cgi?id=" + b.id + "\">bug " + b.id + "</a></p>\n");
        o.append("<div id=\"bugzilla-body\">\n<table border=\"1\"><tr><th>Who</th><th>When</th><th>What</th><th>Removed</th><th>Added</th></tr>\n");
        for (Change c : b.history)
            for (int i = 0; i < c.rows.size(); i++) {
                o.append("<tr>");
                if (i == 0) o.append(td(c.who)).append(td(c.when));
                for (String cell : c.rows.get(i)) o.append(td(cell));
                o.append("</tr>\n");
            }
        o.append("</table>\n</div>");
        return page("Changes made to bug " + b.id, o.toString());
    }

    static String td(String s) { return "<td>" + esc(s) + "</td>"; }

    // ---------------------------------------------------------------- forms the client posts

    static String processBug(Map<String, List<String>> form, String sid) {
        String who = sessions.get(sid);
        if (who == null) return page("Internal Error", "<p>You must log in before changing a bug.</p>");
        String bad = badToken(form, sid);
        if (bad != null) return bad;
        Bug b = bugs.get(toInt(one(form, "id")));
        if (b == null) return page("Invalid Bug ID", "<p>Bug " + esc(one(form, "id")) + " does not exist.</p>");
        Product pr = products.get(b.f.get("product"));
        String v;
        if ((v = one(form, "component")) != null && !pr.components.containsKey(v)) return page("Invalid Component", "<p>No component " + esc(v) + ".</p>");
        if ((v = one(form, "short_desc")) != null && v.isBlank()) return page("Summary Needed", "<p>The summary may not be empty.</p>");
        if ((v = one(form, "assigned_to")) != null && !v.isEmpty() && !users.containsKey(v)) return page("Illegal Reassignment", "<p>No user " + esc(v) + ".</p>");
        // Only membership in STATUSES is checked, so a bug can move from any status to any other
        // and can keep or get a resolution while open. Bugzilla enforces its configured status
        // workflow and ties resolutions to closed states.
        if ((v = one(form, "bug_status")) != null && !STATUSES.contains(v)) return page("Illegal Bug Status Change", "<p>No status " + esc(v) + ".</p>");
        if ((v = one(form, "resolution")) != null && !v.isEmpty() && !RESOLUTIONS.contains(v)) return page("Resolution Not Allowed", "<p>No resolution " + esc(v) + ".</p>");
        // Marking a duplicate here changes only the fields. Bugzilla also adds a comment about the
        // duplicate to both bugs.
        if ("DUPLICATE".equals(one(form, "resolution")) && (!bugs.containsKey(toInt(one(form, "dup_id"))) || toInt(one(form, "dup_id")) == b.id))
            return page("Duplicate Bug Id Required", "<p>A duplicate needs the id of another existing bug.</p>");
        for (String[] check : new String[][]{{"version", String.join(",", pr.versions)}, {"target_milestone", String.join(",", pr.milestones)},
                {"priority", String.join(",", pr.priorities)}, {"bug_severity", String.join(",", SEVERITIES)}})
            if ((v = one(form, check[0])) != null && !list(check[1]).contains(v))
                return page("Internal Error", "<p>" + esc(v) + " is not a legal value for " + check[0] + ".</p>");
        Double work = num(form, "work_time"), left = num(form, "remaining_time"), estimate = num(form, "estimated_time");

        String when = now();
        List<String[]> rows = new ArrayList<>();
        for (String[] fl : FORM_FIELDS) {
            String nv = one(form, fl[0]);
            if (fl[0].equals("assigned_to") && "".equals(nv)) nv = pr.components.getOrDefault(b.f.get("component"), new String[]{who})[0];
            if (fl[0].equals("resolution") && nv == null && OPEN.contains(b.f.get("bug_status"))) nv = "";   // reopening clears it
            if (fl[0].equals("dup_id") && !"DUPLICATE".equals(b.f.get("resolution"))) nv = "";
            set(b, fl[0], fl[1], nv, rows);
        }
        // Any other form field with an identifier-like name is written to the bug, and its own
        // name is used as the activity label. Bugzilla changes only the fields it defines.
        for (String k : form.keySet())
            if (!CORE.contains(k) && !FORM_OTHER.contains(k) && k.matches("[A-Za-z_][A-Za-z0-9_]*")) set(b, k, k, one(form, k), rows);
        setHours(b, "estimated_time", "Estimated Hours", estimate, rows);
        setHours(b, "remaining_time", "Remaining Hours", left, rows);
        if (work != null && work != 0) {
            b.f.put("actual_time", hours(Double.parseDouble(b.f.get("actual_time")) + work));
            rows.add(new String[]{"Hours Worked", "", hours(work)});
        }
        String comment = one(form, "comment");
        if (comment != null && !comment.isBlank()) b.comments.add(new String[]{who, when, comment});
        if (!rows.isEmpty()) {
            Change c = new Change();
            c.who = who; c.when = when; c.rows = rows;
            b.history.add(c);
        }
        if (!rows.isEmpty() || (comment != null && !comment.isBlank())) b.f.put("changeddate", when);
        return page("Bug " + b.id + "\n    processed", "<p>Changes submitted for <a href=\"show_bug.cgi?id=" + b.id + "\">bug " + b.id + "</a> ("
                + rows.size() + " field(s) changed).</p>");
    }

    static void set(Bug b, String field, String label, String nv, List<String[]> rows) {
        if (nv == null) return;
        String old = b.f.getOrDefault(field, "");
        if (old == null) old = "";
        if (!old.equals(nv)) { rows.add(new String[]{label, old, nv}); b.f.put(field, nv); }
    }

    static void setHours(Bug b, String field, String label, Double nv, List<String[]> rows) {
        if (nv == null) return;
        String old = hours(Double.parseDouble(b.f.get(field)));
        if (!old.equals(hours(nv))) { rows.add(new String[]{label, old, hours(nv)}); b.f.put(field, hours(nv)); }
    }

    static Double num(Map<String, List<String>> form, String k) {
        String s = one(form, k);
        return s == null || s.isBlank() ? null : Double.valueOf(s.trim());
    }

    /** Null when the form carries this session's token; otherwise the page the client retries from. */
    static String badToken(Map<String, List<String>> form, String sid) {
        String want = tokens.get(sid);
        if (want != null && want.equals(one(form, "token"))) return null;
        return page("Suspicious Action", "<p>The form token is missing or out of date. Submit again with this one:</p>\n<form method=\"post\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + want + "\"></form>");
    }

    static final Map<String, String[]> EDIT = Map.of(   // page -> {form field, item word}
            "editcomponents.cgi", new String[]{"component", "Component"},
            "editversions.cgi", new String[]{"version", "Version"},
            "editmilestones.cgi", new String[]{"milestone", "Milestone"});

    static Collection<String> items(Product pr, String page) {
        return page.equals("editcomponents.cgi") ? pr.components.keySet() : page.equals("editversions.cgi") ? pr.versions : pr.milestones;
    }

    /** The add form (with the session's token) and the current items; action=add is assumed. */
    static String editGet(String page, Map<String, List<String>> q, String sid) {
        Product pr = products.get(String.valueOf(one(q, "product")));
        if (pr == null) return noProduct(one(q, "product"));
        String[] what = EDIT.get(page);
        StringBuilder o = new StringBuilder("<p>Existing: " + esc(String.join(", ", items(pr, page))) + "</p>\n<form method=\"post\" action=\"" + page
                + "\">\n<input type=\"text\" name=\"" + what[0] + "\">\n<input type=\"hidden\" name=\"product\" value=\"" + esc(pr.name)
                + "\">\n<input type=\"hidden\" name=\"action\" value=\"new\">\n");
        if (tokens.containsKey(sid)) o.append("<input type=\"hidden\" name=\"token\" value=\"").append(tokens.get(sid)).append("\">\n");
        return page("Add " + what[1] + " to the " + esc(pr.name) + " product", o.append("</form>").toString());
    }

    static String editPost(String page, Map<String, List<String>> form, String sid) {
        String who = sessions.get(sid);
        // Any logged-in user may add components, versions or milestones here, while Bugzilla
        // requires the matching admin permission.
        if (who == null) return page("Internal Error", "<p>You must log in before changing a product.</p>");
        String bad = badToken(form, sid);
        if (bad != null) return bad;
        Product pr = products.get(String.valueOf(one(form, "product")));
        if (pr == null || !"new".equals(one(form, "action"))) return editGet(page, form, sid);
        String[] what = EDIT.get(page);
        String name = one(form, what[0]);
        if (name == null || name.isBlank()) return page("Internal Error", "<p>A " + what[0] + " name is required.</p>");
        // A name that already exists is kept as it is, and the page still reports it created.
        // Bugzilla refuses a duplicate name with an error.
        if (page.equals("editcomponents.cgi")) {
            String owner = users.containsKey(one(form, "initialowner")) ? one(form, "initialowner") : who;
            String description = one(form, "description");
            pr.components.putIfAbsent(name, new String[]{owner, description == null ? name : description});
        } else {
            ((Set<String>) items(pr, page)).add(name);
        }
        return page(what[1] + " Created", "<p>The " + what[0] + " <em>" + esc(name) + "</em> is part of the " + esc(pr.name) + " product.</p>");
    }

    // ---------------------------------------------------------------- wiki

    static String wiki(String path, Map<String, List<String>> q) {
        String title = String.valueOf(one(q, "title"));
        if (title.equalsIgnoreCase("Special:Prefixindex")) {
            String from = one(q, "from") == null ? "" : one(q, "from");
            // Only namespace 0, or no namespace, gets a listing, and any other namespace gives an
            // empty list. MediaWiki would list that namespace's pages.
            boolean mainSpace = one(q, "namespace") == null || one(q, "namespace").equals("0");
            StringBuilder o = new StringBuilder("<ul>");
            for (String t : wikiPages)
                if (mainSpace && t.startsWith(from))
                    o.append("<li><a href=\"").append(path).append("?title=").append(enc(t)).append("\">").append(esc(t)).append("</a></li>");
            return page("All pages with prefix " + esc(from), o.append("</ul>").toString());
        }
        // A known page gets fixed placeholder text built from its title, not stored content.
        return wikiPages.contains(title) ? page(esc(title), "<h1>" + esc(title) + "</h1><p>Notes for " + esc(title) + ".</p>")
                : page(esc(title), "<p>There is currently no text in this page.</p>");
    }

    // ---------------------------------------------------------------- helpers

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><title>" + title + "</title></head><body>\n" + body + "\n</body></html>\n";
    }

    /** Escapes for XmlNode: &amp; &lt; &gt; &quot;, '#' as &#35; and every non-ASCII char as &#N;. */
    static String esc(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> b.append("&amp;");
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '"' -> b.append("&quot;");
                default -> { if (c == '#' || c > 126) b.append("&#").append((int) c).append(';'); else b.append(c); }
            }
        }
        return b.toString();
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
    static String hours(double h) { return String.format(Locale.ROOT, "%.2f", h); }
    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
    static int toInt(String s) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; } }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
