/*
 * Talks to a Bugzilla server through the StorageBackend interface, mixing XML-RPC calls on
 * xmlrpc.cgi with plain GET requests and form POSTs to the HTML pages. Each public method calls
 * login() before it does anything else. login() runs User.login once and keeps the session in the
 * cookie map, which fetch() and post() send and refresh on every request. Reads parse XML-RPC
 * replies, RDF bug lists or HTML fragments with XmlNode; writes fetch a token from a page and then
 * post the form through submitForm, which judges success by the reply's page title. Failures in
 * submitForm and callXmlRpc clear loggedIn so the next call logs in again, and failures are raised
 * as BackendException.
 */
package bugzilla;

import app.xml.XmlDocumentReader;
import app.xml.XmlEscaper;
import app.xml.XmlNode;

import app.julian.JulianDate;

import app.ui.Settings;

import app.sync.BackendException;
import app.sync.StorageBackend;

import app.model.BugStatus;
import app.model.GroupName;
import app.model.Component;
import app.model.IssueChange;
import app.model.Product;
import app.model.Resolution;
import app.model.Severity;
import app.model.TaskSummary;
import app.model.User;
import app.model.Version;
import app.model.WorkEntry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * One instance holds one session: the credentials, the cookie map and the loggedIn flag are
 * instance state shared by all methods, and no method is synchronized.
 */
public class BugzillaClient
        implements StorageBackend {

    /**
     * Base against which each relative request path such as "xmlrpc.cgi?" is resolved with new
     * URL(baseUrl, req); a base whose path lacks a trailing slash has its last segment replaced.
     */
    private URL baseUrl;
    private String password;
    private String login;
    /**
     * Cookie name to value, filled by parseCookies from each response and sent whole by
     * writeCookies on each request; it is how the session set up by User.login reaches later
     * requests.
     */
    private HashMap cookies = new HashMap();
    /**
     * Set by login() after a User.login reply and cleared on XML-RPC faults, form errors and I/O
     * failures in submitForm or callXmlRpc, so the next public call logs in anew.
     */
    private boolean loggedIn;

    /**
     * Only stores the settings; no request is made until the first public call triggers login().
     */
    public BugzillaClient(URL URI, String login, String password) {
        this.baseUrl = URI;
        this.password = password;
        this.login = login;
    }


    /**
     * Get the names of all defined products.
     *
     * @return a list of Strings containing the name of each defined product
     */
    public List listProductNames() {
        login();

        // Two calls are needed: this one yields only the ids of the products the user may select,
        // and Product.get turns them into full records.
        String req = "Product.get_selectable_products";
        XmlNode res = callXmlRpc(req, new HashMap());

        // Walks params, param, value, struct, takes the first member and reads its value array;
        // each element is an int id.
        Collection values =
                res.getChild("params").getChild("param").getChild("value").
                getChild("struct").getChild("member").getChild("value").
                getChild("array").getChild("data").getChildrenNamed("value");

        ArrayList ids = new ArrayList();
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            XmlNode value = (XmlNode) it.next();
            ids.add(Integer.valueOf(value.getChild("int").getText()));
        }

        HashMap arg = new HashMap();
        // The id list is sent as an XML-RPC array, because appendValue turns any Collection into
        // an array of int values.
        arg.put("ids", ids);
        res = callXmlRpc("Product.get", arg);

        values =
                res.getChild("params").getChild("param").getChild("value").
                getChild("struct").getChild("member").getChild("value").
                getChild("array").getChild("data").getChildrenNamed("value");

        ArrayList names = new ArrayList();
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            XmlNode value = (XmlNode) it.next();
            Collection members =
                    value.getChild("struct").getChildrenNamed("member");
            // A product struct without a member called name still adds an entry, the empty string,
            // so the list keeps one entry per returned product in reply order.
            String name = "";
            for (Iterator mit = members.iterator(); mit.hasNext(); ) {
                XmlNode member = (XmlNode) mit.next();
                if (member.getChild("name").getText().equals("name")) {
                    name = member.getChild("value").getChild("string").getText();
                }
            }
            names.add(name);
        }
        return names;
    }


    /**
     * Get the definition of the product with the given name from the zilla.
     *
     * @param  name - the name of a product
     * @return the Product with the given name
     */
    public Product getProduct(String name) {
        login();

        try {
            // The product's new-bug page lists its components, versions, users and priorities as
            // HTML select boxes, which are scraped below.
            String req = "enter_bug.cgi?product=" + URLEncoder.encode(name, StandardCharsets.UTF_8);

            Set components = new HashSet();
            Set versions   = new HashSet();
            HashSet users      = new HashSet();
            HashSet priorities = new HashSet();

            // Read before the loop because a configured custom priority field means the standard
            // priority select is not used, see below.
            String priorityField = Settings.getString("ZILLA.PriorityField", null);
            String list = fetch(req);

            int start, end;
            // Scans select elements in page order: start is the next "<select", end is just past
            // its "</select>" (9 characters), and the next search begins at end.
            for (int idx = 0; (start = list.indexOf("<select", idx)) >= 0; idx = end) {
                end = list.indexOf("</select>", start) + 9;

                // Each fragment is parsed on its own, so the rest of the page never has to be
                // well-formed XML.
                XmlNode node = XmlNode.parse(list.substring(start, end));

                String attr = node.getAttribute("name");
                Set set = null;
                // Only four select names are kept; any other select, or one without a name
                // attribute, leaves set null and is skipped.
                if (attr != null) {
                    if (attr.equals("version")) {
                        set = versions;
                    }
                    else if (attr.equals("component")) {
                        set = components;
                    }
                    else if (attr.equals("assigned_to")) {
                        set = users;
                    }
                    else if (attr.equals("priority")) {
                        set = priorities;
                    }
                }
                if (set != null) {
                    Collection values = node.getChildrenNamed("option");
                    for (Iterator ov = values.iterator(); ov.hasNext(); ) {
                        // Stores the option's value attribute, not its visible text; the sets drop
                        // repeated values.
                        set.add(((XmlNode) ov.next()).getAttribute("value"));
                    }
                }
            }
            if (priorityField != null) {
                // With a custom field set the Product gets null priorities, and queryBugs and
                // commitBug use that field instead of P-levels.
                priorities = null;
            }
            return new Product( name, components, versions, users, priorities );

        }
        catch (IOException ioE) {
            ioE.printStackTrace();
            throw new BackendException(ioE.getMessage());
        }
    }


    /**
     * Return all bugs of the given product.
     *
     * @param  product  the product to query bugs of
     * @param	 showClosed true to include bugs of every status, false to skip closed ones
     * @return a List of IssueChange's
     */
    public List listBugs(Product product, boolean showClosed) {
        // -1 tells queryBugs to add no bug_id filter.
        return queryBugs(product, showClosed, -1);
    }


    /**
     * Returns the specified bug
     *
     * @param  product  the product to query bugs of
     * @param  id - the ID of the bug to check
     * @return the specified IssueChange's
     */
    public IssueChange getBug(Product product, int id) {
        // Closed bugs are included so a bug in any status matches; the first row is returned, and
        // an id with no match makes next() throw NoSuchElementException.
        Iterator it = queryBugs(product, true, id).iterator();
        return (IssueChange) it.next();
    }

    /**
     * Asks buglist.cgi for the RDF form with all columns, filtered by product and, for an id of
     * zero or more, by bug id, and maps each bz:bug element to an IssueChange.
     */
    private List queryBugs(Product product, boolean showClosed, int id) {
        ArrayList list = new ArrayList();
        StringBuffer req = new StringBuffer("buglist.cgi?ctype=rdf&columnlist=all");
        req.append("&product=" + URLEncoder.encode(product.getValue(), StandardCharsets.UTF_8));
        if (id >= 0) {
            req.append("&bug_id=" + id);
        }
        // Without showClosed only these five statuses are requested; a bug in any other status is
        // left out.
        if (! showClosed) {
            req.append("&bug_status=NEW");
            req.append("&bug_status=ASSIGNED");
            req.append("&bug_status=REOPENED");
            req.append("&bug_status=RESOLVED");
            req.append("&bug_status=VERIFIED");
        }
        login();

        String result = null;
        try {
            result = fetch(req.toString());
        }
        catch (IOException ioE) {
            ioE.printStackTrace();
            throw new BackendException(ioE.getMessage());
        }
        String group_field = Settings.getString("ZILLA.GroupField", null);
        String priority_field = Settings.getString("ZILLA.PriorityField", null);

        // Path through the RDF reply: bz:result, bz:bugs, Seq, then one li per bug.
        Collection rdfs = XmlNode.parse(result).getChild("bz:result").getChild("bz:bugs").getChild("Seq").getChildrenNamed("li");
        for (Iterator it = rdfs.iterator(); it.hasNext(); ) {
            XmlNode node = (XmlNode) it.next();
            Collection kids = node.getChild("bz:bug").getChildren();
            // Maps each child element name, prefix included, to its text; a field missing from the
            // reply reads as null.
            HashMap kidMap = new HashMap();
            for (Iterator kit = kids.iterator(); kit.hasNext(); ) {
                XmlNode kid = (XmlNode) kit.next();
                kidMap.put(kid.getName(), kid.getText());
            }
            int bugId = Integer.parseInt( (String) kidMap.get("bz:id") );
            Component component = product.getComponent((String) kidMap.get("bz:component"));
            // Target milestone and version are both looked up in the product's version list;
            // commitBug creates each new name as a version and a milestone together.
            Version target = product.getVersion((String) kidMap.get("bz:target_milestone"));
            Severity severity = Severity.parse((String) kidMap.get("bz:bug_severity"));
            BugStatus state = BugStatus.fromString( (String) kidMap.get("bz:bug_status") );
            Resolution resolution = Resolution.parse((String) kidMap.get("bz:resolution"));
            Version version = product.getVersion((String) kidMap.get("bz:version"));
            String createDate = (String) kidMap.get("bz:opendate");
            String updateDate = (String) kidMap.get("bz:changeddate");
            User creator = User.intern((String) kidMap.get("bz:reporter"), (String) kidMap.get("bz:reporter_realname"));
            User assignee = User.intern((String) kidMap.get("bz:assigned_to"), (String) kidMap.get("bz:assigned_to_realname"));
            String summary = (String) kidMap.get("bz:short_short_desc");
            double esttime = Double.parseDouble( (String) kidMap.get("bz:estimated_time") );
            double timeleft = Double.parseDouble( (String) kidMap.get("bz:remaining_time") );
            double timespent = Double.parseDouble( (String) kidMap.get("bz:actual_time") );

            // The group comes from the configured custom field; any failure is logged, and an
            // empty GroupName is used whenever none was built.
            GroupName group = null;
            if (group_field != null) {
                try {
                    group = new GroupName((String) kidMap.get("bz:" + group_field));
                }
                catch (Exception e) {
                    System.out.println("  WARNING: Failed to get custom field for groups (" + group_field + "): " + e.getMessage());
                }
            }
            if (group == null) {
                group = new GroupName("");
            }

            // -1 means not yet known. The custom field, if set, must parse as an int; if it is
            // unset, fails, or yields a negative number, the standard priority field is tried.
            int priority = -1;
            if (priority_field != null) {
                try {
                    priority = Integer.parseInt( (String) kidMap.get("bz:" + priority_field) );
                }
                catch (Exception e) {
                    System.out.println("  WARNING: Failed to get custom priority (" + priority_field + "): " + e.getMessage());
                }
            }
            if (priority < 0) {
                try {
                    String p = (String) kidMap.get("bz:priority");
                    // Standard priorities are P-levels made zero-based: "P1" gives 0, "P3" gives
                    // 2; text not starting with P, or shorter than two characters, leaves -1.
                    if (p.length() >= 2 && p.charAt(0) == 'P') {
                        priority = Integer.parseInt( p.substring(1) ) - 1;
                    }
                }
                catch (Exception e) {
                    System.out.println("  WARNING: Failed to get priority (" + e.getMessage() + ")");
                }
            }
          	list.add(new IssueChange( bugId, product, component, target, severity,
          			priority, state, resolution, version, createDate, updateDate,
          			creator, assignee, summary, group, esttime, timespent, timeleft ));
        }
        return list;
    }

    /**
     * Sends an issue's local changes to the server: missing versions, milestones and components
     * first, then a new bug over XML-RPC or the changed fields as a form, and finally calls
     * issue.snapshot() whether or not anything was posted.
     */
    public void commitBug(Product product, IssueChange issue) {
        login();

        // These run before the bug is written so the target, version and component it names
        // already exist for the product; the local product is updated too, so the same name is not
        // created twice.
        if (! product.hasVersion(issue.getTarget())) {
            createVersionAndMilestone(product.getValue(), issue.getTarget().getValue());
            product.addVersion(issue.getTarget());
        }
        if (! product.hasVersion(issue.getVersion())) {
            createVersionAndMilestone(product.getValue(), issue.getVersion().getValue());
            product.addVersion(issue.getVersion());
        }
        if (! product.hasComponent(issue.getComponent())) {
            // The component name is passed as both its name and its description, and the issue's
            // creator becomes its initial owner.
            createComponent(issue.getCreator(), product.getValue(), issue.getComponent().getValue(), issue.getComponent().getValue());
            product.addComponent(issue.getComponent());
        }

        String priority_field = Settings.getString("ZILLA.PriorityField", null);
        String group_field = Settings.getString("ZILLA.GroupField", null);

        HashMap form = new HashMap();
        // A negative id means the bug does not exist on the server yet, so it is created
        // over XML-RPC and the returned number becomes its id.
        if (issue.getId() < 0) {
            HashMap post = new HashMap();
            post.put("product", product.getValue());
            post.put("component", issue.getComponent());
            post.put("summary", issue.getSummary());
            post.put("version", issue.getVersion());
            // The pending comment goes out as the new bug's description and is then cleared on the
            // issue.
            post.put("description", issue.getComment());
            issue.setComment("");
            if (priority_field == null) {
                // Inverse of the mapping in queryBugs: priority 2 is sent as "P3".
                post.put("priority", "P" + (issue.getPriority() + 1));
            }
            else {
                post.put(priority_field, issue.getPriority());
            }
            post.put("severity", issue.getSeverity());
            post.put("assigned_to", issue.getAssignee().getName());
            // New bugs always start as NEW; a different local state is sent afterwards through the
            // form below if hasStateChange reports it.
            post.put("status", BugStatus.NEW);
            post.put("target_milestone", issue.getTarget());

            String req = "Bug.create";
            XmlNode res = callXmlRpc(req, post);

            // Bug.create returns a struct whose first member holds the new bug number as an int.
            res =
                res.getChild("params").getChild("param").
                    getChild("value").getChild("struct").
                    getChild("member").getChild("value").getChild("int");
            String id = res.getText();

            issue.setId(Integer.parseInt(id));

            // Reads the bug back so its history starts with the server's view of the new record.
            issue.pushHistory(getBug(product, issue.getId()));

        }
        else {
            // Existing bugs send only the fields whose change flags are set; these keys are
            // process_bug.cgi field names, which differ from the Bug.create names, e.g. short_desc
            // for summary.
            if (issue.hasComponentChange()) {
                form.put("component", issue.getComponent());
            }
            if (issue.hasSummaryChange()) {
                form.put("short_desc", issue.getSummary());
            }
            if (issue.hasVersionChange()) {
                form.put("version", issue.getVersion());
            }
            if (issue.hasTargetChange()) {
                form.put("target_milestone", issue.getTarget());
            }
            if (issue.hasSeverityChange()) {
                form.put("bug_severity", issue.getSeverity());
            }
            if (issue.hasAssigneeChange()) {
                form.put("assigned_to", issue.getAssignee().getName());
            }
            if (issue.hasPriorityChange()) {
                if (priority_field == null) {
                    form.put("priority", "P" + (issue.getPriority() + 1) );
                }
                else {
                    form.put(priority_field, issue.getPriority());
                }
            }
        }

        // From here on the fields go through the form for new and existing bugs alike.
        if (issue.hasStateChange()) {
            form.put("bug_status", issue.getState());
        }
        if (issue.hasResolutionChange()) {
            form.put("resolution", issue.getResolution());
            // A DUPLICATE resolution also needs the id of the bug it duplicates.
            if (issue.getResolution() == Resolution.DUPLICATE) {
                form.put("dup_id", issue.getDuplicateId());
            }
        }
        if (issue.hasTimeSpentChange()) {
            // Work time is the delta from getTimeSpentDelta, not a total, whereas remaining and
            // estimated time are sent as absolute values.
            form.put("work_time", issue.getTimeSpentDelta());
        }
        if (issue.hasTimeLeftChange()) {
            form.put("remaining_time", issue.getTimeLeft());
        }
        if (issue.hasEstimateChange()) {
            form.put("estimated_time", issue.getEstimate());
        }
        if (issue.hasCommentChange()) {
            form.put("comment", issue.getComment());
        }
        // Group changes are dropped when no group field is configured.
        if (group_field != null && issue.hasGroupChange()) {
            form.put(group_field, issue.getGroup());
        }

        // An empty form means nothing is posted and no token is fetched.
        if (form.size() > 0) {
        	String url = "show_bug.cgi?id=" + issue.getId();
            // process_bug.cgi requires a token, taken from the bug's show page just before
            // posting.
            String token = fetchToken(url);

            form.put("token", token);
            form.put("id", issue.getId());

            // Success is recognised only by this title, with its line break and four spaces; any
            // other page is handled by submitForm's error and warning checks.
            submitForm("process_bug.cgi?", form, "<title>Bug " + issue.getId() + "\n    processed</title>");

            // Set locally from the current time rather than read back from the server.
            issue.setChangedDate(JulianDate.nowJulianDay());
        }
        issue.snapshot();
    }


    /**
     * Scrapes show_activity.cgi into WorkEntry records, one per changed-field row; returns null
     * when the page has no bugzilla-body div.
     */
    public TaskSummary getBugHistory(int id) {

        String url = "show_activity.cgi?id=" + id;

        login();

        String historyHtml = null;
        try {
            historyHtml = fetch(url.toString());
            // Only the body div up to its first closing div is parsed, and that part must hold the
            // activity table as well-formed markup.
            int startFind = historyHtml.indexOf("<div id=\"bugzilla-body\">");
            if (startFind < 0) {
                return null;
            }
            int stopFind = historyHtml.indexOf("</div>", startFind);
            stopFind += "</div>".length();
            if (stopFind < 0) {
                return null;
            }
            historyHtml = historyHtml.substring(startFind, stopFind);

            XmlNode doc = XmlNode.parse(historyHtml).getChild("table");

            ArrayList workentries = new ArrayList();

            if (doc != null) {

                String prev_who = "";
                String prev_when = "";

                Collection trs = doc.getChildrenNamed("tr");
                for (Iterator it = trs.iterator(); it.hasNext();) {
                    XmlNode tb = (XmlNode) it.next();
                    List tds = tb.getChildrenNamed("td");
                    // Header rows without td cells are skipped.
                    if (tds != null && tds.size() > 0) {
                        int i = 0;
                        String who, when;
                        // Rows with 5 cells start a new change set; shorter rows reuse the previous who/when
                        if (tds.size() == 5) {
                            who = ((XmlNode) tds.get(i++)).getText().trim();
                            when = ((XmlNode) tds.get(i++)).getText().trim();
                            prev_who = who;
                            prev_when = when;
                        } else {
                            who = prev_who;
                            when = prev_when;
                        }
                        // Both row shapes end with the same three cells: field, removed value,
                        // added value.
                        String field = ((XmlNode) tds.get(i++)).getText().trim();
                        String removed = ((XmlNode) tds.get(i++)).getText().trim();
                        String added = ((XmlNode) tds.get(i++)).getText().trim();

                        // The history gives only a login name, so no real name is passed.
                        User assignee = User.intern(who, null);

                        // The when text must be in the JDBC timestamp form yyyy-mm-dd
                        // hh:mm:ss[.f], or Timestamp.valueOf throws IllegalArgumentException,
                        // which passes through the IOException handler below.
                        JulianDate jd = new JulianDate(Timestamp.valueOf(when));

                        workentries.add(new WorkEntry(assignee, jd.getJulianDay(), field, removed, added));
                    }
                }
            }

            return new TaskSummary(workentries);

        } catch (IOException ioE) {
            System.out.println("Failed to get history from HTML: " + historyHtml);
            ioE.printStackTrace();
            throw new BackendException(ioE.getMessage());
        }
    }

    /**
     * Adds a component through the admin page: fetch the add form for its token, then post
     * action=new; success is the Component Created title.
     */
    private void createComponent(User inital, String product, String name, String component) {
        login();

        String url = "editcomponents.cgi?action=add&product=" + URLEncoder.encode(product, StandardCharsets.UTF_8);
        String token = fetchToken(url);
        HashMap form = new HashMap();
        form.put("token", token);
        form.put("product", product);
        form.put("component", name );
        form.put("description", component );
        form.put("initialowner", inital.getName());
        form.put("initialcc", "");
        form.put("action", "new");

        submitForm("editcomponents.cgi?", form, "<title>Component Created</title>");
    }

    /**
     * Creates a version and a milestone of the same name, each with its own token from its add
     * page. Any BackendException is logged and swallowed, so commitBug goes on; if the version
     * step fails, the milestone step is not tried.
     */
    private void createVersionAndMilestone(String product, String name) {
        try {
            login();

            String url = "editversions.cgi?action=add&product=" + URLEncoder.encode(product, StandardCharsets.UTF_8);
            String token = fetchToken(url);
            HashMap form = new HashMap();
            form.put("token", token);
            form.put("product", product);
            form.put("version", name);
            form.put("action", "new");

            submitForm("editversions.cgi?", form, "<title>Version Created</title>");

        String url2 = "editmilestones.cgi?action=add&product=" + URLEncoder.encode(product, StandardCharsets.UTF_8);
        String token2 = fetchToken(url2);
        HashMap form2 = new HashMap();
        form2.put("token", token2);
        form2.put("product", product);
        form2.put("milestone", name);
        // Every milestone created here gets sort key 0.
        form2.put("sortkey", "0");
        form2.put("action", "new");

        submitForm("editmilestones.cgi?", form2, "<title>Milestone Created</title>");
        }
        catch (BackendException e) {
            System.out.println("WARNING, createVersion failed with: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Posts a form URL-encoded to the page named by check and returns the reply; pageTitle marks
     * success, and any other page is sorted into an error, a token retry or a warning.
     */
    private String submitForm(String check, HashMap form, String pageTitle) {
        String httpResp = "";
        try {
            StringBuffer data = new StringBuffer();
            for (Iterator it = form.entrySet().iterator(); it.hasNext(); /* */) {
                Map.Entry me = (Map.Entry) it.next();
                // Null values are left out entirely; parameter order follows the HashMap and is
                // not fixed.
                if (me.getValue() != null) {
                    if (data.length() > 0) {
                        data.append("&");
                    }
                    data.append(URLEncoder.encode((String) me.getKey(), "UTF-8"));
                    data.append("=");
                    data.append(URLEncoder.encode(me.getValue().toString(), "UTF-8"));
                }
            }

            httpResp = post(check, data.toString(), "application/x-www-form-urlencoded");

            // A reply containing the expected title is returned without further checks.
            if (httpResp.indexOf(pageTitle) == -1) {

                if (httpResp.indexOf("<title>Internal Error</title>") >= 0 ||
                    httpResp.indexOf("<title>Illegal Bug Status Change</title>") >= 0 ||
                    httpResp.indexOf("<title>Resolution Not Allowed</title>") >= 0 ||
                    httpResp.indexOf("<title>Duplicate Bug Id Required</title>") >= 0 ||
                    httpResp.indexOf("<title>Illegal Reassignment</title>") >= 0 ||
                    httpResp.indexOf("<title>Invalid Component</title>") >= 0 ||
                    httpResp.indexOf("<title>Comment Required</title>") >= 0 ||
                    httpResp.indexOf("<title>Summary Needed</title>") >= 0 ||
                    httpResp.indexOf("<title>Invalid Bug ID</title>") >= 0) {

                    System.out.println(">>>\n>>> ERROR\n>>>\n");
                    System.out.println(httpResp);
                    System.out.println(">>>\n>>> ERROR END\n>>>\n");

                    // Cleared so the next call logs in again before it sends anything.
                    loggedIn = false;

                    // The exception message is the page title text: a reply titled Invalid Bug ID
                    // throws BackendException("Invalid Bug ID").
                    int taskIndexStart = httpResp.indexOf("<title>") + "<title>".length();
                    int taskIndexStop = httpResp.indexOf("</title>", taskIndexStart);
                    String msg = httpResp.substring(taskIndexStart, taskIndexStop);
                    throw new BackendException(msg);
                }
                else if (httpResp.indexOf("<title>Suspicious Action</title>") >= 0) {
                    System.out.println(">>>\n>>> WARNING: Suspicious Action\n");
                    // The token is removed so it can be compared with the one in the reply page; a
                    // form that had no token is not retried.
                    String oldToken = (String) form.remove("token");
                    if (oldToken != null) {
                        String newToken = extractToken(httpResp);
                        if (! newToken.equals(oldToken)) {
                            System.out.println(">>> Got new token: " + oldToken + "->" + newToken + ", retrying...");
                            form.put("token", newToken);
                            // The retry runs the same checks on the new reply, so another
                            // Suspicious Action fetches yet another token; the recursion stops
                            // once the token no longer changes.
                            submitForm(check, form, pageTitle);
                        }
                        else {
                            // Without a new token there is nothing to retry with: the change
                            // was not made.
                            throw new BackendException("Suspicious Action");
                        }
                        System.out.println(">>>\n>>> WARNING END\n>>>\n");
                    }
                }
                else {
                    // Unknown replies count as a warning, not a failure: the dialog can be turned
                    // off with ZILLA.IgnoreWarnings, and the page is always logged.
                    if (! Settings.getBoolean("ZILLA.IgnoreWarnings", false)) {
                        JOptionPane.showMessageDialog(null, "WARNING: Suspicious reply from bugzilla - see log!");
                    }
                    System.out.println(">>>\n>>> WARNING: Suspicious reply from bugzilla\n>>>\n");
                    System.out.println(httpResp);
                    System.out.println(">>>\n>>> WARNING END\n>>>\n");
                }
            }
        }
        catch (IOException ioE) {
            ioE.printStackTrace();
            loggedIn = false;
            throw new BackendException(ioE.getMessage());
        }
        return httpResp;
    }

    /**
     * Sends one XML-RPC call whose single parameter is a struct built from params, and returns the
     * parsed reply; a fault reply or an I/O failure clears loggedIn and throws BackendException.
     */
    private XmlNode callXmlRpc(String method, HashMap params) {
        try {
            StringBuffer post = new StringBuffer("<?xml version='1.0'?>");
            post.append("<methodCall>");
            post.append("<methodName>").append(method).append("</methodName>");
            post.append("<params><param><struct>");
            // Member names go in as given, unescaped; null values are skipped, so putting null
            // leaves an optional field out.
            for (String name : (Set<String>)params.keySet()) {
                Object o = params.get(name);
                if (o != null) {
                    post.append("<member><name>");
                    post.append(name);
                    post.append("</name>");
                    appendValue(o, post);
                    post.append("</member>");
                }
            }
            post.append("</struct></param></params>");
            post.append("</methodCall>");

            XmlNode doc = XmlNode.parse(post("xmlrpc.cgi?", post.toString(), "text/xml"));

            XmlNode xmlRpcError = doc.getChild("fault");
            if (xmlRpcError != null) {
                // Reads the first member of the fault struct; its value must be a string, and that
                // string becomes the exception message.
                XmlNode member = xmlRpcError.getChild("value").getChild("struct").getChild("member");
                member.getChild("name").getText();
                String value = member.getChild("value").getChild("string").getText();
                System.out.println("  ERROR:" + value);
                loggedIn = false;
                throw new BackendException(value);
            }

            return doc;

        }
        catch (IOException ioE) {
            ioE.printStackTrace();
            loggedIn = false;
            throw new BackendException(ioE.getMessage());
        }
    }

    /**
     * Encodes one value in XML-RPC form: Integer as int, any Collection as an array of recursively
     * encoded values, anything else as an escaped string of its toString(). A list of 3 and 7
     * becomes value, array, data holding two int values 3 and 7.
     */
    private void appendValue(Object o, StringBuffer post) {
        post.append("<value>");
        if (o instanceof Integer) {
            post.append("<int>");
            post.append(o);
            post.append("</int>");
        }
        else if (o instanceof Collection) {
            post.append("<array><data>");
            for (Object sub : (Collection)o) {
                appendValue(sub, post);
            }
            post.append("</data></array>");
        }
        else {
            // Enums such as BugStatus and model types go out as their toString() text; null
            // reaches here only as a Collection element, since callXmlRpc skips null members.
            post.append("<string>").append(o == null ? "(N/A)" : XmlEscaper.escape(o.toString())).append("</string>");
        }
        post.append("</value>");
    }

    private void readCookies(URLConnection http) {
        // Store the cookies the server sent with this response.
        Map headerFields = http.getHeaderFields();
        // Header names are matched ignoring case; one response may carry several Set-Cookie
        // values, all passed on.
        for (String key : (Set<String>)headerFields.keySet()) {
            if ("Set-Cookie".equalsIgnoreCase(key)) {
                parseCookies((List) headerFields.get(key));
            }
        }
    }

    private void writeCookies(URLConnection http) {
        // Send all stored cookies with the request.
        StringBuffer cookieText = new StringBuffer();
        // Each stored cookie is sent as name=value; so the session cookies from login go with each
        // request.
        for (String key : (Set<String>)cookies.keySet()) {
            cookieText.append(key + "=" + (String)cookies.get(key) + ";");
        }
        http.setRequestProperty("Cookie", cookieText.toString());
    }

    /**
     * Keeps only the name=value pair before the first semicolon of each Set-Cookie value; a later
     * cookie with the same name replaces the earlier value.
     */
    private void parseCookies(List list) {
        for (Iterator lit = list.iterator(); lit.hasNext(); ) {
            String s = (String) lit.next();

            String[] tokens = s.split(";\\s*");

            String[] cookie = tokens[0].split("=");
            String cookieName = cookie.length > 0 ? cookie[0] : null;
            String cookieValue = cookie.length > 1 ? cookie[1] : null;
            if (cookieName != null) {
                cookies.put(cookieName, cookieValue);
            }

            String expires = null;
            String domain = null;
            String path = null;
            boolean secure = false;
            for (int i = 1; i < tokens.length; i++) {
                if ("secure".equalsIgnoreCase(tokens[i])) {
                    secure = true;
                }
                else if (tokens[i].indexOf('=') > 0) {
                    String[] token = tokens[i].split("=");
                    if ("expires".equalsIgnoreCase(token[0])) {
                        expires = token[1];
                    }
                    else if ("domain".equalsIgnoreCase(token[0])) {
                        domain = token[1];
                    }
                    else if ("path".equalsIgnoreCase(token[0])) {
                        path = token[1];
                    }
                }
            }
        }
    }

    /**
     * Logs in once per session: returns at once while loggedIn is set, else calls User.login,
     * whose reply sets the session cookies through post(). Any failure, including a fault reply,
     * becomes BackendException("Login failed!").
     */
    private void login() {
        if (loggedIn) {
            return;
        }
        try {
            HashMap form = new HashMap();
            form.put("login", login);
            form.put("password", password);
            // remember goes out as the string true, since appendValue encodes non-Integer values
            // as strings.
            form.put("remember", "true");

            String req = "User.login";
            XmlNode res = callXmlRpc(req, form);
            if (res != null) {
                loggedIn = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new BackendException("Login failed!");
        }
    }

    /**
     * GETs a page and returns the form token in it; I/O failures become BackendException without
     * clearing loggedIn.
     */
    private String fetchToken(String url) {
        try {
            String html = fetch(url);
            return extractToken(html);
        }
        catch (IOException ioE) {
            ioE.printStackTrace();
            throw new BackendException(ioE.getMessage());
        }
    }

    /**
     * Returns the value of the first hidden input named token, or an empty string if the page has
     * none; the match needs this exact attribute order and quoting. For value="abc" it returns
     * abc.
     */
    private String extractToken(String html) {
        String tokenTag = "<input type=\"hidden\" name=\"token\" value=\"";
        String token = "";
        int start = html.indexOf(tokenTag);
        if (start >= 0) {
            start += tokenTag.length();
            int stop = html.indexOf('"', start);
            token = html.substring(start, stop);
        }
        return token;
    }

    /**
     * Sends one POST with the stored cookies and returns the whole response body; cookies are read
     * only after the body, so a failed read leaves the cookie map unchanged.
     */
    private String post(String req, String query, String type)
            throws IOException {
        // The request body is not logged, as it may hold the password or form tokens
        System.out.println("ZILLA.POST[" + req + "]");
        URL url = new URL(baseUrl, req);

        URLConnection http = url.openConnection();
        writeCookies(http);
        http.setRequestProperty("Content-Type", type);
        http.setDoOutput(true);
        http.setDoInput(true);
        // Caching is off so each POST reaches the server.
        http.setUseCaches (false);

        DataOutputStream printout = new DataOutputStream (http.getOutputStream());
        printout.writeBytes (query);
        printout.flush();
        // The body is closed before getInputStream, which completes the request and reads the
        // response.
        printout.close();

        String xml = XmlDocumentReader.read(http.getInputStream());
        readCookies(http);
        return xml;
    }

    /**
     * GET counterpart of post() with the same cookie handling; the logged path includes its query
     * string.
     */
    private String fetch(String req)
            throws IOException {
        System.out.println("ZILLA.GET[" + req + "]");
        URL url = new URL(baseUrl, req);

        URLConnection http = url.openConnection();
        writeCookies(http);

        String xml = XmlDocumentReader.read(http.getInputStream());
        readCookies(http);
        return xml;
    }

}
