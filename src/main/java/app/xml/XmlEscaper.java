package app.xml;

/**
 * Writes text so that it can stand inside an XML element or attribute.
 */
public class XmlEscaper
{
    /**
     * The five markup characters become entities, the mirror of XmlNode's unescape. Every
     * character above 0x7E becomes a decimal character reference, so the result is plain ASCII.
     */
    public static final String escape(String str)
    {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);
            switch (ch)
            {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&apos;"); break;
                default:
                    if (ch > 0x7E)
                        buf.append("&#").append((int) ch).append(';');
                    else
                        buf.append(ch);
            }
        }
        return buf.toString();
    }
}
