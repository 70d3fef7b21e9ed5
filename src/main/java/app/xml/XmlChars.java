package app.xml;

/**
 * Character classes of the XML grammar.
 */
public class XmlChars
{
    /**
     * The four characters XML counts as white space.
     */
    public static final boolean isWhitespace(char ch)
    {
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }
}
