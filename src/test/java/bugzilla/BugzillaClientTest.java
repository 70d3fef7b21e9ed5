/*
 * JUnit tests of BugzillaClient against a stub server, started once as a separate Java process
 * from the stubs folder. start reads the process output until the listening line gives the base
 * URL, then a daemon thread copies every later line into log. mark requests a page with a unique
 * name, so its log line marks a point in time, and assertRequests compares the GET and POST lines
 * logged between two marks. The server keeps its data between requests, so reads after a commit
 * see it.
 */
package bugzilla;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.model.BugStatus;
import app.model.Component;
import app.model.GroupName;
import app.model.IssueChange;
import app.model.NamedValue;
import app.model.Product;
import app.model.Resolution;
import app.model.ResolutionKind;
import app.model.Severity;
import app.model.User;
import app.model.Version;
import app.sync.BackendException;
import app.ui.Settings;

/** The client against the stand-in: reading, faults, error pages and the token retry. */
class BugzillaClientTest
{
	/** The stand-in's request log, one line per request, e.g. "POST /xmlrpc.cgi?". */
	static final List<String>	log	= new CopyOnWriteArrayList<>();
	/**
	 * Base URL taken from the stub's listening line; it stays null until start finds that line.
	 */
	static URL					url;
	/**
	 * Counter that gives each mark page a unique name.
	 */
	static int					marks;

	@BeforeAll
	static void start() throws Exception
	{
		// Runs the stub source with the running JVM's own java launcher.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Error output is merged into standard output so one reader sees both, and the shutdown
		// hook kills the process when the JVM exits.
		Process stub = new ProcessBuilder(java, "stubs/BugzillaStub.java", "0", "stubs/bugzilla-data.txt").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8));
		// Reads only until url is set; if the output ends first, url stays null and the
		// assertNotNull reports it.
		for (String line; url == null && (line = out.readLine()) != null;)
			if (line.startsWith("listening on "))
				url = new URL("http://" + line.substring("listening on ".length()).trim() + "/");
		assertNotNull(url, "the stand-in did not start");
		// The rest of the output goes into log on a daemon thread, so reading it never blocks a
		// test or the JVM's exit.
		Thread drain = new Thread(() -> out.lines().forEach(log::add));
		drain.setDaemon(true);
		drain.start();
		// Same reset as in SettingsTest; IgnoreWarnings is then true for every client in this
		// class.
		Settings.init("nj", "BugEye");
		Settings.getSettingsFile().delete();
		Settings.init("nj", "BugEye");
		Settings.setString("ZILLA.IgnoreWarnings", "true");
	}

	static BugzillaClient client(String password)
	{
		// Every client logs in as the same user; only the password varies.
		return new BugzillaClient(url, "dev@example.com", password);
	}

	static Set<String> names(Collection values)
	{
		// Maps NamedValue items to their values in a sorted set, so the comparisons ignore order
		// and duplicates.
		return ((Collection<NamedValue>) values).stream().map(NamedValue::getValue).collect(Collectors.toCollection(TreeSet::new));
	}

	/** Marks the stand-in's log: every request made before this one is logged before it. */
	static String mark() throws Exception
	{
		// Pre-increment, so the first mark is mark1.
		String page = "mark" + ++marks;
		// Reading the whole reply makes the request complete before mark returns.
		new URL(url, page).openStream().readAllBytes();
		return "GET /" + page;
	}

	/** Checks the requests (up to the '?') the stand-in logged since the mark. */
	static void assertRequests(String from, String... expected) throws Exception
	{
		String to = mark();
		// Polls every 20 ms for up to 15 seconds until the closing mark's line shows up in log.
		for (long end = System.currentTimeMillis() + 15000; !log.contains(to); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				fail("the stand-in's log ends before " + to);
		// Takes the lines strictly between the two marks; each request line is cut just after its
		// '?', so query strings don't count, and a line without '?' becomes empty.
		List<String> between = log.subList(log.indexOf(from) + 1, log.indexOf(to));
		assertEquals(List.of(expected), between.stream().filter(l -> l.startsWith("GET ") || l.startsWith("POST ")).map(l -> l.substring(0, l.indexOf('?') + 1)).toList());
	}

	@Test
	void readsProductsTheirListsAndBugsWithOrWithoutClosedOnes()
	{
		BugzillaClient client = client("secret");
		assertEquals(List.of("Demo", "Web & Mobile"), client.listProductNames());
		Product demo = client.getProduct("Demo");
		assertEquals(Set.of("Core", "UI"), names(demo.getComponents()));
		assertEquals(Set.of("1.0", "1.1", "2.0"), names(demo.getVersions()));
		assertEquals(5, demo.getLimit());
		assertEquals(List.of("Dev One", "Qa Two"), demo.getSortedMembers().stream().map(u -> ((User) u).getValue()).toList());

		// With true the listing includes bug 4, which is WONTFIX; with false it leaves it out.
		List<IssueChange> all = client.listBugs(demo, true);
		assertEquals(List.of(1, 2, 3, 4, 5), all.stream().map(IssueChange::getId).toList());
		assertEquals(List.of(1, 2, 3, 5), ((List<IssueChange>) client.listBugs(demo, false)).stream().map(IssueChange::getId).toList());
		IssueChange first = all.get(0);
		// The summary keeps its ampersand, angle brackets, quotes and non-ASCII characters after
		// the trip through the server's reply.
		assertEquals("Crash on start #1 & <boom> in \"main\" – café", first.getSummary());
		assertEquals(0, first.getPriority());
		assertSame(Severity.BLOCKER, first.getSeverity());
		assertSame(BugStatus.ASSIGNED, first.getState());
		assertEquals("Dev One", first.getAssignee().getValue());
		assertEquals(6, first.getTimeLeft());
		// A bug just read from the server counts as unchanged.
		assertFalse(first.isChanged());
		assertSame(Resolution.WONTFIX, all.get(3).getResolution());
	}

	@Test
	void aProductNameWithSpacesAndAnAmpersandIsEncodedInEveryQuery()
	{
		BugzillaClient client = client("secret");
		// The name has a space and an ampersand, so each query carrying it must encode it to reach
		// the server intact.
		Product web = client.getProduct("Web & Mobile");
		assertEquals(Set.of("Site"), names(web.getComponents()));
		User dev = new User("dev@example.com", "Dev One");
		// Id -1 makes this a new bug; commitBug creates it and gives it the server's id, which the
		// listing then returns as the product's only bug.
		IssueChange created = new IssueChange(-1, web, new Component("Site"), new Version("1.0"), Severity.NORMAL, 2, BugStatus.NEW, Resolution.NONE, new Version("1.0"), "", "",
				dev, dev, "Broken link", new GroupName(""), 0, 0, 0);
		created.setComment("The home page links nowhere.");
		client.commitBug(web, created);
		assertEquals(List.of(created.getId()), ((List<IssueChange>) client.listBugs(web, true)).stream().map(IssueChange::getId).toList());
		// A later edit of the open bug is posted, and the bug keeps its priority.
		created.setComment("Still broken.");
		client.commitBug(web, created);
		assertFalse(created.isChanged());
		assertEquals(2, created.getPriority());
	}

	@Test
	void faultsBecomeBackendExceptionsAndAFailedLoginSaysSo()
	{
		// A wrong password fails at the first call, with this message.
		BackendException login = assertThrows(BackendException.class, () -> client("wrong").listProductNames());
		assertEquals("Login failed!", login.getMessage());

		BugzillaClient client = client("secret");
		Product demo = client.getProduct("Demo");
		// The second user, the assignee, is unknown to the server; its fault text becomes the
		// exception message, and the bug keeps id -1.
		IssueChange created = new IssueChange(-1, demo, new Component("Core"), new Version("1.1"), Severity.NORMAL, 2, BugStatus.NEW, Resolution.NONE, new Version("1.0"), "", "",
				new User("dev@example.com", "Dev One"), new User("nobody@example.com", "Nobody"), "Lost", new GroupName(""), 0, 0, 0);
		BackendException fault = assertThrows(BackendException.class, () -> client.commitBug(demo, created));
		assertEquals("There is no user named 'nobody@example.com'.", fault.getMessage());
		assertEquals(-1, created.getId());
	}

	@Test
	void anErrorPageRaisesItsTitleAndTheNextCallLogsInAgain() throws Exception
	{
		BugzillaClient client = client("secret");
		Product demo = client.getProduct("Demo");
		IssueChange bug = client.getBug(demo, 2);
		// Resolving as a duplicate of 999 draws an error page whose title becomes the message, and
		// the bug keeps its change.
		bug.resolve(0, ResolutionKind.DUPLICATE, 999);
		BackendException e = assertThrows(BackendException.class, () -> client.commitBug(demo, bug));
		assertEquals("Duplicate Bug Id Required", e.getMessage());
		assertTrue(bug.isChanged());
		// After the error page, the next getBug first logs in again over XML-RPC and then fetches
		// the bug list; the stored bug is still NEW.
		String mark = mark();
		assertSame(BugStatus.NEW, client.getBug(demo, 2).getState());
		assertRequests(mark, "POST /xmlrpc.cgi?", "GET /buglist.cgi?");

		// With duplicate id 1 the commit goes through, and the stored bug reads RESOLVED and
		// DUPLICATE.
		bug.resolve(0, ResolutionKind.DUPLICATE, 1);
		client.commitBug(demo, bug);
		assertFalse(bug.isChanged());
		IssueChange stored = client.getBug(demo, 2);
		assertSame(BugStatus.RESOLVED, stored.getState());
		assertSame(Resolution.DUPLICATE, stored.getResolution());
	}

	@Test
	void aSuspiciousActionPageIsRetriedWithTheTokenItCarries() throws Exception
	{
		BugzillaClient client = client("secret");
		Product demo = client.getProduct("Demo");
		IssueChange gone = new IssueChange(99, demo, new Component("Core"), new Version("1.1"), Severity.NORMAL, 2, BugStatus.NEW, Resolution.NONE, new Version("1.0"), "", "",
				new User("qa@example.com", "Qa Two"), new User("dev@example.com", "Dev One"), "Deleted meanwhile", new GroupName(""), 0, 0, 0);
		gone.setComment("still there?");
		// The mark is taken after getProduct, so only the commit's requests are compared.
		String mark = mark();
		// The page of a bug the server no longer has carries no token, so the form goes out with
		// an empty one; only the retry with the token of the Suspicious Action page reaches the bug
		// check, whose error page ends the commit.
		BackendException e = assertThrows(BackendException.class, () -> client.commitBug(demo, gone));
		assertEquals("Invalid Bug ID", e.getMessage());
		assertRequests(mark, "GET /show_bug.cgi?", "POST /process_bug.cgi?", "POST /process_bug.cgi?");
	}
}
