/*
 * Pairs a chromosome position with a display order number and a selected flag behind ISelectable,
 * and toString returns the chromosome name for display in lists.
 */
package jp.elvera.ui.analysis.chromosome;

import java.io.Serializable;

import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.ISelectable;

public class SelectableChrom implements ISelectable, Serializable{

    private final ChromPosition chromPosition;
    private int dispSeq;
    private Boolean selected;

    public SelectableChrom(ChromPosition chromPosition, int dispSeq, Boolean selected) {
        this.chromPosition = chromPosition;
        this.dispSeq = dispSeq;
        this.selected = selected;
    }

    public ChromPosition getChromPosition() {
        return chromPosition;
    }

    public int getDispSeq() {
        return dispSeq;
    }

    public void setDispSeq(int dispSeq) {
        this.dispSeq = dispSeq;
    }

    @Override
    public boolean isSelected() {
        // Unboxes the stored Boolean, so a null passed to the constructor throws
        // NullPointerException here.
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
    @Override
    public String toString() {
        return chromPosition.getChrom();
    }

}
