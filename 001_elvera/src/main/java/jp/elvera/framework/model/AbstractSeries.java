/*
 * Base for a series model: holds a lock flag and the currently selected dataset, measurement list,
 * sample group, tree, profile and pathway. Each selection setter replaces its field and fires a
 * property change named after it, so listeners follow what is selected. createPathString gives the
 * text path of a series tree node without the series-level nodes. The continuous-changing flag is
 * a plain flag that fires no event.
 */
package jp.elvera.framework.model;

import java.util.logging.Logger;

import javax.swing.tree.TreePath;

/**
 * <p>
 * {@link ISeries} の基本実装です．
 * 
 * 
 */
public abstract class AbstractSeries extends AbstractModel implements ISeries {

	/**
	 * プラットフォームIDのプロパティ名です．
	 */
	public static final String PLATFORM_ID_PROPERTY = "platformID"; //$NON-NLS-1$

	/**
	 * 測定IDカラムのカラムIDのプロパティ名です．
	 */
	public static final String MEASUREMENT_ID_COLUMN_ID_PROPERTY = "measurementIDColumnID"; //$NON-NLS-1$

	static final Logger	LOGGER	= Logger.getLogger( AbstractSeries.class.getName() );

	private boolean	locked;

	/**
	 * These selection fields are package-private; writing to them directly from the package fires
	 * no change event, unlike calling the setters.
	 */
	IDataset		selectedDataset;

	IMeasurementList	selectedMeasurementList;

	ISampleGroup		selectedSampleGroup;

	ITree				selectedTree;

	IProfile		selectedProfile;

	private IPathway	selectedPathway;

	private boolean	inContinuousChanging	= false;

	private final transient Object helper = new SeriesHelper( this );

	/**
	 * ロックの有無を返します．
	 * 
	 * @return ロックの有無
	 */
	@Override
	public boolean isLocked() {
		return this.locked;
	}

	/**
	 * ロックの有無を設定します．
	 * 
	 * @param locked ロックの有無
	 */
	public void setLocked( final boolean locked ) {
		final boolean old = this.locked;
		this.locked = locked;
		// Fires with the new argument; since the field was just set to it, listeners see the
		// stored value.
		this.firePropertyChange( "locked", old, locked ); //$NON-NLS-1$
	}

	/**
	 * スタディ内で選択されたデータセットを取得します．
	 * <p>
	 * 
	 * @return スタディ内で選択されたデータセット
	 */
	@Override
	public IDataset getSelectedDataset() {
		return this.selectedDataset;
	}

	/**
	 * スタディ内で選択されたデータセット対して設定します．
	 * <p>
	 * 
	 * @param selectedDataset スタディ内で選択されたデータセット
	 */
	public void setSelectedDataset( final IDataset selectedDataset ) {
		final IDataset old = this.selectedDataset;
		this.selectedDataset = selectedDataset;
		this.firePropertyChange( "selectedDataset", old, selectedDataset ); //$NON-NLS-1$
	}

	/**
	 * スタディ内で選択された測点リストを取得します.
	 * <p>
	 * 
	 * @return スタディ内で選択された測点リスト
	 */
	@Override
	public IMeasurementList getSelectedMeasurementList() {
		return this.selectedMeasurementList;
	}

	/**
	 * スタディ内で選択された測点リストに対して設定します．
	 * <p>
	 * 
	 * @param selectedMeasurementList スタディ内で選択された測点リスト
	 */
	public void setSelectedMeasurementList(
			final IMeasurementList selectedMeasurementList ) {
		final IMeasurementList old = this.selectedMeasurementList;
		this.selectedMeasurementList = selectedMeasurementList;
		this.firePropertyChange( "selectedMeasurementList", old, //$NON-NLS-1$
				selectedMeasurementList );
	}

	/**
	 * スタディ内で選択されたプロファイルを取得します．
	 * 
	 * @return スタディ内で選択されたプロファイル
	 */
	@Override
	public IProfile getSelectedProfile() {
		return this.selectedProfile;
	}

	/**
	 * スタディ内で選択されたプロファイルに対して設定します．
	 * <p>
	 * 
	 * @param selectedProfile スタディ内で選択されたプロファイル
	 */
	public void setSelectedProfile( final IProfile selectedProfile ) {
		final IProfile old = this.selectedProfile;
		this.selectedProfile = selectedProfile;
		this.firePropertyChange( "selectedProfile", old, selectedProfile ); //$NON-NLS-1$
	}

	/**
	 * スタディ内で選択されたサンプルグループを取得します．
	 * <p>
	 * 
	 * @return スタディ内で選択されたサンプルグループ
	 */
	@Override
	public ISampleGroup getSelectedSampleGroup() {
		return this.selectedSampleGroup;
	}

	/**
	 * スタディ内で選択されたサンプルグループに対して設定します．
	 * <p>
	 * 
	 * @param selectedSampleGroup スタディ内で選択されたサンプルグループ
	 */
	public void setSelectedSampleGroup( final ISampleGroup selectedSampleGroup ) {
		final ISampleGroup old = this.selectedSampleGroup;
		this.selectedSampleGroup = selectedSampleGroup;
		this.firePropertyChange( "selectedSampleGroup", old, selectedSampleGroup ); //$NON-NLS-1$
	}

	/**
	 * スタディ内で選択されたツリーを取得します．
	 * <p>
	 * 
	 * @return スタディ内で選択されたツリー
	 */
	@Override
	public ITree getSelectedTree() {
		return this.selectedTree;
	}

	/**
	 * スタディ内で選択されたツリーに対して設定します．
	 * <p>
	 * 
	 * @param selectedTree スタディ内で選択されたツリー
	 */
	public void setSelectedTree( final ITree selectedTree ) {
		final ITree old = this.selectedTree;
		this.selectedTree = selectedTree;
		this.firePropertyChange( "selectedTree", old, selectedTree ); //$NON-NLS-1$
	}

	/**
	 * スタディ内で選択されたパスウエイを取得します．
	 * 
	 * @return スタディ内で選択されたパスウエイ
	 */
	@Override
	public IPathway getSelectedPathway() {
		return this.selectedPathway;
	}

	/**
	 * スタディ内で選択されたパスウエイに対して設定します．
	 * 
	 * @param selectedPathway スタディ内で選択されたパスウエイ
	 */
	public void setSelectedPathway( final IPathway selectedPathway ) {
		final IPathway old = this.selectedPathway;
		this.selectedPathway = selectedPathway;
		this.firePropertyChange( "selectedPathway", old, this.selectedPathway ); //$NON-NLS-1$
	}

	/**
	 * パスの文字列表現を取得します．
	 * 
	 * @param p TreePath
	 * @return パスの文字列表現
	 */
	public static String createPathString( final TreePath p ) {
		if ( p == null ) {
			throw new IllegalArgumentException( "path is null" ); //$NON-NLS-1$
		}

		// Any last component that is not a SeriesItemTreeNode throws ClassCastException. The full
		// path is rebuilt from that node's getPath.
		final SeriesItemTreeNode n = (SeriesItemTreeNode)p.getLastPathComponent();
		final TreePath tp = new TreePath( n.getPath() );
		final StringBuilder buf = new StringBuilder();
		final int pc = tp.getPathCount();
		for ( int i = 0; i < pc; i++ ) {
			final SeriesItemTreeNode c = (SeriesItemTreeNode)tp.getPathComponent( i );
			// Leaves out nodes of kind SERIES. Example: "S" (SERIES) > "Data" > "X" gives
			// "Data//X". A path holding only SERIES nodes gives "".
			if ( !c.getKind().equals( SeriesItemTreeNode.Kind.SERIES ) ) {
				buf.append( c.getName() );
				buf.append( "//" ); //$NON-NLS-1$
			}
		}
		// Removes the trailing "//" left by the final appended name; an empty buffer is left
		// unchanged.
		if ( buf.length() >= 2 ) {
			buf.delete( buf.length() - 2, buf.length() );
		}
		return buf.toString();
	}

	@Override
	public boolean isInContinuousChanging() {
		return this.inContinuousChanging;
	}

	@Override
	public void setInContinuousChanging( final boolean inContinuousChanging ) {
		this.inContinuousChanging = inContinuousChanging;
	}
}
