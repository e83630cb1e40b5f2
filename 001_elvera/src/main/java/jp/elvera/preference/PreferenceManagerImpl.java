/*
 * Builds the preference registry once, at construction. The platform's own preference is added
 * first. Then, in plugin-manager order, comes the preference of each plugin that is marked
 * licensed and supplies one.
 */
package jp.elvera.preference;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.plugin.DefaultPluginManager;
import jp.elvera.framework.plugin.IPluginLoader;
import jp.elvera.framework.plugin.PluginLicense;
import jp.elvera.framework.preference.DefaultPreferenceManager;
import jp.elvera.framework.preference.IPlatformPreference;
import jp.elvera.framework.preference.IPreference;

public class PreferenceManagerImpl extends DefaultPreferenceManager {

  private final PlatformPreferenceImpl platformPreferenceImpl = new PlatformPreferenceImpl();

  /**
   * Needs SubioPlatform to already hold its plugin manager, which is cast to DefaultPluginManager
   * to reach the licenses.
   */
  public PreferenceManagerImpl() {
    // プラットフォームのPreferenceを登録
    add(platformPreferenceImpl);
    // プラグインのPreferenceを登録
    DefaultPluginManager pluginManager =
        (DefaultPluginManager) SubioPlatform.getInstance().getPluginManager();
    for (IPluginLoader pluginLoader : pluginManager) {

      PluginLicense license = pluginManager.getPluginLicense(pluginLoader.getID());
      
      // An unlicensed plugin contributes nothing, even when it has a preference.
      if(!license.getLicensed()){
         continue;
      }
      
      IPreference preference = pluginLoader.getPreference();
      if (preference == null) {
        continue;
      }
      add(preference);
    }
  }

  /**
   * Returns the same instance that was registered first, so changes made through it are the values
   * the registry holds.
   */
  public IPlatformPreference getPlatformPreference() {
    return platformPreferenceImpl;
  }
}
