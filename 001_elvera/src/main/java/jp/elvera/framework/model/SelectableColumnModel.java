package jp.elvera.framework.model;

/**
 * <code>SelectableColumnModel</code>
 * <p>
 * See documentation for {@link ColumnModel}.
 */
public class SelectableColumnModel extends ColumnModel implements ISelectable
{    
    /**
     * The <code>isSelected</code> flag
     */
    private Boolean selected;

    /**
     * Default non-param constructor
     */
    public SelectableColumnModel()
    {
        // An empty ID and name, and not selected.
        this("", "", false);
    }

    /**
     * Parameterized constructor
     * @param id a non-<code>null</code> identification
     * @param name a non-<code>null</code> common name
     * @param selected the default <code>isSelected</code> flag
     */
    public SelectableColumnModel(String id, String name, Boolean selected)
    {
        super(id, name);
        // Held as a Boolean, so a null flag makes isSelected throw a NullPointerException when it
        // unboxes.
        this.selected = selected;
    }

    /**
     * Returning whether or not the current identification is selected
     * @return <code>true</code> if selected; <code>false</code> otherwise
     */
    public boolean isSelected()
    {              
        return selected;
    }

    /**
     * Setting the <code>isSelected</code> flag for the current identification
     * @param selected the new <code>isSelected</code> flag
     */
    public void setSelected(boolean selected)
    {    
        this.selected = selected;            
    }

    /**
     * Returning the string value of a <code>selection column</code>
     * <p>
     * @return the name of the column
     */
    @Override
    public String toString()
    {        
        // Gives the name, not the ID.
        return getName();        
    }
}
