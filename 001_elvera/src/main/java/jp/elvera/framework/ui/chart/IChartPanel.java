/*
 * Shared constants for chart panels: labels for the processed and per-channel signals, cursor
 * shapes, colors, a float formatter and a tool-tip format, plus the one method each panel
 * implements to render itself as an image.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;

import javax.swing.UIManager;

import jp.elvera.framework.ui.text.FloatFormat;

/**
 * グラフパネルのインターフェース<BR>
 * グラフパネルが共通的に持っているフィールドやメソッドの定義
 * 
 */
public interface IChartPanel {
	// Common definition
	public static final int DOUBLE_CLICK_TIME		= 250;//ms

	public static final String PROCESSED_SIGNAL		= "Processed Signal";
	public static final String CH1_RAW_SIGNAL		= "Ch1 Raw Signal";
	public static final String CH1_RESERVED			= "Ch1 Reserved";
	public static final String CH2_RAW_SIGNAL		= "Ch2 Raw Signal";
	public static final String CH2_RESERVED			= "Ch2 Reserved";

	/**
	 * デフォルトのカーソル形状
	 */
	public static final Cursor DEFAULT_CURSOR		= Cursor.getDefaultCursor();

	/**
	 * アプリ待機のカーソル形状
	 */
	public static final Cursor WAIT_CURSOR			= Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

	/**
	 * 十字のカーソル形状
	 */
	public static final Cursor CROSS_CURSOR			= Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

	/**
	 * These colors are read from UIManager once, when the interface is first initialized, so the
	 * look-and-feel keys must be installed before any chart class touches it; a key with no value
	 * leaves the constant null, and later look-and-feel changes are not picked up.
	 */
	public static final Color LOWER_COLOR			= UIManager.getColor("subio.colorBarLowerColor");
	public static final Color UPPER_COLOR			= UIManager.getColor("subio.colorBarUpperColor");
	public static final Color CENTER_COLOR			= UIManager.getColor("subio.colorBarCenterColor");
	/**
	 * Grid line colors are fixed grays rather than look-and-feel values.
	 */
	public static final Color MAJOR_LINE_COLOR		= new Color(115, 115, 115);
	public static final Color MINOR_LINE_COLOR		= new Color(168, 168, 168);
	public static final Color SELECTED_ITEM_COLOR	= UIManager.getColor("subio.chartSelectedItemColor");
	public static final Color ACTIVE_ITEM_COLOR		= UIManager.getColor("subio.chartActiveItemColor");
	public static final Color SELECTION_BOUNDS_FILL_COLOR			= UIManager.getColor("subio.chartSelectionBoundsFillColor");
	public static final Color SELECTION_BOUNDS_LINE_COLOR			= UIManager.getColor("subio.chartSelectionBoundsBorderColor");
	public static final Color RANGE_LINE_COLOR		= Color.GREEN;

	/**
	 * float型の表示フォーマット
	 */
	public static final FloatFormat DECIMAL_FORMAT	= new FloatFormat();


	//*************************************
	//Measurement Tool
	public static final String MEASUREMENT_TOOL_TIP_TEXT_FORMAT = "%1$s and more (%2$d)";
	
	
	/**
	 * イメージを生成します。
	 * @return イメージ
	 */
	public abstract Image createChartImage();


}
