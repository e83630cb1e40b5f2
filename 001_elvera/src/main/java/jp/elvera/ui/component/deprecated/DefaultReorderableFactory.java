/*
 * Builds, for any model, a Reorderable that shows the model's toString text in one opaque JLabel,
 * which is both the display and the drag handle. The label is created lazily once per Reorderable
 * and reused. updateComponent rewrites its text and colours from the container's selection or
 * normal colours. createReorderable runs one unselected update, so the result is ready to show.
 */
package jp.elvera.ui.component.deprecated;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;

@Deprecated
public class DefaultReorderableFactory implements ReorderableFactory
{
    @Override
    public Reorderable createReorderable(final ReorderableContainer container, Object model)
    {
        Reorderable reorderable = new Reorderable()
        {
            private JLabel label;

            private Object model;

            @Override
            public void dispose()
            {
                model = null;
            }

            @Override
            public Component getComponent()
            {
                // Asking for the component after dispose, or before a model is set, throws. A null
                // model passed to updateComponent therefore throws here too.
                if (model == null)
                    throw new UnsupportedOperationException("model is null");
                if (label == null)
                {
                    label = new JLabel(model.toString());
                    label.setOpaque(true);
                    // Width is unbounded but height is capped at the preferred height at creation,
                    // so a BoxLayout stretches the label sideways only.
                    label.setMaximumSize(new Dimension(Short.MAX_VALUE,
                                                       label.getPreferredSize().height));
                }
                return label;
            }

            @Override
            public Component getHandleComponent()
            {
                return getComponent();
            }

            @Override
            public void updateComponent(ReorderableContainer container,
                                        Object model,
                                        boolean isSelected,
                                        boolean hasFocus)
            {
                setModel(model);
                // Called only to create the label if needed, so the lines below never see it null.
                getComponent();
                label.setText(model.toString());
                if (isSelected)
                {
                    label.setBackground(container.getSelectionBackground());
                    label.setForeground(container.getSelectionForeground());
                }
                else
                {
                    // Unselected items take the container's own colours, not fixed ones.
                    label.setBackground(container.getBackground());
                    label.setForeground(container.getForeground());
                }
            }

            @Override
            public Object getModel()
            {
                return model;
            }

            @Override
            public void setModel(Object model)
            {
                this.model = model;
            }
        };
        reorderable.updateComponent(container, model, false, false);
        return reorderable;
    }
}
