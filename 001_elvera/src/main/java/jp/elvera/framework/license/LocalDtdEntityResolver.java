package jp.elvera.framework.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Reads the property list DTD of system_profiler documents from the local copy
 * ({@link MacOSXHostIdentifierOp#LOCAL_DTD_PATH}) instead of its public address. Other entities
 * are left to the parser.
 */
class LocalDtdEntityResolver implements EntityResolver
{
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException
    {
        if (!MacOSXHostIdentifierOp.DTD_PUBLIC_ID.equals(systemId))
        {
            return null;
        }
        File dtd = new File(MacOSXHostIdentifierOp.LOCAL_DTD_PATH);
        InputSource source = new InputSource(new FileInputStream(dtd));
        source.setPublicId(publicId);
        source.setSystemId(dtd.toURI().toString());
        return source;
    }
}
