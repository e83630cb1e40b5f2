/*
 * Axis scale choice read by the header renderer: LINEAR draws value ticks, LOG10 draws one tick
 * per power of ten.
 */
package jp.elvera.framework.filter.histogram;

/**
 *
 * ヒストグラムの軸スケールを表すEnum
 *
 */
public enum Scale {

	LINEAR, LOG10;
}
