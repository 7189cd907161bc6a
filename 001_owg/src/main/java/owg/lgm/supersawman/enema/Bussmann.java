/*
 * An enemy that rises out of water, attacks, sinks and resurfaces elsewhere in a loop. phs 1 grows
 * image_yscale from 0 and phs 2 shrinks it, 0.05 per step either way, while phs 0 waits on the
 * alarms. Death is checked first in endStepImpl, before any scaling.
 */
package owg.lgm.supersawman.enema;

import owg.lgm.core.Monster;
import owg.lgm.supersawman.Enemycounter;
import owg.lgm.supersawman.Objecwaterrise;
import owg.lgm.supersawman.bulet.BUSobjobjobj;
import owg.lgm.supersawman.bulet.Busmark;
import owg.lgm.supersawman.bulet.Ylineobj;
import owg.lgm.supersawman.death.Deadbussman;
import owg.util.Calc;

public class Bussmann extends Enemycounter {

	public Bussmann(double x, double y) {
		this(x, y, 0, false, false, true, "Bussman", "fatmoron");
	}

	public Bussmann(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask) {
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	@Override
	public void createImpl() {
		life = 150.0D;
		phs = 1;
		image_speed = 0.5D;
		image_yscale = 0.0D;
		Monster.sound_play("watersound");
	}

	@Override
	public void endStepImpl() {
		if (life < 0.0D) {
			new Deadbussman(x + 0.0D, y + 0.0D);
			destroy();
		}

		if (phs == 1) {
			// Growth takes 20 steps, and alarms 2 and 0 are re-armed on each of them, so they fire
			// 115 and 160 steps after it has fully risen.
			image_yscale += 0.05D;
			if (image_yscale > 0.99D) {
				phs = 0;
			}
			alarm[2] = 115;
			alarm[0] = 160;
		}

		if (phs == 2) {
			// Re-armed on each shrinking step, so the move comes 60 steps after it has fully sunk.
			alarm[1] = 60;
			image_yscale += -0.05D;
			if (image_yscale < 0.01D) {
				phs = 0;
			}
		}
	}

	@Override
	public void alarmTriggered(int alarmIndex) {
		switch (alarmIndex) {
		case 0:
			phs = 2;
			new Objecwaterrise(x + 0.0D, y + 0.0D);
			Monster.sound_play("watersound");
			break;
		case 1:
			// x is 64 plus Calc.random(room width - 128), keeping a 64-pixel margin on the left;
			// if no empty spot turns up, the last value tried is kept.
			x = 64.0D + Calc.random(Monster.room_width() - 128);
			// Retry a limited number of times to find a free spot
			for (int i = 0; i < 100; i++) {
				if (position_empty(x, y)) {
					break;
				}
				x = 64.0D + Calc.random(Monster.room_width() - 128);
			}
			Monster.sound_play("watersound");
			phs = 1;
			new Objecwaterrise(x + 0.0D, y + 0.0D);
			break;
		case 2:
			Monster.sound_play("bussmansound");
			sprite = Monster.sprite_get("Bussatak");
			image_index = 0.0D;
			image_speed = 0.5D;
			Monster.sound_play("holysound1");
			// Fires 45 steps after the attack starts, which is 160 after rising, the same step
			// alarm 0 starts the sinking.
			alarm[3] = 45;
			break;
		case 3:
			sprite = Monster.sprite_get("Bussman");
			image_index = 0.0D;
			image_speed = 0.5D;
			Monster.sound_play("megasound");
			new Busmark(x + 0.0D, y + -32.00D);

			new BUSobjobjobj(x + 0.0D, y + -32.00D);
			new BUSobjobjobj(x + 0.0D, y + -32.00D);
			new BUSobjobjobj(x + 0.0D, y + -32.00D);

			for (int i = 0; i < 5; i++) {
				new Ylineobj(x + 0.0D, y + -32.00D);
			}
			break;
		default:
			super.alarmTriggered(alarmIndex);
			return;
		}
	}
	
	public int phs;
}
