/*
 * Checked exception with a message, constructible only within this package.
 */
package jp.elvera.plugins.findmirnatargets;

public class FindMiRNATargetsDatabaseFileException extends Exception {

    FindMiRNATargetsDatabaseFileException(String message) {
        super(message);
    }
}
