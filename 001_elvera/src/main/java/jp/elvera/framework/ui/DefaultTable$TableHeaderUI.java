package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;

/**
 * Forwards painting, sizing and accessibility to the wrapped UI but swaps in its own mouse
 * handling.
 */
public class DefaultTable$TableHeaderUI extends BasicTableHeaderUI {
    
    private final BasicTableHeaderUI delegate;

    MouseListener originalMouseListener;
    MouseMotionListener originalMouseMotionListener;
    
	public DefaultTable$TableHeaderUI(BasicTableHeaderUI delegate) {
        this.delegate = delegate;
    }


	@Override
	public int getBaseline(JComponent c, int width, int height) {
		return delegate.getBaseline(c, width, height);
	}

	@Override
	public Dimension getMaximumSize(JComponent c) {
		return delegate.getMaximumSize(c);
	}

	@Override
	public Dimension getMinimumSize(JComponent c) {
		return delegate.getMinimumSize(c);
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		return delegate.getPreferredSize(c);
	}

	@Override
	public void installUI(JComponent c) {
		// The delegate installs its listeners first. The last registered mouse and motion
		// listeners are taken to be the delegate's; empty arrays would throw
		// ArrayIndexOutOfBoundsException.
		delegate.installUI(c);
		// Set here because the delegate fills only its own inherited field, not this one.
		header = (JTableHeader) c;

        // save original mouse listener
        MouseListener[] ms = header.getMouseListeners();
        originalMouseListener = ms[ms.length-1];
        header.removeMouseListener(originalMouseListener);

        // save original mouse motion listener
        MouseMotionListener[] mms = header.getMouseMotionListeners();
        originalMouseMotionListener = mms[mms.length-1];
        header.removeMouseMotionListener(originalMouseMotionListener);

        // install own header listener
        mouseInputListener = createMouseInputListener();
        header.addMouseListener(mouseInputListener);
        header.addMouseMotionListener(mouseInputListener);

	}

	@Override
	public void paint(Graphics g, JComponent c) {
		delegate.paint(g, c);
	}


	@Override
	public void uninstallUI(JComponent c) {
		// The saved original listeners are dropped, not put back on the header.
		delegate.uninstallUI(c);
		header.removeMouseListener(mouseInputListener);
        header.removeMouseMotionListener(mouseInputListener);
        mouseInputListener = null;
        originalMouseListener = null;
        originalMouseMotionListener = null;
        header = null;
		
	}


	@Override
	public boolean contains(JComponent c, int x, int y) {
		return delegate.contains(c, x, y);
	}


	@Override
	public Accessible getAccessibleChild(JComponent c, int i) {
		return delegate.getAccessibleChild(c, i);
	}


	@Override
	public int getAccessibleChildrenCount(JComponent c) {
		return delegate.getAccessibleChildrenCount(c);
	}


	@Override
	public Component.BaselineResizeBehavior getBaselineResizeBehavior(JComponent c) {
		return delegate.getBaselineResizeBehavior(c);
	}


	@Override
	public void update(Graphics g, JComponent c) {
		delegate.update(g, c);
	}


	@Override
	protected MouseInputListener createMouseInputListener() {
		return new h(this);
	}

}
