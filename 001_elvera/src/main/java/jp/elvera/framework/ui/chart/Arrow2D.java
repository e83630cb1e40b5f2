package jp.elvera.framework.ui.chart;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * 矢印を描画するJava2D近似のクラス
 */
@SuppressWarnings("serial")
public class Arrow2D extends Path2D.Float {

	/**
	 * 矢印の出っ張りの長さ
	 */
	final private static int BARB_LENGTH = 10;
	
	/**
	 * 矢印の幅
	 */
	private static final float ARROW_HEAD_WIDTH = 6;
	
	/**
	 * 矢印の出っ張りの角度
	 */
	final private float PHI = (float) Math.toRadians(20);
	
	/**
	 * 矢印の始点
	 */
	private Point2D.Float fromPoint = null;
	
	/**
	 * 矢印の終点（矢先）
	 */
	private Point2D.Float toPoint = null;
	
	/**
	 * 標準色
	 */
	private final Color DEFAULT_COLOR = new Color(80, 80, 80);
	
	/**
	 * 矢印の色
	 */
	private Color color = null;

	/**
	 * コンストラクタ
	 */
	public Arrow2D() {
	}

	/**
	 * コンストラクタ
	 * @param from 矢印の始点
	 * @param to 矢印の終点
	 */
	public Arrow2D(Point2D.Float from, Point2D.Float to) {
		this(from, to, null);
	}
	
	/**
	 * コンストラクタ
	 * @param from 矢印の始点
	 * @param to 矢印の終点
	 * @param color 矢印の色
	 */
	public Arrow2D(Point2D.Float from, Point2D.Float to, Color color) {
		super();

		// パラメータのチェック
		if (from == null || to == null) {
			// With a null endpoint the path stays empty and the color stays null.
			return;
		}
		
		this.fromPoint = from;
		this.toPoint = to;
		
		// 色の指定
		if (color != null) {
			this.color = color;
		} else {
			this.color = DEFAULT_COLOR; 
		}
		// Direction from start to end in radians, in screen coordinates where y grows downward.
		float linkAngle = (float)Math.atan2((float)(to.getY() - from.getY()), (float)(to.getX() - from.getX()));
		
		// 矢印の図形を生成
		Point2D.Float fp = offsetPoint(from, linkAngle);
		Point2D.Float tp = offsetPoint(to, linkAngle + (float)Math.PI);
		
		this.moveTo((float)fp.getX(), (float)fp.getY());
		
		this.append(new Line2D.Float(fp, tp), false);
		// Each barb is 10 px long, starts at the shortened tip and points back toward the start,
		// 20 degrees to either side of the line.
		this.append(barb(tp, linkAngle - PHI), false);
		this.append(barb(tp, linkAngle + PHI), false);		

	}
	
	/**
	 * 座標を指定した角度の方向にオフセットさせて返す
	 * @param point 元の座標
	 * @param angle　オフセットする角度
	 * @return　オフセット後の座標
	 */
	private Point2D.Float offsetPoint(Point2D.Float point, float angle) {
		Point2D.Float offsetPoint = new Point2D.Float();
		
		offsetPoint.x = point.x + (ARROW_HEAD_WIDTH - 2) * (float)Math.cos(angle);
		offsetPoint.y = point.y + (ARROW_HEAD_WIDTH - 2) * (float)Math.sin(angle);
		
		return (offsetPoint);
		
	}

	
	/**
	 * 矢印の出っ張り部分の作成
	 * @param point 始点
	 * @param angle 角度
	 * @return 矢印の出っ張り部分の線
	 */
	private Line2D barb(final Point2D.Float point, final float angle) {
		float x = point.x - BARB_LENGTH * (float) Math.cos(angle);
		float y = point.y - BARB_LENGTH * (float) Math.sin(angle);
		Line2D barb = new Line2D.Float(point.x, point.y, x, y);
		return barb;
	}

	/**
	 * @return fromPoint
	 */
	public Point2D.Float getFromPoint() {
		return fromPoint;
	}

	/**
	 * @param fromPoint
	 */
	public void setFromPoint(Point2D.Float fromPoint) {
		// The setters only store values; the path is built once in the constructor and does not
		// follow later changes.
		this.fromPoint = fromPoint;
	}

	/**
	 * @return toPoint
	 */
	public Point2D.Float getToPoint() {
		return toPoint;
	}

	/**
	 * @param toPoint
	 */
	public void setToPoint(Point2D.Float toPoint) {
		this.toPoint = toPoint;
	}
	/**
	 * @return color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @param color
	 */
	public void setColor(Color color) {
		this.color = color;
	}	

	
}
