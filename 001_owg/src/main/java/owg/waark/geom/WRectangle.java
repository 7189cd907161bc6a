/*
 * Mutable int rectangle with an origin at x,y and a size w,h, compared by value. It covers the
 * half-open range x ≤ px < x+w and y ≤ py < y+h. contains and outcode test points against that
 * range, and intersect clips the rectangle in place. The getters return fresh WCoordinate copies,
 * and the setters copy values in.
 */
package owg.waark.geom;

public class WRectangle {
  /**
   * The flags are distinct bits, so outcode can OR one horizontal flag with one vertical flag,
   * e.g. OUT_LEFT|OUT_TOP = 3.
   */
  public final static int OUT_LEFT = 1;
  public final static int OUT_TOP = 2;
  public final static int OUT_RIGHT = 4;
  public final static int OUT_BOTTOM = 8;

  public int x, y;
  public int w , h;

  public WRectangle(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }
  public WRectangle() {
    this.x = 0;
    this.y = 0;
    this.w = 0;
    this.h = 0;
  }
  public WRectangle(WCoordinate point, WCoordinate size) {
    this.x = point.x;
    this.y = point.y;
    this.w = size.x;
    this.h = size.y;
  }

  public void setLocation(WCoordinate p) {
    this.x = p.x;
    this.y = p.y;
  }
  public void setSize(WCoordinate p) {
    this.w = p.x;
    this.h = p.y;
  }
  public void translate(int xoff, int yoff) {
    this.x += xoff;
    this.y += yoff;
  }

  /**
   * Returns a new WCoordinate, so changing the result does not move the rectangle.
   */
  public WCoordinate getLocation() {
    return new WCoordinate(x, y);
  }
  public WCoordinate getSize() {
    return new WCoordinate(w, h);
  }
  @Override
  public WRectangle clone() {
    return new WRectangle(x, y, w, h);
  }
  public void setBounds(WRectangle b) {
    this.x = b.x;
    this.y = b.y;
    this.w = b.w;
    this.h = b.h;
  }
  /**
   * Right and bottom edges are exclusive: (0,0,10,10) contains (9,9) but not (10,0). If w or h is
   * 0 or less, no point is contained.
   */
  public boolean contains(WCoordinate p) {
    if((p.x >= x) && (p.y >= y) && (p.x < x + w) && (p.y < y + h))
      return true;
    return false;
  }
  /**
   * Each axis sets at most one bit, and a point inside gives 0. For (0,0,10,10) and the point
   * (-1,12), x gives OUT_LEFT and y gives OUT_BOTTOM, so the result is 9.
   */
  public int outcode(WCoordinate point) {
    int out = 0;
    if(point.x < this.x)
      out |= OUT_LEFT;
    else if(point.x >= this.x + this.w)
      out |= OUT_RIGHT;
    if(point.y < this.y)
      out |= OUT_TOP;
    else if(point.y >= this.y + this.h)
      out |= OUT_BOTTOM;
    return out;
  }
  /**
   * The old far edges are saved first because x and y are overwritten before w and h are computed
   * from them. For example, (0,0,10,10) ∩ (5,5,10,10) gives (5,5,5,5). When the rectangles do not
   * overlap, w or h is clamped to 0, but x and y still take the larger origin: (0,0,10,10) ∩
   * (20,0,5,5) gives x=20, w=0.
   */
  public void intersect(WRectangle r) {
    final int x02 = x + w;
    final int y02 = y + h;
    x =  Math.max(x, r.x);
    y =  Math.max(y, r.y);
    w = Math.max(0, Math.min(x02, r.x + r.w) - x);
    h = Math.max(0, Math.min(y02, r.y + r.h) - y);
  }

  @Override
  public int hashCode() {
    return x + 5 * y * 3 * w + 7 * h;
  }
  @Override
  public boolean equals(Object obj) {
    if(obj instanceof WRectangle) {
      final WRectangle c = (WRectangle)obj;
      if((x == c.x) && (y == c.y) && (w == c.w) && (h == c.h))
        return true;
      return false;
    }
    return false;
  }
  @Override
  public String toString() {
    return "(" + x + ", " + y + ", " + w + ", " + h + ')';
  }
}
