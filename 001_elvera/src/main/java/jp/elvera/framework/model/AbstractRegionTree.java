/*
 * Builds a text path for a region tree node by joining the names of the nodes from the root down
 * to it. Each name is separated by "//", with the trailing separator removed.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

import javax.swing.tree.TreePath;

import jp.elvera.framework.PropertyChangeObservable;

public abstract class AbstractRegionTree extends PropertyChangeObservable {

	private static final Logger	LOGGER	= Logger.getLogger( AbstractRegionTree.class.getName() );

	/**
	 * パスの文字列表現を取得します．
	 * 
	 * @param p TreePath
	 * @return パス文字列
	 */
	public static String createPathString( final TreePath p ) {
		if ( p == null ) {
			throw new IllegalArgumentException( "path is null" ); //$NON-NLS-1$
		}

		// Any last component that is not a RegionItemTreeNode throws ClassCastException. The path
		// is then rebuilt from the node's own getPath, not from the components of p.
		final RegionItemTreeNode n = (RegionItemTreeNode)p.getLastPathComponent();
		final TreePath tp = new TreePath( n.getPath() );
		final StringBuilder buf = new StringBuilder();
		final int pc = tp.getPathCount();
		for ( int i = 0; i < pc; i++ ) {
			final RegionItemTreeNode c = (RegionItemTreeNode)tp.getPathComponent( i );
			buf.append( c.getName() );
			buf.append( "//" ); //$NON-NLS-1$
		}
		// Example: nodes "Root", "A", "B" first give "Root//A//B//", which is trimmed to
		// "Root//A//B".
		if ( buf.length() >= 2 ) {
			buf.delete( buf.length() - 2, buf.length() );
		}

		AbstractRegionTree.LOGGER.finest( buf.toString() );
		return buf.toString();
	}

}
