/*
 * Shows a half-transparent hammer that rides along with the Death_Egg_C for 18 steps and then
 * removes itself.
 */
package owg.lgm.supersawman.bulet;

import owg.lgm.supersawman.enema.Death_Egg_C;

//========================================

public class HammerKill extends Evilsmoke {
  //========================================
  public HammerKill(double _x, double _y) {
    this(_x, _y, 0, false, false, true, "Deathhammer", null);
  }

  //----------------
  public HammerKill(double _x, double _y, int _depth, boolean _persistent, boolean _solid, boolean _visible, String _sprite, String _mask) {
    super(_x, _y, _depth, _persistent, _solid, _visible, _sprite, _mask);
  }

  //----------------
  @Override
  public void createImpl() {
    // Alarm 0 is the only way out: animationEnd is overridden empty, so Evilsmoke's destroy at the
    // end of the animation does not apply.
    alarm[0] = 18;
    image_alpha = 0.5;
  }

  //----------------
  @Override
  public void stepImpl() {
    // follows the Death Egg
    Death_Egg_C dc = instance(Death_Egg_C.class);
    // Copies the Death_Egg_C velocity every step, 0.5 less horizontally, so the hammer slides left
    // 0.5 per step relative to it. A Death_Egg_C must exist.
    hspeed = dc.hspeed - (0.5);
    vspeed = dc.vspeed;
  }

  //----------------
  @Override
  public void animationEnd() {
  }

  @Override
  public void alarmTriggered(int whichAlarm) {
    switch (whichAlarm) {
      case 0://Alarm 0:
        destroy();
        break;
      default:
        super.alarmTriggered(whichAlarm);
        break;
    }
  }
}
