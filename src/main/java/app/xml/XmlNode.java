package app.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An XML document object model tree.
 *
 * To save memory it is the calling program's responsibility to
 * read input and pass it in as a string.  The document class
 * uses the string and offsets within it to do its magic, providing
 * us with the handy lazy evaluation logic we need to consume minimal
 * extra resources for this model.
 *
 */
public class XmlNode
{
    /**
     * Parse a string of text into an XmlNode model tree.
     *
     * @param s The text.
     * @exception RuntimeException Something unexpected went wrong in
     *                             parsing the document.
     * @return The single top-level node, or the document node if there
     *         is more than one top-level element.
     */
    public static final XmlNode parse(String s)
    {
        // Create the document
        XmlNode xd = new XmlNode(null, s, -1, -1, 0, s.length());
        // The document node has a null name and a body spanning the whole text. Building it parses
        // every element before any lookup runs.
        XmlNode first = null;

        // Look for the first top-level element.
        Iterator iter = xd.getChildNames().iterator();
        String name = null;
        while (iter.hasNext())
        {
            name = (String)iter.next();
            // Comments, declarations and processing instructions are not elements. Their names
            // start with '!' or '?', e.g. "!--", "!DOCTYPE" or "?xml".
            if ( ! (name.startsWith("!") || name.startsWith("?")))
            {
                if (first != null)
                {
                    // A second top-level element means there is no single root, so the unnamed
                    // document node is returned.
                    return xd;
                }
                first = xd.getChild(name);
            }
        }
        // Null when the text holds no element, for example only a declaration or comments.
        return first;
    }

    // Note: the attrStart, attrEnd, bodyStart and bodyEnd
    // values are indexes into the XML document text (source) for this node.
    private String source;
    /**
     * Absent parts have offsets of -1. End offsets are exclusive: attrEnd is the index of the
     * tag's '>', and bodyEnd is the '<' of the end tag.
     */
    int attrStart;
    int attrEnd;
    int bodyStart;
    int bodyEnd;
    String name;
    /**
     * Null for a node without child elements; the getters return an empty list instead.
     */
    Collection children;
    private HashMap attributes;

    /**
     * Children are parsed here, recursively, one constructor call per element. Only attributes
     * wait until first use.
     */
    private XmlNode(String name, String source, int attrStart, int attrEnd,
			   int bodyStart, int bodyEnd)
    {
        this.name = name;
        this.source = source;
        this.attrStart = attrStart;
        this.attrEnd = attrEnd;
        this.bodyStart = bodyStart;
        this.bodyEnd = bodyEnd;
        int cur = bodyStart;
        try
        {
            while (cur < bodyEnd)
            {
                int nameStart = -1;
                int nameEnd = -1;
                int childAttrStart = -1;
                int childAttrEnd = -1;
                int childBodyStart = -1;
                int childBodyEnd = -1;

                // Find the first tag.
                while (cur < bodyEnd && source.charAt(cur) != '<')
                {
                    cur++;
                }

                // Steps past '<'. A '<' as the last character, or none at all, ends the scan, so
                // text after the last tag is ignored.
                if (++cur >= bodyEnd)
                {
                    return;
                }

                // Skip over whitespace before the tag.
                while (cur < bodyEnd && XmlChars.isWhitespace(source.charAt(cur)))
                {
                    cur++;
                }

                // Pick up the tag name
                nameStart = cur;
                while (cur < bodyEnd
                       && !XmlChars.isWhitespace(source.charAt(cur))
                       && source.charAt(cur) != '>')
                {
                    cur++;
                }
                nameEnd = cur;
                // If the tag runs to the end of the body, the attribute start stays -1.
                if (cur < bodyEnd)
                {
                    childAttrStart = nameEnd;
                }

                // Find the end of this tag.
		boolean inQuotes = false;
                // A '>' inside a double-quoted value does not end the tag. Single quotes are not
                // tracked.
                while (cur < bodyEnd
		       && (inQuotes || source.charAt(cur) != '>'))
                {
		    if (source.charAt(cur) == '"')
		    {
			inQuotes = ! inQuotes;
		    }
                    cur++;
                }
                childAttrEnd = cur;

                // Check whether this tag has no body.
                char ec = source.charAt(cur -1);
                // The character before '>' marks a tag with no body: '/' in "<a/>", '-' in "-->",
                // '?' in "?>"; so does a '!' before the name, as in "<!DOCTYPE html>". Such nodes
                // keep body offsets of -1.
                if (ec == '/' || ec == '-' || ec == '?' || source.charAt(nameStart) == '!')
                {
                    // This was a single tag.  Adjust nameend and attrstart
                    // to ignore the slash.
                    if (childAttrStart > --childAttrEnd)
                    {
                        --childAttrStart;
                        --nameEnd;
                    }
                }
                else
                {
                    // Find the end of the body.
                    if (++cur < bodyEnd)
                    {
                        childBodyStart = cur;
                    }

                    int depth = 1;
                    // Only nesting depth is counted; tag names are not compared.
                    while (cur < bodyEnd && depth > 0)
                    {
                        // Move along until cur points to the start of
                        // the next tag.
                        while (cur < bodyEnd
                               && (source.charAt(cur) != '<'
                                   && ! matchesAt(source, cur, "/>")))
                        {
                            cur++;
                        }
                        childBodyEnd = cur;

                        // The scan stopped at "/>": an empty child closes, undoing the depth added
                        // at its '<'.
                        if (cur < bodyEnd && source.charAt(cur) == '/')
                        {
                            // This is an end tag.
                            depth--;
                            childBodyEnd = -1;
                        }
                        else if (cur + 1 < bodyEnd && source.charAt(cur + 1) == '/')
                        {
                            // This is an end tag.
                            depth--;
                            cur++;
                        }
                        else if (cur + 1 < bodyEnd && (source.charAt(cur + 1) == '!' || source.charAt(cur + 1) == '?'))
                        {
                            // A comment or processing instruction has no end tag: step over it.
                            while (cur < bodyEnd && source.charAt(cur) != '>')
                            {
                                cur++;
                            }
                        }
                        else
                        {
                            depth++;
                        }
                        cur++;
                    }

                    // Open tags remain at the end of the parent's body. The catch below rewraps
                    // this exception.
                    if (depth > 0)
                    {
                        // No matching end tag was found.
                        throw new ArrayIndexOutOfBoundsException("End tag expected in body of " + this.name
                                                                 + " from " + bodyStart + " to " + bodyEnd);
                    }

                    // Move to the end of the tag.
                    while (cur < bodyEnd && source.charAt(cur) != '>')
                    {
                        cur++;
                    }
                }

                // Create the new child.
                String newChildName = this.source.substring(nameStart, nameEnd);
                // The child parses its own body range. With body offsets of -1 it gets no
                // children.
                XmlNode child = new XmlNode(newChildName,
                                            this.source,
                                            childAttrStart, childAttrEnd,
                                            childBodyStart, childBodyEnd);
                if (children == null)
                {
                    children = new ArrayList();
                }
                children.add(child);
            }
        }
        catch (Exception ex)
        {
            // Every failure, a child's included, is rewrapped here, so an error deep in the tree
            // carries one prefix per enclosing level.
            throw new RuntimeException("Error parsing XML document: " + ex.getMessage());
        }
    }

    public final String getName()
    {
        return this.name;
    }

    public final List getChildrenNamed(String name)
    {
        ArrayList result = new ArrayList();

        if (children != null)
        {
            Iterator iter = children.iterator();
            while (iter.hasNext())
            {
                XmlNode child = (XmlNode)iter.next();
                if (child.getName().equals(name))
                {
                    result.add(child);
                }
            }
            return result;
        }
        else
        {
            return result;
        }
    }

    public final XmlNode getChild(String name)
    {
        if (children != null)
        {
            Iterator iter = children.iterator();
            while (iter.hasNext())
            {
                XmlNode child = (XmlNode)iter.next();
                if (child.getName().equals(name))
                {
                    return child;
                }
            }
            return null;
        }
        else
        {
            return null;
        }
    }

    public final Collection getChildNames()
    {
        Collection result = new ArrayList();
        if (children != null)
        {
            Iterator iter = children.iterator();
            while (iter.hasNext())
            {
                result.add(((XmlNode)iter.next()).getName());
            }
        }
        return result;
    }

    public final Collection getChildren()
    {
        return children == null ? new ArrayList() : this.children;
    }

    /**
     * Raw body between the start and end tags, nested markup included, with entities decoded. For
     * a node without a body the offsets are -1, which substring rejects.
     */
    public final String getText()
    {
        return unescape(source.substring(bodyStart, bodyEnd));
    }

    private String unescape(String str)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);
            if (ch == '&')
            {
                // Each match advances by its length minus one, and the loop increment covers the
                // rest. "&lt;" is 4 characters, so i += 3.
                if (matchesAt(str, i, "&lt;"))
                {
                    buf.append('<');
                    i += 3;
                }
                else if(matchesAt(str, i, "&gt;"))
                {
                    buf.append('>');
                    i += 3;
                }
                else if (matchesAt(str, i, "&quot;"))
                {
                    buf.append('"');
                    i += 5;
                }
                else if (matchesAt(str, i, "&apos;"))
                {
                    buf.append('\'');
                    i += 5;
                }
                else if (matchesAt(str, i, "&amp;"))
                {
                    buf.append('&');
                    i += 4;
                }
                else if (matchesAt(str, i, "&#"))
                {
                    // Read a decimal, or after an 'x' a hexadecimal, character code up to the ';':
                    // "&#65;" and "&#x41;" are both appended as 'A'.
                    int end = str.indexOf(';', i);
                    boolean hex = str.charAt(i + 2) == 'x' || str.charAt(i + 2) == 'X';
                    String nums = str.substring(i + (hex ? 3 : 2), end);
                    buf.appendCodePoint(Integer.parseInt(nums, hex ? 16 : 10));
                    // Puts i on the ';'; the loop increment steps past it.
                    i = end;
                }
            }
            else
            {
                buf.append(ch);
            }
        }

        return buf.toString();
    }

    /**
     * False when seq would run past the end of str.
     */
    private boolean matchesAt(String str, int idx, String seq)
    {
        int offset = 0;

        while (idx + offset < str.length()
               && offset < seq.length())
        {
            if (str.charAt(idx + offset) != seq.charAt(offset))
            {
                return false;
            }
            offset++;
        }

        return offset == seq.length() ? true : false;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the attribute is missing or is not a
     * decimal integer.
     */
    public final int getInt(String name)
    {
        return Integer.parseInt(getAttribute(name));
    }

    public final String getAttribute(String name)
    {
        HashMap map = parseAttributes();
        return (String)map.get(name);
    }

    /**
     * Parsed once and cached. An empty range, or one of -1, gives an empty map. A repeated name
     * keeps its last value.
     */
    private HashMap parseAttributes()
    {
        if (attributes == null)
        {
            attributes = new HashMap();
            int start = -1;
            int end = -1;
            int attrName = -1;
            int attrValue = -1;
            for (int i = attrStart; i < attrEnd; i++)
            {
                // Skip whitespace
                while (i < attrEnd && XmlChars.isWhitespace(source.charAt(i)))
                {
                    i++;
                }

                // Collect the name.
                attrName = i;
                while (i < attrEnd && source.charAt(i) != '=')
                {
                    i++;
                }
                int attrNameEnd = i;

                // Skip the equals sign.
                if (i < attrEnd)
                {
                    i++;
                }

                // Skip whitespace again.
                while (i < attrEnd && XmlChars.isWhitespace(source.charAt(i)))
                {
                    i++;
                }

                // The value may be quoted or unquoted.
		boolean quoted = false;
                // Only double quotes delimit a value; a value starting with a single quote is read
                // as unquoted.
                if (source.charAt(i) == '"')
                {
		    quoted = true;
                    i++;
                }

                // Now collect the value.
                attrValue = i;
                if (quoted)
                {
                    // i stops on the closing quote, and the for loop's increment steps past it.
                    while (i < attrEnd && source.charAt(i) != '"')
                    {
                        i++;
                    }
                }
		else
		{
		    // Unquoted attribute values are limited by
		    // whitespace.
		    while (i < attrEnd
			   && ! XmlChars.isWhitespace(source.charAt(i)))
		    {
			i++;
		    }
		}

                String aname = source.substring(attrName, attrNameEnd).trim();
                // Values are entity-decoded; names are not.
                String avalue = unescape(source.substring(attrValue, i));
                attributes.put(aname, avalue);
            }
        }
        return attributes;
    }

    /**
     * Includes the whitespace after the tag name, so it can follow the name directly.
     */
    public final String getAttributeText()
    {
        return this.source.substring(this.attrStart, this.attrEnd);
    }

    @Override
    public final String toString()
    {
        StringBuffer indent = new StringBuffer();
        writeTo(0, indent);
        return indent.toString();
    }

    /**
     * Writes only the children, not this node, as open/close pairs indented two more spaces per
     * level. Text is left out, and bodyless tags also come out as pairs.
     */
    private final void writeTo(int level, StringBuffer buf)
    {
        Iterator i = getChildren().iterator();
        while (i.hasNext())
        {
            XmlNode child = (XmlNode)i.next();
            for (int t = 0; t < level; t++)
            {
                buf.append(' ');
            }

            String name = child.getName();
            buf.append("<");
            buf.append(name);
            buf.append(child.getAttributeText());
            buf.append(">\n");
            child.writeTo(level + 2, buf);
            for (int t = 0; t < level; t++)
            {
                buf.append(' ');
            }
            buf.append("</");
            buf.append(name);
            buf.append(">\n");
        }
    }
}
