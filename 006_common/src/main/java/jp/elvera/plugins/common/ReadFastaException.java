/*
 * Checked exception for failures while reading FASTA data; each constructor passes its arguments
 * straight to the matching Exception constructor.
 */
package jp.elvera.plugins.common;

public class ReadFastaException extends Exception {

    public ReadFastaException() {
        super();
    }

    public ReadFastaException(String msg) {
        super(msg);
    }

    public ReadFastaException(String msg, Throwable t) {
        super(msg, t);
    }

    public ReadFastaException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public ReadFastaException(Throwable cause) {
        super(cause);
    }

}
