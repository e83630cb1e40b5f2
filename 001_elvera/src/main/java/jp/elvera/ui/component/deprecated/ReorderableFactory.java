/*
 * Creates a Reorderable for one model object on behalf of a container.
 */
package jp.elvera.ui.component.deprecated;

@Deprecated
public interface ReorderableFactory
{
    Reorderable createReorderable(ReorderableContainer container, Object model);
}
