/*
 * Keeps the plugin list ordered by label after every insertion: the five known labels come first
 * in fixed rank, and the rest follow in alphabetical order. Each add and addAll override lets the
 * superclass insert and then re-sorts the whole list while holding the same lock. As a result, an
 * index the caller asked for is not kept.
 */
package jp.elvera.pluginmanagement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.elvera.framework.plugin.DefaultPluginManager;
import jp.elvera.framework.plugin.IPluginLoader;

/**
 * This implementation of IPluginManager manages order of plugin list.
 *  The list order of plugin is "Basic Plug-in" -> "Advanced Plug-in" ->
 * "Genpac Plug-in" -> "Annotation Analysis Plug-in" -> "Genomic Analysis Plug-in" -> "Others".
 */
public class OrderManagedPluginManager
    extends DefaultPluginManager {

  /**
   * A single comparator is shared by all instances; its label list is never changed.
   */
  private static final PluginLabelComparater COMPARATOR = new PluginLabelComparater();

  @Override
  public synchronized boolean add(IPluginLoader e) {
    if (super.add(e)) {
          Collections.sort(this, COMPARATOR);
      return true;
    }
    return false;
  }

  @Override
  public synchronized void add(int index,
      IPluginLoader element) {
    // The index counts only until the sort below moves the element by its label.
    super.add(index,
        element);
          Collections.sort(this, COMPARATOR);
  }

  @Override
  public synchronized boolean addAll(Collection<? extends IPluginLoader> c) {
    if (super.addAll(c)) {
          Collections.sort(this, COMPARATOR); 
      return true;
    }
    return false;
  }

  @Override
  public synchronized boolean addAll(int index,
      Collection<? extends IPluginLoader> c) {
    if (super.addAll(index,
        c)) {
          Collections.sort(this, COMPARATOR);
      return true;
    }
    return false;
  }

  /**
   * Listed labels rank by their position, and any listed label precedes every unlisted one.
   * Unlisted labels compare by String.compareTo, which is case-sensitive, so "Z" sorts before "a".
   * Collections.sort is stable, so plugins with equal labels keep their insertion order.
   */
  private static class PluginLabelComparater implements Comparator<IPluginLoader> {

    private final List<String> LABEL_ORDER_LIST =
        new ArrayList<>(Arrays.asList("Basic Plug-in",
        "Advanced Plug-in",
        "Genpac Plug-in",
        "Annotation Analysis Plug-in",
        "Genomic Analysis Plug-in"));

    @Override
    public int compare(IPluginLoader o1,
        IPluginLoader o2) {
      String label1 = o1.getLabel();
      String label2 = o2.getLabel();
      if (LABEL_ORDER_LIST.contains(label1)) {
        if (LABEL_ORDER_LIST.contains(label2)) {
          int index1 = LABEL_ORDER_LIST.indexOf(label1);
          int index2 = LABEL_ORDER_LIST.indexOf(label2);
          if (index1 == index2) {
            return 0;
          } else if (index1 < index2) {
            return -1;
          } else {
            return 1;
          }
        } else {
          return -1;
        }
      } else {
        if (LABEL_ORDER_LIST.contains(label2)) {
          return 1;
        } else {
          return label1.compareTo(label2);
        }
      }
    }
  }
}
