/*
 * Mutable set of four int values r, t, l and b, compared by value. Constructors take all four
 * values, two values, one value or none; clone copies all four into a new object.
 */
package owg.waark.geom;

public class WBorders {
  public int r, t, l, b;

  public WBorders(int r, int t, int l, int b) {
    this.r = r;
    this.t = t;
    this.l = l;
    this.b = b;
  }
  /**
   * The first argument goes into r and l and the second into t and b, so (2, 5) gives r=2, t=5,
   * l=2, b=5.
   */
  public WBorders(int h, int v) {
    this.r = h;
    this.t = v;
    this.l = h;
    this.b = v;
  }
  public WBorders(int b) {
    this.r = b;
    this.t = b;
    this.l = b;
    this.b = b;
  }
  public WBorders() {
    this.r = 0;
    this.t = 0;
    this.l = 0;
    this.b = 0;
  }
  @Override
  public WBorders clone() {
    return new WBorders(r, t, l, b);
  }

  /**
   * Mixes the fields base 128 in constructor order, so (1,2,3,4) gives ((1*128+2)*128+3)*128+4 =
   * 2130308. Equal borders always get equal hashes.
   */
  @Override
  public int hashCode() {
    return ((r * 128 + t) * 128 + l) * 128 + b;
  }
  @Override
  public boolean equals(Object obj) {
    if(obj instanceof WBorders) {
      final WBorders c = (WBorders)obj;
      if((r == c.r) && (t == c.t) && (l == c.l) && (b == c.b))
        return true;
      return false;
    }
    return false;
  }
  @Override
  public String toString() {
    return "(" + r + ", " + t + ", " + l + ", " + b + ')';
  }
}
