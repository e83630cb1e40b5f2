/*
 * Keeps components under arbitrary keys in a HashMap: put replaces an existing entry, get returns
 * null for unknown keys, and keys returns a snapshot array in no set order.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

public class ComponentMap
{
  private final Map components = new HashMap();


  public void put(Object name, Component comp) {
    this.components.put(name, comp);
  }

  public Component get(Object name)
  {
    return (Component)this.components.get(name);
  }

  public void remove(Object name) {
    this.components.remove(name);
  }

  public void clear() {
    this.components.clear();
  }

  public Object[] keys() {
    return this.components.keySet().toArray();
  }

  public int size() {
    return this.components.size();
  }
}
