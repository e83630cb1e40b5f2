package jp.elvera.framework.model;

/**
 * {@link RegionItemTreeNode$Kind}
 * <p>
 * For classifying the kind of a <code>node</code>.
 */
public enum RegionItemTreeNode$Kind
{
    /**
     * REGION is also the default kind of a RegionItemTreeNode.
     */
    REGION,
    
    VALUED_REGION,
    
    FOLDER,
}
