/*
 * Implements the preference manager by handing every list operation to one synchronized ArrayList
 * and casting results back to IPreference. Index rules follow java.util.List: indices are
 * zero-based, a bad index throws IndexOutOfBoundsException, duplicates are allowed, and contains,
 * indexOf and remove by object compare with equals.
 */
package jp.elvera.framework.preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DefaultPreferenceManager implements IPreferenceManager
{
  private final List preferences = Collections.synchronizedList(new ArrayList());


  @Override
  public boolean add(IPreference preference) {
    return preferences.add(preference);
  }

  @Override
  public void add(int index, IPreference preference) {
    preferences.add(index, preference);
  }

  @Override
  public void clear() {
    preferences.clear();
  }

  @Override
  public boolean contains(IPreference preference) {
    return preferences.contains(preference);
  }

  @Override
  public IPreference get(int index) {
    return (IPreference)preferences.get(index);
  }

  @Override
  public int indexOf(IPreference preference) {
    return preferences.indexOf(preference);
  }

  @Override
  public boolean isEmpty() {
    return preferences.isEmpty();
  }

  @Override
  public int lastIndexOf(IPreference preference) {
    return preferences.lastIndexOf(preference);
  }

  @Override
  public boolean remove(IPreference preference) {
    return preferences.remove(preference);
  }

  @Override
  public IPreference remove(int index) {
    return (IPreference)preferences.remove(index);
  }

  @Override
  public IPreference set(int index, IPreference preference) {
    return (IPreference)preferences.set(index, preference);
  }

  @Override
  public int size() {
    return preferences.size();
  }

  /**
   * Returns the list's own iterator, so removing through it changes this manager, and changing the
   * manager while iterating throws ConcurrentModificationException.
   */
  @Override
  public Iterator iterator() {
    return preferences.iterator();
  }

  @Override
  public IPlatformPreference getPlatformPreference() {
    // Always returns null, so callers of this manager must handle having no platform preference.
    return null;
  }
}
