/*
 * Mutable pair of ints compared by value. setLocation and setSize both write the same x and y
 * fields, so one class stands for either a point or a width/height pair.
 */
package owg.waark.geom;

public class WCoordinate {
  public int x, y;

  public WCoordinate(int x, int y) {
    this.x = x;
    this.y = y;
  }
  public WCoordinate() {
    this.x = 0;
    this.y = 0;
  }

  public void setLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }
  public void setLocation(WCoordinate p) {
    this.x = p.x;
    this.y = p.y;
  }
  /**
   * Stores the width in x and the height in y; WRectangle reads size objects the same way.
   */
  public void setSize(int w, int h) {
    this.x = w;
    this.y = h;
  }
  public void setSize(WCoordinate d) {
    this.x = d.x;
    this.y = d.y;
  }
  public void translate(int xoff, int yoff) {
    this.x += xoff;
    this.y += yoff;
  }

  /**
   * Equal coordinates always give equal hashes, e.g. (2,3) gives 2+61*3 = 185. Different pairs can
   * collide, such as (61,0) and (0,1).
   */
  @Override
  public int hashCode() {
    return x + 61 * y;
  }
  @Override
  public boolean equals(Object obj) {
    if(obj instanceof WCoordinate) {
      final WCoordinate c = (WCoordinate)obj;
      if((x == c.x) && (y == c.y))
        return true;
      return false;
    }
    return false;
  }
  @Override
  public String toString() {
    return "(" + x + ", " + y + ')';
  }
}
