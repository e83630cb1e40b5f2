/*
 * List-like, iterable collection of preferences with add, remove, lookup and replace by index or
 * by object, plus access to the platform preference, which DefaultPreferenceManager returns as
 * null.
 */
package jp.elvera.framework.preference;

public interface IPreferenceManager extends Iterable<IPreference>
{
  public boolean add(IPreference preference);

  public void add(int index, IPreference preference);

  public void clear();

  public boolean contains(IPreference preference);

  public IPreference get(int index);

  public int indexOf(IPreference preference);

  public boolean isEmpty();

  public int lastIndexOf(IPreference preference);

  public boolean remove(IPreference preference);

  public IPreference remove(int index);

  public IPreference set(int index, IPreference preference);

  public int size();

  public IPlatformPreference getPlatformPreference();
}
