/*
 * A non-floating toolbar with a search field, a search button and two check boxes. Pressing Enter
 * in the field, or clicking the button, builds a regular expression from the typed text and passes
 * it, with the case-sensitivity flag, to every registered SearchListener. Listeners are kept in a
 * plain list and are called in the order they were added. The boolean each listener returns is
 * ignored here.
 */
package jp.elvera.ui.analysis;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * Search Tool Bar.
 * 
 * 
 */
public class SearchToolBar extends JToolBar {

    /** Listener list. */
    private final List<SearchListener> listenerList = new ArrayList<SearchListener>();

    /** Search field. */
    private JTextField searchField;
    
    /** Select Case Sensitive. */
    private JCheckBox selectCaseSensitive;
    
    /** Select Whole Word. */
    private JCheckBox selectWholeWord;

    /**
     * Constructor.
     */
    public SearchToolBar() {
        initialize();
    }

    /**
     * initialize.
     */
    private void initialize() {
        setFloatable(false);
        searchField = new JTextField();
        // The height is capped at 20 pixels, while the Short.MAX_VALUE width lets the field
        // stretch along the toolbar.
        searchField.setMaximumSize(new Dimension(Short.MAX_VALUE, 20));
        // The field and the button each get their own listener instance, but both read the same
        // fields, so they behave the same.
        searchField.addActionListener(new SearchActionListener());
        add(searchField);
        
        JButton searchButton = new JButton(UIManager.getIcon("subio.findIcon"));
        add(searchButton);
        searchButton.setBorder(BorderFactory.createEmptyBorder(5, 7, 5, 5));
        searchButton.setToolTipText("Search");
        searchButton.addActionListener(new SearchActionListener());
        
        selectCaseSensitive = new JCheckBox();
        add(selectCaseSensitive);
        selectCaseSensitive.setText("Case Sensitive");
        
        add(Box.createRigidArea(new Dimension(5, 1)));
        
        selectWholeWord = new JCheckBox();
        add(selectWholeWord);
        selectWholeWord.setText("Whole Word");
    }

    /**
     * Add search listener.
     * 
     * @param listener search listener
     */
    public void addSearchListener(SearchListener listener) {
        listenerList.add(listener);
    }

    /**
     * Remove search listener.
     * 
     * @param listener search listener
     */
    public void removeSearchListener(SearchListener listener) {
        listenerList.remove(listener);

    }

    /**
     * Search action.
     */
    private class SearchActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            String searchWord = searchField.getText();
            // Empty text triggers nothing, so listeners never get a pattern that is only
            // wildcards.
            if (searchWord.length() > 0) {
                String regex = null;
                
                if (selectWholeWord.isSelected()) {
                    // The text is placed into the pattern as typed, so characters such as '.' keep
                    // their regex meaning. For example, "gene" becomes ".*\bgene\b.*", which
                    // matches "my gene x" but not "genes".
                    regex = ".*\\b" + searchWord + "\\b.*";
                } else {
                    // Without the whole-word option, "gene" becomes ".*gene.*", which also matches
                    // "genes"; the surrounding ".*" cover any text before and after the term.
                    regex = ".*" + searchWord + ".*";
                }
                
                for (SearchListener listener : listenerList) {
                    listener.find(regex, selectCaseSensitive.isSelected());
                }
            }
        }
    }
}
