package owg.lgm.supersawman.sawmanend;

import owg.lgm.core.Entity;

public abstract class Obj3DP extends Entity {
	public double z;

	public Obj3DP(double _x, double _y) {
		super(_x, _y, 0, false, false, true, null, null);
	}

	public Obj3DP(double _x, double _y, int _d, boolean _p, boolean _c, boolean _v, String _s, String _m) {
		super(_x, _y, _d, _p, _c, _v, _s, _m);
	}
}
