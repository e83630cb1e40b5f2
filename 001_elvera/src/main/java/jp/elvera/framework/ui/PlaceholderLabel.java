/*
 * Label that shows a gray placeholder whenever its text is empty or null and black text otherwise;
 * setText and setPlaceholder both keep that rule, and showing the placeholder removes any icon.
 */
package jp.elvera.framework.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class PlaceholderLabel extends JLabel {

    static final Color PLACEHOLDER_COLOR = new Color(146, 146, 146);
	private String placeholder;

    public PlaceholderLabel() {
        initialize();
    }
    
    private void initialize() {
        setBorder(BorderFactory.createEtchedBorder());
        this.placeholder = null;
    }
    
	public String getPlaceholder() {
		return placeholder;
	}

    /**
     * The new placeholder appears at once only if the label is empty; otherwise it waits for the
     * next empty setText.
     */
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        if (StringUtils.isEmpty(getText())) {
            super.setText(placeholder);
            setForeground(PLACEHOLDER_COLOR);
            super.setIcon(null);
        }
    }
    
    @Override
    public void setText(String text) {
        if (StringUtils.isEmpty(text)) {
            super.setText(placeholder);
            super.setIcon(null);
            setForeground(Color.gray);
        } else {
            super.setText(text);
            setForeground(Color.BLACK);
        }
    }

    
}
