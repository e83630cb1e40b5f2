/*
 * Selects which condition bound a value field is tied to: the model's first value or its second.
 */
package jp.elvera.basicplugins.filter;

enum ValueBound {
    ONE, TWO;
}
