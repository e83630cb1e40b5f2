/*
 * Update description mapped by Simple XML from the href, version and platform attributes of the
 * updater element; outdated is true only when the version parsed from that attribute is newer than
 * the running Subio.VERSION.
 */
package jp.elvera.model.updater;

import jp.elvera.Subio;
import jp.elvera.model.SubioVersion;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "updater")
public class Updater {

    @Attribute(name = "href")
    public String href;

    @Attribute(name = "version")
    public String versionString;

    @Attribute(name = "platform")
    public String platform;

    public boolean outdated() {
        return Subio.VERSION.compareTo(this.version()) < 0;
    }

    public SubioVersion version() {
        return SubioVersion.fromString(this.versionString);
    }
}
