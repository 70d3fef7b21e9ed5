package app.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads a whole XML (or HTML) document into a string for XmlNode, decoding it by its BOM, or as
 * UTF-8 when it has none.
 */
public class XmlDocumentReader
{
    /**
     * Reads the stream to its end and closes it.
     */
    public static final String read(InputStream in)
        throws IOException
    {
        Reader reader = new XmlEncodingReader(in, "UTF-8");
        try
        {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = reader.read(buf, 0, buf.length)) > 0;)
            {
                text.append(buf, 0, n);
            }
            return text.toString();
        }
        finally
        {
            reader.close();
        }
    }
}
