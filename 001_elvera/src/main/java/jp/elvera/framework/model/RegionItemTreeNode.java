/*
 * Models one node of the region tree as a Swing mutable tree node whose user object is its display
 * name, plus a kind and an optional ID. Attaching a node through setParent is checked by
 * canBeChildOf, which canBeParentOf reuses from the other side, so the nesting rules live in one
 * method. Renames through setName pass through setUserObject, which filters them.
 */
package jp.elvera.framework.model;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A tree node of the region tree, extending the {@link DefaultMutableTreeNode}.
 * <p>
 * Each node has a kind, an optional ID and a name held as its user object.
 */
public class RegionItemTreeNode extends DefaultMutableTreeNode
{
    public static final String REGION_ROOT_NAME = "Region";
	
	private String id;
	
    private Kind kind = Kind.REGION;
    
    public RegionItemTreeNode(Kind kind)
    {
        this(kind, null);   
    }
    
    public RegionItemTreeNode(Kind kind, String name)
    {
        this(kind, name, null);
    }

    public RegionItemTreeNode(Kind kind, String name, String id)
    {
        super(name);
        this.kind = kind;
        this.id = id;
    }		

    /**
     * Detaching with null is always allowed; any other parent must be a RegionItemTreeNode that
     * passes canBeChildOf, otherwise IllegalArgumentException is thrown before the link is made.
     */
    public void setParent(MutableTreeNode newParent) 
    {
        if(newParent == null)
        {
            super.setParent(null);
            return;
        }
        else if(!(newParent instanceof RegionItemTreeNode))
        {
            throw new IllegalArgumentException();
        }
        else
        {
            if(!canBeChildOf((RegionItemTreeNode)newParent))
                throw new IllegalArgumentException();
            else
                super.setParent(newParent);
        }   
    }
    
    // do not allow modification of the root name and set empty names
    public void setUserObject(Object newName)
    {
    	// Non-String values are dropped silently, which keeps the user object a String for the
    	// cast in getName.
    	if(newName instanceof String)
    	{
    		if(((String)newName).isEmpty())
    			return;
    		
    		String name = getName();
    		// A rename is refused only when both conditions hold, e.g. a FOLDER named "Region"; a
    		// REGION node with that name can still be renamed.
    		if(kind == Kind.FOLDER && REGION_ROOT_NAME.equals(name))
    		{
    			return;
    		}
    		else
    		{
    		    super.setUserObject(newName);	
    		}
    	}    	
    }
    
    public String getID()
    {
    	return id;
    }
    
    public void setID(String id)
    {    	
    	this.id = id;
    }
    
    public String getName()
    {
        return (String) getUserObject();
    }
    
    public void setName(String name)
    {
    	setUserObject(name);
    }
    
    public Kind getKind() 
    {
        return kind;
    }
    
    public void setKind(Kind kind) 
    {
        this.kind = kind;
    }
       
    public boolean canBeChildOf(RegionItemTreeNode parent)
    {
        // A parent that disallows children rejects a child of any kind.
        if(!parent.getAllowsChildren())
            return false;
       
        switch(kind)
        {
            case VALUED_REGION:
            case REGION:
            case FOLDER:
                // Among these three kinds any nesting is accepted, e.g. a FOLDER under a
                // VALUED_REGION.
                Kind parentKind = parent.getKind();
                if(parentKind == Kind.REGION 
                || parentKind == Kind.FOLDER
                || parentKind == Kind.VALUED_REGION)
                    return true;
                else
                    return false;              
                
            default:              
                if(parent.getKind() == Kind.FOLDER)
                    return true;
                else
                    return false; 
        }
    }
    
    public boolean canBeParentOf(RegionItemTreeNode child)
    {
         // Delegating keeps both directions of the check giving the same answer.
         return child.canBeChildOf(this);              
    }  

	/**
	 * {@link Kind}
	 * <p>
	 * For classifying the kind of a <code>node</code>.
	 */
	public enum Kind
	{
	    REGION,

	    VALUED_REGION,

	    FOLDER,
	}
}
