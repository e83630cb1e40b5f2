/*
 * When a TargetsDatabaseSetting's combination changes, puts the number of miRNA-gene pairs into
 * the arrangement window's combined label and repaints it. CountLabel appends the count only when
 * its text is read.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import jp.elvera.plugins.findmirnatargets.CombinationListener;
import jp.elvera.plugins.findmirnatargets.TargetsDatabaseSetting;

class CombinationChangeListener implements CombinationListener
{
	final ArrangPairsWindow window;
	
	CombinationChangeListener(ArrangPairsWindow window)
	{
		this.window = window;
	}
	
	@Override
	public void combinationChanged(TargetsDatabaseSetting setting)
	{
		window.combinedLabel.setCount(setting.getMiRNAGenePairs().length);
		window.combinedLabel.repaint();
	}
}
