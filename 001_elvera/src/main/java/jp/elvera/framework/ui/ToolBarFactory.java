/*
 * Builds toolbars for a fixed set of style names and provides two button model wrappers.
 * createToolBar checks the requested style against the listed constants before creating a
 * StyledToolBar. Each wrapper forwards listener registration, state reads and state changes to an
 * original ButtonModel. When the original is null, it uses its own inherited state instead. The
 * one exception is isRollover, which always reports true. Only the overridden methods forward.
 * Inherited ones, such as getGroup, getSelectedObjects and the listener-array getters, still read
 * the wrapper's own fields.
 */
package jp.elvera.framework.ui;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;

/**
 * ツールバーを定型のツールバーを構築するためのファクトリクラスです。<br>
 * 
 */
public final class ToolBarFactory {

    /**
     * サポートされるツールバースタイルの定数定義
     */
    public static final String DEFAULT = "default";

    /**
     * Each style constant must also appear in the array checked by createToolBar(String). A name
     * added only here would be rejected there.
     */
    public static final String ROUND_RECT = "roundRect";

    public static final String RECESSED = "recessed";

    public static final String BEVEL = "bevel";

    public static final String TEXTURED = "textured";

    public static final String SQUARE = "square";

    public static final String GRADIENT = "gradient";

    public static final String HELP = "help";

    public static final String TEXT = "text";

    public static final String ICON = "icon";

    public static final String TOGGLE = "toggle";

    public static final String TOOLBAR = "toolbar";

    public static final String SEGMENTED = "segmented";

    public static final String SEGMENTED_ROUND_RECT = "segmentedRoundRect";

    public static final String SEGMENTED_CAPSULE = "segmentedCapsule";

    public static final String SEGMENTED_TEXTURED = "segmentedTextured";

    public static final String SEGMENTED_GRADIENT = "segmentedGradient";

    /**
     * セグメントスタイルのツールバーを構築します。
     * 
     * @return ツールバー
     */
    public static JToolBar createToolBar() {
        // The no-argument form uses the SEGMENTED style.
        return createToolBar(SEGMENTED);
    }

    /**
     * ツールバーを構築します。
     * 
     * @param style
     *            スタイル
     * @return ツールバー
     */
    public static JToolBar createToolBar(final String style) {
        // ArrayUtils.contains compares with equals, so matching is case-sensitive and a null style
        // is never found. For example, "Segmented" or null makes Validate throw
        // IllegalArgumentException with the rejected value appended to the message.
        Validate.isTrue(
                ArrayUtils.contains(new String[] { DEFAULT, ROUND_RECT, RECESSED, BEVEL, TEXTURED, SQUARE, GRADIENT,
                        HELP, TEXT, ICON, TOGGLE, TOOLBAR, SEGMENTED, SEGMENTED_ROUND_RECT, SEGMENTED_CAPSULE,
                        SEGMENTED_TEXTURED, SEGMENTED_GRADIENT }, style), "Unsupported style is specified. ", style);
        return new StyledToolBar(style);
    }

    /**
     * ボタンモデルのラッパーです。ただし、常にロールオーバーステータスを返します。
     * 
     */
    public static final class RolloveredButtonModel extends DefaultButtonModel {

        /**
         * When this is null, the wrapper behaves as a plain DefaultButtonModel with its own state.
         */
        private final ButtonModel original;

        /**
         * インスタンスを構築します。
         * 
         * @param original
         *            オリジナルのボタンモデル
         */
        public RolloveredButtonModel(final ButtonModel original) {
            // Only the reference is kept. The original's state is read live on every call, never
            // copied into this wrapper.
            this.original = original;
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#addActionListener(java.awt.event.ActionListener)
         */
        public void addActionListener(final ActionListener listener) {
            // Listeners go onto the original, so events the original fires reach them. Events sent
            // through this wrapper's own inherited fire methods reach only listeners held by the
            // wrapper.
            if (this.original == null) {
                super.addActionListener(listener);
            } else {
                this.original.addActionListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#addChangeListener(javax.swing.event.ChangeListener)
         */
        public void addChangeListener(final ChangeListener listener) {
            // A ChangeListener registered here also sees changes made to the original through
            // other paths, not only through this wrapper.
            if (this.original == null) {
                super.addChangeListener(listener);
            } else {
                this.original.addChangeListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#addItemListener(java.awt.event.ItemListener)
         */
        public void addItemListener(final ItemListener listener) {
            // Item events therefore come from selection changes on the original.
            if (this.original == null) {
                super.addItemListener(listener);
            } else {
                this.original.addItemListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#getActionCommand()
         */
        public String getActionCommand() {
            // With a null original, the result is the inherited field, which DefaultButtonModel
            // leaves null until it is set.
            if (this.original == null) {
                return super.getActionCommand();
            }
            return this.original.getActionCommand();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#getMnemonic()
         */
        public int getMnemonic() {
            // With a null original, the inherited mnemonic starts at 0.
            if (this.original == null) {
                return super.getMnemonic();
            }
            return this.original.getMnemonic();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#isArmed()
         */
        public boolean isArmed() {
            // The armed flag is the original's, so arming the original elsewhere shows up here at
            // once.
            if (this.original == null) {
                return super.isArmed();
            }
            return this.original.isArmed();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#isEnabled()
         */
        public boolean isEnabled() {
            // With a null original, the inherited state starts enabled, because DefaultButtonModel
            // sets ENABLED in its constructor.
            if (this.original == null) {
                return super.isEnabled();
            }
            return this.original.isEnabled();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#isPressed()
         */
        public boolean isPressed() {
            if (this.original == null) {
                return super.isPressed();
            }
            return this.original.isPressed();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#isRollover()
         */
        public boolean isRollover() {
            // Rollover is reported whatever the mouse position and whatever setRollover last
            // stored, so a button UI that paints rollover state keeps drawing it.
            return true;
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#isSelected()
         */
        public boolean isSelected() {
            // The selection state is read live from the original.
            if (this.original == null) {
                return super.isSelected();
            }
            return this.original.isSelected();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#removeActionListener(java.awt.event.ActionListener)
         */
        public void removeActionListener(final ActionListener listener) {
            // original never changes after construction, so removal always targets the same model
            // that registration used.
            if (this.original == null) {
                super.removeActionListener(listener);
            } else {
                this.original.removeActionListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#removeChangeListener(javax.swing.event.ChangeListener)
         */
        public void removeChangeListener(final ChangeListener listener) {
            // As with addChangeListener, removal reaches the original when one is set.
            if (this.original == null) {
                super.removeChangeListener(listener);
            } else {
                this.original.removeChangeListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#removeItemListener(java.awt.event.ItemListener)
         */
        public void removeItemListener(final ItemListener listener) {
            // As with addItemListener, removal reaches the original when one is set.
            if (this.original == null) {
                super.removeItemListener(listener);
            } else {
                this.original.removeItemListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setActionCommand(java.lang.String)
         */
        public void setActionCommand(final String key) {
            // The new command is written into the original, so every other user of that model sees
            // it too.
            if (this.original == null) {
                super.setActionCommand(key);
            } else {
                this.original.setActionCommand(key);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setArmed(boolean)
         */
        public void setArmed(final boolean b) {
            // When the original is a DefaultButtonModel, arming it and then pressing and releasing
            // it makes it fire an action event. That event reaches listeners added through this
            // wrapper, because they are registered on the original.
            if (this.original == null) {
                super.setArmed(b);
            } else {
                this.original.setArmed(b);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setEnabled(boolean)
         */
        public void setEnabled(final boolean b) {
            // Disabling through the wrapper disables the original. A DefaultButtonModel also
            // clears its armed and pressed flags when it is disabled.
            if (this.original == null) {
                super.setEnabled(b);
            } else {
                this.original.setEnabled(b);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setGroup(javax.swing.ButtonGroup)
         */
        public void setGroup(final ButtonGroup group) {
            // The group is stored in the original only. The inherited getGroup on this wrapper
            // does not see it.
            if (this.original == null) {
                super.setGroup(group);
            } else {
                this.original.setGroup(group);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setMnemonic(int)
         */
        public void setMnemonic(final int key) {
            // The mnemonic is written into the original, so getMnemonic here returns the new
            // value.
            if (this.original == null) {
                super.setMnemonic(key);
            } else {
                this.original.setMnemonic(key);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setPressed(boolean)
         */
        public void setPressed(final boolean b) {
            // The pressed state changes on the original, together with whatever that model does
            // when a press is released.
            if (this.original == null) {
                super.setPressed(b);
            } else {
                this.original.setPressed(b);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setRollover(boolean)
         */
        public void setRollover(final boolean b) {
            // setRollover still forwards, so the original tracks rollover even though isRollover
            // here ignores it.
            if (this.original == null) {
                super.setRollover(b);
            } else {
                this.original.setRollover(b);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setSelected(boolean)
         */
        public void setSelected(final boolean b) {
            // The selection is set directly on the original, and getting it back through
            // isSelected reads the same model.
            if (this.original == null) {
                super.setSelected(b);
            } else {
                this.original.setSelected(b);
            }
        }
    }

    /**
     * 常にロールオーバーステータスを返すトグルボタンモデルのラッパーです。<br>
     * <br>
     * 
     */
    public static final class RolloveredToggleButtonModel extends JToggleButton.ToggleButtonModel {

        /**
         * Follows the same forwarding rules as RolloveredButtonModel. Because it subclasses
         * ToggleButtonModel, the inherited toggle behaviour applies whenever this field is null.
         */
        private final ButtonModel original;

        /**
         * インスタンスを構築します。
         * 
         * @param original
         *            オリジナルのボタンモデル
         */
        public RolloveredToggleButtonModel(final ButtonModel original) {
            // Only the reference is kept; a null argument makes every method fall back to the
            // ToggleButtonModel state inherited by this wrapper.
            this.original = original;
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#addActionListener(java.awt.event.ActionListener)
         */
        public void addActionListener(final ActionListener listener) {
            // Listeners attach to the original when one is set, so they receive the events it
            // fires.
            if (this.original == null) {
                super.addActionListener(listener);
            } else {
                this.original.addActionListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#addChangeListener(javax.swing.event.ChangeListener)
         */
        public void addChangeListener(final ChangeListener listener) {
            if (this.original == null) {
                super.addChangeListener(listener);
            } else {
                this.original.addChangeListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#addItemListener(java.awt.event.ItemListener)
         */
        public void addItemListener(final ItemListener listener) {
            if (this.original == null) {
                super.addItemListener(listener);
            } else {
                this.original.addItemListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#getActionCommand()
         */
        public String getActionCommand() {
            // With a null original, the inherited command starts null until it is set.
            if (this.original == null) {
                return super.getActionCommand();
            }
            return this.original.getActionCommand();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#getMnemonic()
         */
        public int getMnemonic() {
            if (this.original == null) {
                return super.getMnemonic();
            }
            return this.original.getMnemonic();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#isArmed()
         */
        public boolean isArmed() {
            if (this.original == null) {
                return super.isArmed();
            }
            return this.original.isArmed();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#isEnabled()
         */
        public boolean isEnabled() {
            // With a null original, the inherited model starts enabled.
            if (this.original == null) {
                return super.isEnabled();
            }
            return this.original.isEnabled();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#isPressed()
         */
        public boolean isPressed() {
            if (this.original == null) {
                return super.isPressed();
            }
            return this.original.isPressed();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#isRollover()
         */
        public boolean isRollover() {
            // Rollover is always reported, as in RolloveredButtonModel, whatever setRollover
            // stored.
            return true;
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#isSelected()
         */
        public boolean isSelected() {
            // With a null original, ToggleButtonModel.isSelected applies, which consults the
            // button group. Otherwise the original's answer is used.
            if (this.original == null) {
                return super.isSelected();
            }
            return this.original.isSelected();
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#removeActionListener(java.awt.event.ActionListener)
         */
        public void removeActionListener(final ActionListener listener) {
            if (this.original == null) {
                super.removeActionListener(listener);
            } else {
                this.original.removeActionListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#removeChangeListener(javax.swing.event.ChangeListener)
         */
        public void removeChangeListener(final ChangeListener listener) {
            if (this.original == null) {
                super.removeChangeListener(listener);
            } else {
                this.original.removeChangeListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#removeItemListener(java.awt.event.ItemListener)
         */
        public void removeItemListener(final ItemListener listener) {
            if (this.original == null) {
                super.removeItemListener(listener);
            } else {
                this.original.removeItemListener(listener);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setActionCommand(java.lang.String)
         */
        public void setActionCommand(final String key) {
            if (this.original == null) {
                super.setActionCommand(key);
            } else {
                this.original.setActionCommand(key);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setArmed(boolean)
         */
        public void setArmed(final boolean b) {
            if (this.original == null) {
                super.setArmed(b);
            } else {
                this.original.setArmed(b);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setEnabled(boolean)
         */
        public void setEnabled(final boolean b) {
            if (this.original == null) {
                super.setEnabled(b);
            } else {
                this.original.setEnabled(b);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setGroup(javax.swing.ButtonGroup)
         */
        public void setGroup(final ButtonGroup group) {
            // With a non-null original, the group goes to the original, and the inherited getGroup
            // here keeps its own value.
            if (this.original == null) {
                super.setGroup(group);
            } else {
                this.original.setGroup(group);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setMnemonic(int)
         */
        public void setMnemonic(final int key) {
            if (this.original == null) {
                super.setMnemonic(key);
            } else {
                this.original.setMnemonic(key);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setPressed(boolean)
         */
        public void setPressed(final boolean b) {
            if (this.original == null) {
                // With a null original, ToggleButtonModel flips the selection when a pressed,
                // armed button is released. With an original set, toggling is left to that model.
                super.setPressed(b);
            } else {
                this.original.setPressed(b);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setRollover(boolean)
         */
        public void setRollover(final boolean b) {
            // Forwarded like the other setters, but isRollover above still ignores the stored
            // flag.
            if (this.original == null) {
                super.setRollover(b);
            } else {
                this.original.setRollover(b);
            }
        }

        /*
         * (非 Javadoc)
         * 
         * @see javax.swing.DefaultButtonModel#setSelected(boolean)
         */
        public void setSelected(final boolean b) {
            // With an original set, the group handling in ToggleButtonModel.setSelected is skipped
            // and the original decides the outcome.
            if (this.original == null) {
                super.setSelected(b);
            } else {
                this.original.setSelected(b);
            }
        }
    }
}
