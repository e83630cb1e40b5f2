/*
 * Holds a named, insertion-ordered collection of flag items, each pairing a name with a FlagType.
 * Callers change the collection through the live set that getItems returns. Items compare and hash
 * by name alone, so adding an item whose name is already present leaves the set unchanged and
 * keeps the earlier item's type.
 */
package jp.elvera.model;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.elvera.framework.INamed;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class FlagSet implements INamed {

    private final String name;
    /**
     * A LinkedHashSet, so iteration follows the order in which items were first added.
     */
    private final Set<Item> set;

    public FlagSet(String name) {
        Validate.notEmpty(name, "name is empty.");
        this.name = name;
        this.set = new LinkedHashSet<>();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the backing set itself, so additions and removals by the caller change this FlagSet.
     */
    public Set<Item> getItems() {
        return set;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class Item implements INamed {

        private final String name;
        private final FlagType type;

        public Item(String name, FlagType type) {
            Validate.notEmpty(name, "name is empty.");
            Validate.notNull(type, "type is null");
            this.name = name;
            this.type = type;
        }

        @Override
        public String getName() {
            return name;
        }

        public FlagType getType() {
            return type;
        }

        /**
         * Any Item or subclass instance with the same name is equal; type is not compared.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj == null || !Item.class.isAssignableFrom(obj.getClass())) {
                return false;
            }
            Item other = (Item) obj;
            return new EqualsBuilder()
                    .append(name, other.name)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).
                    append(name).
                    toHashCode();
        }
    }

}
