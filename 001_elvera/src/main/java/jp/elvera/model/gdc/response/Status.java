/*
 * Models the status endpoint's reply. isUp is true only when status is exactly "OK"; it is false
 * for null or a different case.
 */
package jp.elvera.model.gdc.response;

import org.apache.commons.codec.binary.StringUtils;

public class Status {
    private final static String STATUS_OK = "OK";

    public String status;
    public String tag;
    public int version;

    public boolean isUp() {
        return StringUtils.equals(status, STATUS_OK);
    }
}
