/*
 * Changes layout-based Tab order so the replace field comes right after the find field, followed,
 * when replacement is possible, by the Replace button, and Replace All then leads back to whatever
 * the layout puts after the find field. The replace field, and in that case the buttons after it,
 * are skipped at their own layout positions. getComponentBefore and getLastComponent apply the
 * same moves backward. The condition is re-checked on each call, so the order follows the current
 * text and button states without changing enablement.
 */
package jp.elvera.ui.component;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.LayoutFocusTraversalPolicy;

/** Provides stable Find/Replace focus order without changing button enablement state. */
public final class FindReplaceFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
    private final JTextField inputFindText;
    private final JTextField inputReplaceText;
    private final JButton replaceButton;
    private final JButton replaceAllButton;

    public FindReplaceFocusTraversalPolicy(JTextField inputFindText, JTextField inputReplaceText,
                                           JButton replaceButton, JButton replaceAllButton) {
        this.inputFindText = inputFindText;
        this.inputReplaceText = inputReplaceText;
        this.replaceButton = replaceButton;
        this.replaceAllButton = replaceAllButton;
    }

    /**
     * True only when the replace field has text and both Replace and Replace All are enabled.
     */
    private boolean prioritizeReplacement() {
        return !inputReplaceText.getText().isEmpty()
                && replaceButton.isEnabled() && replaceAllButton.isEnabled();
    }

    @Override
    public Component getComponentAfter(Container container, Component component) {
        if (component == inputFindText) {
            return inputReplaceText;
        }
        // Without replacement, Tab from the replace field jumps to the component the layout places
        // after the find field.
        if (component == inputReplaceText) {
            return prioritizeReplacement()
                    ? replaceButton : super.getComponentAfter(container, inputFindText);
        }
        // Leaving Replace All closes the moved group and resumes after the find field's layout
        // position.
        if (prioritizeReplacement() && component == replaceAllButton) {
            return super.getComponentAfter(container, inputFindText);
        }
        // Skips the replace field's own layout slot; when replacement is prioritized the search
        // resumes after Replace All, so the buttons are not visited twice.
        Component next = super.getComponentAfter(container, component);
        return next == inputReplaceText
                ? super.getComponentAfter(container,
                        prioritizeReplacement() ? replaceAllButton : inputReplaceText)
                : next;
    }

    @Override
    public Component getComponentBefore(Container container, Component component) {
        if (component == inputReplaceText) {
            return inputFindText;
        }
        // The component after the find field in layout order now follows the moved group, so
        // Shift+Tab from it returns to Replace All or to the replace field.
        if (component == super.getComponentAfter(container, inputFindText)) {
            return prioritizeReplacement() ? replaceAllButton : inputReplaceText;
        }
        if (prioritizeReplacement() && component == replaceButton) {
            return inputReplaceText;
        }
        Component previous = super.getComponentBefore(container, component);
        return previous == inputReplaceText
                ? super.getComponentBefore(container, inputReplaceText) : previous;
    }

    @Override
    public Component getLastComponent(Container container) {
        // The replace field, and Replace All when prioritized, have been moved earlier, so neither
        // may be last; the layout component before the replace field is used instead.
        Component last = super.getLastComponent(container);
        return last == inputReplaceText
                || prioritizeReplacement() && last == replaceAllButton
                ? super.getComponentBefore(container, inputReplaceText) : last;
    }
}
