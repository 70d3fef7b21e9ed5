/*
 * Loads, from an XML file or URL, the teams that belong to one product into a shared static
 * collection. Each team gets a name, a lead and a map from member User to weekly hours. getTeams
 * returns null until loadTeams has run, and each call replaces the collection built by the
 * previous one.
 */
package app.model;

import app.xml.XmlDocumentReader;
import app.xml.XmlNode;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Team
{

    private static Collection teams;
    private String name;
    private User lead;
    private Map memberHours;

    public Team()
    {
    }

    public static final void loadTeams(Product product, String teamsFile)
    {
        // Reset before reading, so a load that cannot read its source leaves an empty collection
        // instead of the old teams.
        teams = new ArrayList();
        String s;

        // the file spec is tried as a local file first, then as a URL
        try {
			s = XmlDocumentReader.read(new FileInputStream(new File(teamsFile)));
		} catch (Exception e) {
			try {
				s = XmlDocumentReader.read(new URL(teamsFile).openStream());
			} catch (Exception e1) {
				System.out.println((new StringBuilder())
						.append("Failed to get teams from filespec: ")
						.append(teamsFile).toString());
				System.out
						.println((new StringBuilder())
								.append("  Direct File Access failed with: ")
								.append(e).toString());
				System.out.println((new StringBuilder())
						.append("  URL Access failed with: ").append(e1)
						.toString());
				// Both the file error and the URL error have been printed; no teams are loaded.
				return;
			}
		}

		List companyXml = XmlNode.parse(s).getChildrenNamed("team");
		Iterator iteratorTeam = companyXml.iterator();
		XmlNode teamNode;
		do {
			if (!iteratorTeam.hasNext()) {
				break;
			}
			teamNode = (XmlNode) iteratorTeam.next();

			String product_name = teamNode.getAttribute("product");
			// Only team nodes whose product attribute exactly equals this product's name are kept.
			// Others are skipped silently.
			if (product_name.equals(product.getValue())) {
				String team_name = teamNode.getAttribute("name");
				String team_leader = teamNode.getAttribute("lead");

				Team team = new Team();
				team.name = team_name;
				team.lead = User.intern(null, team_leader);
				team.memberHours = new HashMap();

				List memberXml = teamNode.getChildrenNamed("member");
				Iterator iterator = memberXml.iterator();
				do {
					if (!iterator.hasNext()) {
						break;
					}
					XmlNode memberNode = (XmlNode) iterator.next();
					String member_name = memberNode.getAttribute("name");
					// Each member's weekly hours come from the hours-per-week attribute, read as
					// an int.
					int hours_per_week = memberNode
							.getInt("hours-per-week");
					User user = User.intern(null, member_name);
					// A member whose name yields no User from User.intern is left out of the map.
					if (user != null) {
						// If intern yields an equal User for two entries, the later hours replace
						// the earlier.
						team.memberHours.put(user, Integer.valueOf(hours_per_week));
					}
				} while (true);

				teams.add(team);
			}
		} while (true);
    }

    public final Set getMemberEntries()
    {
        return memberHours.entrySet();
    }

    public static final Collection getTeams()
    {
        return teams;
    }

}
