/*
 * Builds one GDC filter clause whose operator is always "in". It matches a record when the field
 * holds any of the given values, and it is sent as JSON with the op and content keys.
 */
package jp.elvera.model.gdc.request;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public class Filter {
    public final String op;
    public final Content content;

    public Filter(final String field, final String... values) {
        this.op = "in";
        this.content = new Content(field, values);
    }

    public static class Content {
        public final String field;
        public final Set<String> value;

        public Content(final String field, final String... values) {
            this.field = field;
            // Duplicate values collapse into one, and passing no values gives an empty set.
            this.value = Arrays.stream(values).collect(Collectors.toSet());
        }
    }
}
