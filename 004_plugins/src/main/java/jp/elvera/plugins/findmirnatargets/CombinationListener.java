/*
 * Single-method callback that receives a TargetsDatabaseSetting when a combination changes.
 */
package jp.elvera.plugins.findmirnatargets;

public interface CombinationListener {
    void combinationChanged(TargetsDatabaseSetting setting);
}
