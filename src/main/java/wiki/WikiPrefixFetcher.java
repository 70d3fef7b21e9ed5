/*
 * Requests the wiki's prefix index page for a link prefix and namespace, reads the response into a
 * string, and scans it for every occurrence of the prefixed title. The digits right after each
 * occurrence form a number that keys the link text, and each issue whose id matches such a number
 * receives that link.
 */
package wiki;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.model.IssueChange;
import app.xml.XmlDocumentReader;

public class WikiPrefixFetcher
{
  private URL baseUrl;

  public WikiPrefixFetcher(URL baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  public final void collectPrefixLinks(
    String link,
    int namespace,
    Collection issues
  )
    throws IOException
  {
    // The encoded form goes into both the query and the search pattern, so matching is done
    // against encoded titles.
    String storedLink = URLEncoder.encode(link);
    String query = "index.php?title=Special%3APrefixindex&from=" + storedLink + "&namespace=" + namespace;
    System.out.println("WIKI.GET[" + query + "]");

    URL url = new URL(baseUrl, query);
    String xmlDoc = XmlDocumentReader.read(url.openConnection().getInputStream());
    String pattern = "index.php?title=" + storedLink;
    System.out.println("Got WIKI index:\n\n" + xmlDoc + "\n\n");
    System.out.println("Searching for occurences of [" + pattern + "*] in WIKI index");

    Map foundLinks = new HashMap();
    int index = 0;

    do
    {
      index = xmlDoc.indexOf(pattern, index);
      if (index < 0)
      {
        break;
      }

      int endOfLink = index + pattern.length();
      int endOfNumber = 0;
      int current = endOfLink;

      // read the digits that follow the prefix; the character ending them is consumed too
      while (current >= 0 && current < xmlDoc.length())
      {
        char next = xmlDoc.charAt(current++);
        if (next < '0' || next > '9')
        {
          break;
        }
        endOfNumber = endOfNumber * 10 + (next - '0');
      }

      // Example: for the pattern followed by 12 and a quote, the number is 12 and the link keeps
      // that quote; if no digits follow, the number is 0.
      String foundLink = xmlDoc.substring(index, current);
      Integer number = new Integer(endOfNumber);
      // A later link with the same number replaces an earlier one.
      foundLinks.put(number, foundLink);
      index = current;

      System.out.println("  Found (" + number + "): " + foundLink);
    }
    while (index >= 0 && index < xmlDoc.length());

    System.out.println("Found " + foundLinks.size() + " WIKI links!");

    Iterator it = issues.iterator();

    while (it.hasNext())
    {
      IssueChange target = (IssueChange)it.next();
      // Only issues whose id equals a parsed number get the link as their wiki link.
      if (foundLinks.containsKey(target.getId()))
      {
        target.setWikiLink((String)foundLinks.get(target.getId()));
      }
    }
  }
}
