package jp.elvera.framework.event;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * An {@link AncestorListener} whose methods do nothing, so that a subclass overrides only the
 * events it needs.
 */
public abstract class AncestorAdapter implements AncestorListener
{
	@Override
	public void ancestorAdded(AncestorEvent event)
	{
	}

	@Override
	public void ancestorRemoved(AncestorEvent event)
	{
	}

	@Override
	public void ancestorMoved(AncestorEvent event)
	{
	}
}
