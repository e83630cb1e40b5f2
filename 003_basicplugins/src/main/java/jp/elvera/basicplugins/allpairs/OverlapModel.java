/*
 * Holds the state behind a range filter on per-measurement overlap counts: a lower and an upper
 * bound kept as plain text documents, the count map and sample total, the set of IDs whose count
 * falls in range, and the enabled state of the save and preview buttons. An edit of either
 * document reaches updateOverlaps through one shared OverlapDocumentListener. updateOverlaps
 * parses both bounds, refills the ID set and notifies registered change listeners. setCounts loads
 * new counts and writes default bounds, and those inserts drive the same recompute. getOverlapList
 * turns the current IDs into a measurement list for the preview and save actions.
 */
package jp.elvera.basicplugins.allpairs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurementList;

class OverlapModel {
	
	private static final Logger logger = Logger.getLogger(OverlapModel.class.getName());
	
	private final Document lowerDocument;
    private final Document upperDocument;
    private final ButtonModel saveButtonModel;
    private final ButtonModel previewButtonModel;
    /**
     * IDs whose count lies within the current bounds. updateOverlaps clears and refills this set
     * in place.
     */
    private final Set<String> overlaps;
    private final EventListenerList listenerList;
    
    /**
     * Count per measurement ID as passed to setCounts, held by reference rather than copied, so
     * clear() empties the map the caller last passed in; null until setCounts runs.
     */
    private Map<String, Integer> measurements;
    private int sampleCount;
    
    OverlapModel() {
    	
    	this.lowerDocument = new PlainDocument();
    	this.upperDocument = new PlainDocument();
    	this.saveButtonModel = new DefaultButtonModel();
        this.previewButtonModel = new DefaultButtonModel();
        this.overlaps = new HashSet<>();
        this.listenerList = new EventListenerList();
    	
        // One listener serves both documents, so an edit of either bound recomputes with both
        // current values.
        final OverlapDocumentListener listener = new OverlapDocumentListener(this);
        this.lowerDocument.addDocumentListener(listener);
        this.upperDocument.addDocumentListener(listener);
        
    }
    
    final void updateOverlaps() {
    	
    	// Empty or non-numeric text in either field, for example while the user is typing,
    	// disables both buttons and returns early, leaving the previous overlap set in place and
    	// firing no listeners.
    	int low;
    	int high;
    	try {
			low = Integer.parseInt(this.lowerDocument.getText(0, this.lowerDocument.getLength()));
			high = Integer.parseInt(this.upperDocument.getText(0, this.upperDocument.getLength()));
    	} catch(BadLocationException | NumberFormatException e) {
    		this.setButtonsEnabled(false);
    		return;
    	}

    	// Bounds are valid only when 1 <= low <= high <= sampleCount. With 5 samples, low 2 and
    	// high 4 keep the IDs counted 2, 3 or 4, while low 0 or high 6 disables the buttons
    	// without notifying listeners.
    	if(1 <= low && this.sampleCount >= high && high >= low) {
    		this.overlaps.clear();
			this.measurements.forEach((k, v) -> {
				if(low <= (int)v && (int)v <= high) this.overlaps.add(k);
			});
			// The buttons are enabled only when at least one ID matched; listeners are then told
			// so they can refresh the count label.
			this.setButtonsEnabled(!this.overlaps.isEmpty());
			Arrays.stream(listenerList.getListeners(ChangeListener.class)).forEach(l -> {
				l.stateChanged(new ChangeEvent(this));
			});
		} else {
			this.setButtonsEnabled(false);
		}
    	
    }
    
    void setButtonsEnabled(boolean enabled) {
    	Stream.of(this.saveButtonModel, this.previewButtonModel).forEach(bm -> bm.setEnabled(enabled));
    }
    
    Document getLowerDocument() {
    	return this.lowerDocument;
    }
    
    Document getUpperDocument() {
    	return this.upperDocument;
    }
    
    ButtonModel getSaveButtonModel() {
    	return this.saveButtonModel;
    }
    
    ButtonModel getPreviewButtonModel() {
    	return this.previewButtonModel;
    }
    
    void clear() {
    	try {
    		// Removing from a document that is already empty fires no event. When a document held
    		// text, its listener runs updateOverlaps, which finds an empty bound and disables the
    		// buttons.
    		this.lowerDocument.remove(0, this.lowerDocument.getLength());
    		this.upperDocument.remove(0, this.upperDocument.getLength());
    		if(null != this.measurements) this.measurements.clear();
    	} catch(BadLocationException e) {
    		logger.log(Level.SEVERE, "Failed to reset documents", e);
    		throw new RuntimeException(e);
    	}
    }
    
    /**
     * Loads measurements and number of samples.
     * 
     * - clear() called
     * - this.measurements set
     * - this.sampleCount set
     * - default overlap bounds set
     * - listeners invoked
     * 
     * @param measurements overlap count of each measurement ID
     * @param sampleNum number of samples
     */
    void setCounts(Map<String, Integer> measurements, int sampleNum) {
    	
    	this.clear();
    	this.measurements = measurements;
    	this.sampleCount = sampleNum;
    	
    	try {
			// Math.min(sampleNum, 1) gives a default lower bound of 1, or 0 when there are no
			// samples. With 10 samples, the lower insert fails to parse against the still-empty
			// upper field, and the upper insert of "10" then fills the set for the range 1 to 10.
			this.lowerDocument.insertString(0, Integer.toString(Math.min(sampleNum, 1)), null);
			this.upperDocument.insertString(0, Integer.toString(sampleNum), null);
		} catch (BadLocationException e) {
			logger.log(Level.SEVERE, "Failed to reset documents", e);
    		throw new RuntimeException(e);
		}

    	// Listeners run here even when the bounds failed the range check, for example with zero
    	// samples, so the panel refreshes for every load.
    	Arrays.stream(this.listenerList.getListeners(ChangeListener.class)).forEach(l -> {
    		l.stateChanged(new ChangeEvent(this));
    	});
    	
    }
    
    /**
     * Needs setCounts to have run first, since the map is null until then.
     */
    boolean isMeasurementMapEmpty() {
    	return this.measurements.isEmpty();
    }
    
    int getOverlapCount() {
    	return this.overlaps.size();
    }
    
    IMeasurementList getOverlapList() {
    	// Builds a new list on each call, so later bound edits do not change a list already handed
    	// out. Its order follows no rule, because the IDs come from a hash set through a parallel
    	// stream.
    	final DefaultMeasurementList list = new DefaultMeasurementList();
    	list.addAll(
			this.overlaps.parallelStream()
				.map(DefaultMeasurement::new)
				.collect(Collectors.toSet())
    	);
    	return list;
    }
    
    void addChangeListener(ChangeListener listener) {
    	this.listenerList.add(ChangeListener.class, listener);
    }
    
}
