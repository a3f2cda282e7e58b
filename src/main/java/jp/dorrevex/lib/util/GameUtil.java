package jp.dorrevex.lib.util;

import android.graphics.Point;
import android.graphics.Rect;

public class GameUtil {

	public static class Circle {
		public int x;
		public int y;
		public int radius;
		
		public Circle() {
			
		}
		
		public Circle(int x, int y, int radius) {
			this.x = x;
			this.y = y;
			this.radius = radius;
		}
	}
	
	
	public static class Line {
		public int x1;
		public int y1;
		public int x2;
		public int y2;
		
		
		public Line() {
			
		}
		
		public Line(int x1, int y1, int x2, int y2) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			
		}
	}
	
	/**
	 * Shared by getMovePoint. Every call overwrites and returns this one instance, so copy x and y
	 * before the next call.
	 */
	private static Point p = new Point();
	
	
	/**
	 * 点と円の当たり判定をします。当たっていればtrue
	 * @param p
	 * @param c
	 * @return
	 */
	public static boolean isHitPointAndCircle(Point p, Circle c) {
		return isHitPointAndCircle(p.x, p.y, c.x, c.y, c.radius);
	}
	
	
	/**
	 * 点と円の当たり判定をします。当たっていればtrue
	 * @param x
	 * @param y
	 * @param centerX
	 * @param centerY
	 * @param radius
	 * @return
	 */
	public static boolean isHitPointAndCircle(int x, int y, int centerX, int centerY, int radius) {
		
		float range = getRange(x, y, centerX, centerY);
		
		// Uses <=, so a point exactly on the circle counts as a hit.
		return range <= radius;
		
	}
	
	/**
	 * 直線と円の当たり判定をします。当たっていればtrue
	 * @param l
	 * @param c
	 * @return
	 */
	public static boolean isHitLineAndCircle(Line l, Circle c) {
		return isHitLineAndCircle(l.x1, l.y1, l.x2, l.y2, c.x, c.y, c.radius);
	}
	
	/**
	 * 直線と円の当たり判定をします。当たっていればtrue
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param centerX
	 * @param centerY
	 * @param radius
	 * @return
	 */
	public static boolean isHitLineAndCircle(int x1, int y1, int x2, int y2, int centerX, int centerY, int radius) {
		// a and b are the squared distances from the center to each endpoint, and c is the squared
		// segment length.
		double a = Math.pow(centerX - x1, 2) + Math.pow(centerY - y1, 2);
		double b = Math.pow(centerX - x2, 2) + Math.pow(centerY - y2, 2);
		double c = Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2);
		
		// ca is the cross product of the segment with the vector from the first endpoint to the
		// center. as and bs are dot products of the segment direction with the vectors from each
		// endpoint to the center.
		double ca = (x2 - x1) * (centerY - y1) - (centerX - x1) * (y2 - y1);
		double as = (centerX - x1) * (x2 - x1) + (centerY - y1) * (y2 - y1);
		double bs = (centerX - x2) * (x2 - x1) + (centerY - y2) * (y2 - y1);
		
		// d is the squared distance from the center to the infinite line, ca squared over c. When
		// both endpoints coincide, it stays a, the squared distance to that point.
		double d = a;
		if (c != 0) {
			d = Math.pow(ca, 2) / c;
		}
		// Example: segment (0,0)-(10,0), center (5,3), radius 4 gives c=100, ca=30 and d=9, which
		// is within 16.
		if (d <= Math.pow(radius, 2)) {
			// Opposite signs mean the center projects between the endpoints. In the example, as=50
			// and bs=-50, so it is a hit.
			if (as * bs <= 0) {
				return true;
			} else {
				// Otherwise the nearest point is an endpoint, and it is a hit only if an endpoint
				// lies strictly inside the circle.
				if (Math.pow(radius, 2) > a || Math.pow(radius, 2) > b) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 円と円の当たり判定を行います。当たっていればtrue
	 * @param c1
	 * @param c2
	 * @return
	 */
	public static boolean isHitCircleAndCircle(Circle c1, Circle c2) {
		return isHitCircleAndCircle(c1.x, c1.y, c1.radius, c2.x, c2.y, c2.radius);
	}
	
	
	/**
	 * 円と円の当たり判定を行います。当たっていればtrue
	 * 厳密には接していればtrue
	 * @param centerX1
	 * @param centerY1
	 * @param r1
	 * @param centerX2
	 * @param centerY2
	 * @param r2
	 * @return
	 */
	public static boolean isHitCircleAndCircle(int centerX1, int centerY1, int r1, int centerX2, int centerY2, int r2) {
		
		float range = getRange(centerX1, centerY1, centerX2, centerY2);
		// Touching circles count: a center distance equal to r1 + r2 is a hit.
		return range <= r1 + r2;
		
	}
	
	
	
	/**
	 * 円と四角形の当たり判定を行います。当たっていればtrue
	 * @param c
	 * @param r
	 * @return
	 */
	public static boolean isHitCircleAndRect(Circle c, Rect r) {
		return isHitCircleAndRect(c.x, c.y, c.radius, r.left, r.top, r.width(), r.height());
	}
	
	/**
	 * 円と四角形の当たり判定を行います。当たっていればtrue
	 * @param centerX
	 * @param centerY
	 * @param r
	 * @param rectX
	 * @param rectY
	 * @param rectW
	 * @param rectH
	 * @return
	 */
	public static boolean isHitCircleAndRect(int centerX, int centerY, int r, int rectX, int rectY, int rectW, int rectH) {
	
		int x1 = rectX;
		int y1 = rectY;
		int x2 = rectX + rectW;
		int y2 = rectY;
		int x3 = rectX + rectW;
		int y3 = rectY + rectH;
		int x4 = rectX;
		int y4 = rectY + rectH;
		
		// Corners, then edges, then the center inside the rectangle. The last case catches a
		// circle lying wholly inside.
		return isHitPointAndCircle(x1, y1, centerX, centerY, r) 			
			|| isHitPointAndCircle(x2, y2, centerX, centerY, r)
			|| isHitPointAndCircle(x3, y3, centerX, centerY, r)
			|| isHitPointAndCircle(x4, y4, centerX, centerY, r)
			|| isHitLineAndCircle(x1, y1, x2, y2, centerX, centerY, r)
			|| isHitLineAndCircle(x2, y2, x3, y3, centerX, centerY, r)
			|| isHitLineAndCircle(x3, y3, x4, y4, centerX, centerY, r)
			|| isHitLineAndCircle(x4, y4, x1, y1, centerX, centerY, r)
			|| isHitPointAndRect(centerX, centerY, rectX, rectY, rectW, rectH)
			;
	
	}
	
	
	/**
	 * 四角形と四角形の当たり判定を行います。当たっていればtrue
	 * @param r1
	 * @param r2
	 * @return
	 */
	public static boolean isHitRectAndRect(Rect r1, Rect r2) {
		return isHitRectAndRect(r1.left, r1.top, r1.width(), r1.height(), r2.left, r2.top, r2.width(), r2.height());
	}
	
	
	/**
	 * 四角形と四角形の当たり判定を行います。当たっていればtrue
	 * @param x1
	 * @param y1
	 * @param w1
	 * @param h1
	 * @param x2
	 * @param y2
	 * @param w2
	 * @param h2
	 * @return
	 */
	public static boolean isHitRectAndRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Edges are inclusive, so rectangles that only touch are a hit: x1=0, w1=10 and x2=10
		// overlap.
		return (x1 + w1 >= x2)
		&& (x1 <= x2 + w2) 
		&& (y1 + h1 >= y2) 
		&& (y1 <= y2 + h2);
		
	}
	
	
	/**
	 * 点と四角形の当たり判定を行います。当たっていればtrue
	 * @param x
	 * @param y
	 * @param rectX
	 * @param rectY
	 * @param rectW
	 * @param rectH
	 * @return
	 */
	public static boolean isHitPointAndRect(int x, int y, int rectX, int rectY, int rectW, int rectH) {
		// Both ends are inclusive, so the area spans rectW+1 by rectH+1 integer points.
		return (x >= rectX) && (x <= rectX + rectW)
			&& (y >= rectY) && (y <= rectY + rectH);
	}
	
	/**
	 * 点と四角形の当たり判定を行います。当たっていればtrue
	 * @param x
	 * @param y
	 * @param rectX
	 * @param rectY
	 * @param rectW
	 * @param rectH
	 * @return
	 */
	public static boolean isHitRect(int x, int y, int rectX, int rectY, int rectW, int rectH) {
		return isHitPointAndRect(x, y, rectX, rectY, rectW, rectH);
	}
	
	
	
	
	/**
	 * 内積を返します
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static int dot(int x1, int y1, int x2, int y2) {
		return (x1 * x2) + (y1 * y2);
	}
	
	
	/**
	 * 外積を返します
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static int cross(int x1, int y1, int x2, int y2) {
		// The z component of the 2D cross product. It is positive when the second vector turns
		// counterclockwise from the first in y-up axes.
		return (x1 * y2) - (x2 * y1);
	}
	
	
	/**
	 * 距離を返します
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static float getRange(int x1, int y1, int x2, int y2) {
		
		int dx = x1 - x2;
		int dy = y1 - y2;
		
		return (float)Math.sqrt(dx * dx + dy * dy);
		
	}
	
	
	/**
	 * 角度を返します
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static float getAngle(int x1, int y1, int x2, int y2) {
		
		int dx = x1 - x2;
		int dy = y1 - y2;
		
		// Angle of point 1 seen from point 2, in degrees within [0, 360). Adding 360 before %
		// lifts negative atan2 results: dx=0, dy=-1 gives -90, returned as 270.
		return (float)(Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
		
	}
	
	
	/**
	 * ある一定の距離と角度から移動する座標を返します
	 * @param range
	 * @param angle
	 * @return
	 */
	public static Point getMovePoint(int range, int angle) {
		// Angle 0 moves along +y and angle 90 along -x, so range 10 at 90 gives (-10, 0). The int
		// cast truncates toward zero.
		p.x = (int)(-range * Math.sin(Math.toRadians(angle)));
		p.y = (int)(range * Math.cos(Math.toRadians(angle)));
		return p;
	}
	
}
