/*
 * Static set algebra returning a new sorted TreeSet: intersection, difference and union. Elements
 * must be mutually comparable and non-null, since the result uses natural ordering.
 */
package jp.elvera.ui.analysis.windows;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class DataSetUtils<T> {
    
    private DataSetUtils() {}

    public static <T> Set<T> sharedSet(Set<T> set1, Set<T> set2) {
        final TreeSet<T> newSet = new TreeSet<T>();
        Iterator<T> iterator1 = set1.iterator();
        while(iterator1.hasNext()) {
            T obj = iterator1.next();
            // With set1 {1, 2, 3} and set2 {2, 4} this yields {2}; subtractedSet gives {1, 3} and
            // combinedSet {1, 2, 3, 4}.
            if (set2.contains(obj)) {
                newSet.add(obj);
            }
        }
        return newSet;
    }
    
    public static <T> Set<T> subtractedSet(Set<T> set1, Set<T> set2) {
        final TreeSet<T> newSet = new TreeSet<T>();
        Iterator<T> iterator1 = set1.iterator();
        while(iterator1.hasNext()) {
            T obj = iterator1.next();
            if (!set2.contains(obj)) {
                newSet.add(obj);
            }
        }
        return newSet;
    }
    
    public static <T> Set<T> combinedSet(Set<T> set1, Set<T> set2) {
        final TreeSet<T> newSet = new TreeSet<T>();
        newSet.addAll(set1);
        newSet.addAll(set2);
        return newSet;
    }
}
