/*
 * A saw head that rides 58 pixels above the single Sawman instance while Sawman.head is 0, and is
 * shown only while it is off his body. Once thrown, it spins and counts up charge each step. After
 * a delay that grows with Sawman's own charge, it homes back and is caught within 20 pixels, which
 * resets both charges and head. A static block registers collision pairs with Game. collide then
 * bounces the head off Ground and drains life from the listed enemies in proportion to the head's
 * speed, spawning debris and playing a sound.
 */
package owg.lgm.supersawman;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.supersawman.bulet.Evilsmoke;
import owg.lgm.supersawman.death.ObjectD_Escape;
import owg.lgm.supersawman.enema.Bussmann;
import owg.lgm.supersawman.enema.D_E_B_addmask;
import owg.lgm.supersawman.enema.Death_Egg_A;
import owg.lgm.supersawman.enema.Death_Egg_B;
import owg.lgm.supersawman.enema.Death_Egg_C;
import owg.lgm.supersawman.enema.Death_Egg_D;
import owg.lgm.supersawman.enema.Deathdog;
import owg.lgm.supersawman.enema.Evilpipe;
import owg.lgm.supersawman.enema.Evilwall;
import owg.lgm.supersawman.enema.Fatbastard;
import owg.util.Calc;
import owg.util.data.UnorderedPair;

public class Sawhead extends Entity
{
	public Sawhead(double x, double y)
	{
		this(x, y, 1, false, false, true, "sawhead", null);
	}

	public Sawhead(double x, double y, int depth, boolean persistent, boolean solid, boolean visible, String sprite, String mask)
	{
		super(x, y, depth, persistent, solid, visible, sprite, mask);
	}

	/**
	 * Steps elapsed since the head left Sawman; zeroed every step while attached, so each throw
	 * starts counting from 0.
	 */
	public double charge;

    @Override
	public void createImpl()
	{
		this.charge=0.0;
	}

    @Override
	public void stepImpl()
	{
		final Sawman sawman=instance(Sawman.class);

		// Attached: pinned to the carry point with no spin, so its position is correct the moment
		// head changes.
		if(sawman.head==0)
		{
			this.x=sawman.x;
			this.y=sawman.y-58;
			this.image_angle=0.0;
			this.charge=0.0;
		}
		else
		{
			this.image_angle+=7;
			this.charge+=1.0;

			// Return delay: with sawman.charge 40 the limit is 25, so homing starts on the 26th
			// step after the throw.
			if(this.charge>15.0+sawman.charge/4.0)
			{
				// Moves toward the same carry point used while attached.
				mp_potential_step(sawman.x, sawman.y-58, 24, false);
				if(Calc.dist(this.x, this.y, sawman.x, sawman.y-58)<20)
				{
					// Catching clears sawman.charge and sets head to 0, so the next step takes the
					// attached branch.
					sawman.charge=0.0;
					Monster.sound_play("landsound1");
					setSpeed(0);
					sawman.head=0;
				}
			}

		}

		// Runs after both branches, so the head is hidden on the step it is caught.
		setVisible(sawman.head!=0);
	}

    @Override
	public void render()
	{
		Monster.draw_sprite_ext(sprite, image_index, x, y, image_xscale, image_yscale, image_angle, image_blend, image_alpha);
		// A second copy at the previous position with half alpha draws a motion trail.
		Monster.draw_sprite_ext(sprite, image_index, xprevious, yprevious, image_xscale, image_yscale, image_angle, image_blend, image_alpha/2);
	}

	static
	{
		// Runs once when the class loads; pairs are unordered, so one entry covers either entity
		// reporting the contact.
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Ground.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Deathdog.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Enemycounter.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Fatbastard.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Evilpipe.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Evilwall.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Bussmann.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Death_Egg_A.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, ObjectD_Escape.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Death_Egg_B.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, D_E_B_addmask.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Death_Egg_C.class));
		Game.game.collisions.add(new UnorderedPair<>(Sawhead.class, Death_Egg_D.class));
	}

    @Override
	public void collide(Entity other)
	{
		if(other instanceof Ground)
		{
			// Stepping back to the previous position before bouncing keeps the head from staying
			// embedded in the ground.
			revertPosition();
			move_bounce_solid(true);
			Monster.sound_play("crashsound1");
		}
		else if(other instanceof Deathdog)
		{
			// Every damage branch requires speed above zero, so a head resting on Sawman with
			// speed 0 hurts nothing.
			if(speed()>0)
			{
				// Damage is half the speed: speed 10 takes 5 life.
				new Blood(other.x+0.0, other.y+-8.0);
				((Deathdog)other).life+=(-speed()/2.0);
				Monster.sound_play("bloodsound1");
			}
		}
		else if(other instanceof Fatbastard)
		{
			if(speed()>0)
			{
				// Damage is cubic in speed: 10 gives 1000/500 = 2, while 20 gives 16.
				int i=0; while(i++<5)
				{
					new Blood(other.x+-16.0 + Calc.random(32.0), other.y-Calc.random(48.0));
				}
				((Fatbastard)other).life+=(-Math.pow(speed(), 3.0)/500.0);
				Monster.sound_play("bloodsound1");
			}
		}
		else if(other instanceof Evilpipe)
		{
			if(speed()>0)
			{
				// Damage uses squared speed: hspeed 6, vspeed 8 gives 100/3, about 33.3.
				new Evilsmoke(other.x-32.0, other.y-32.0);
				((Evilpipe)other).life+=(-(hspeed*hspeed+vspeed*vspeed)/3.0);
				Monster.sound_play("damagesound1");
			}
		}
		else if(other instanceof Evilwall)
		{
			if(speed()>0)
			{
				// Flat 20 per contact, however fast the head moves.
				new Brick(other.x+32.0, other.y+32.0);
				((Evilwall)other).life+=(-20.0);
				Monster.sound_play("damagesound1");
			}
		}
		else if(other instanceof Bussmann)
		{
			// Also needs the head animating and the Bussmann at nearly full vertical scale.
			if(image_speed>0 && other.image_yscale>0.99 && speed()>0)
			{
				new Blood(other.x+0.0, other.y+-8.0);
				((Bussmann)other).life+=(-Math.pow(speed(), 3.0)/500.0);
				Monster.sound_play("bloodsound1");
			}
		}
		else if(other instanceof Death_Egg_A)
		{
			// No damage while phs is -1 or below.
			if(speed()>0  && ((Death_Egg_A)other).phs>-1)
			{
				int i=0; while(i++<5)
				{
					new Graydeb(other.x+-16.0 + Calc.random(32.0), other.y+-Calc.random(48.0));
				}
				((Death_Egg_A)other).life+=(-Math.pow(speed(), 3.0)/500);
				Monster.sound_play("carcrashsound1");
			}
		}
		else if(other instanceof ObjectD_Escape)
		{
			// the escape object takes no damage from the saw
		}
		else if(other instanceof Death_Egg_B)
		{
			if(speed()>0)
			{
				int i=0; while(i++<5)
				{
					new Graydeb(other.x+-16.0 + Calc.random(32.0), other.y+-Calc.random(48.0));
				}
				((Death_Egg_B)other).life+=(-Math.pow(speed(), 3.0)/500);
				Monster.sound_play("carcrashsound1");
			}
		}
		else if(other instanceof D_E_B_addmask)
		{
			if(speed()>0)
			{
				int i=0; while(i++<5)
				{
					new Graydeb(other.x+-16.0 + Calc.random(32.0), other.y+-Calc.random(48.0));
				}
				// The mask passes its damage to the Death_Egg_B instance rather than to itself.
				instance(Death_Egg_B.class).life+=(-Math.pow(speed(), 3.0)/500);
				Monster.sound_play("carcrashsound1");
			}
		}
		else if(other instanceof Death_Egg_C)
		{
			// Hurt only when phs is -1 or life is still above 49.
			if(speed()>0 && (((Death_Egg_C)other).phs==-1 || ((Death_Egg_C)other).life>49))
			{
				int i=0; while(i++<5)
				{
					new Graydeb(other.x+-16.0 + Calc.random(32.0), other.y+-Calc.random(48.0));
				}
				((Death_Egg_C)other).life+=(-Math.pow(speed(), 3.0)/500);
				Monster.sound_play("carcrashsound1");
			}
		}
		else if(other instanceof Death_Egg_D)
		{
			// Only phs 5 can be hurt.
			if(speed()>0 && ((Death_Egg_D)other).phs==5)
			{
				int i=0; while(i++<5)
				{
					new Graydeb(other.x+-16.0 + Calc.random(32.0), other.y+-Calc.random(48.0));
				}
				((Death_Egg_D)other).life+=(-Math.pow(speed(), 3.0)/500);
				Monster.sound_play("carcrashsound1");
			}
		}
		else if(other instanceof Enemycounter)
		{
			if(speed()>0)
			{
				// Squared speed over 50: speed 10 takes 2.
				new Blood(other.x+0.0, other.y+-24.0);
				((Enemycounter)other).life+=(-((hspeed*hspeed+vspeed*vspeed)/50));
				Monster.sound_play("bloodsound1");
			}
		}
		else
		{
			// Any other registered class falls back to Entity's handling.
			super.collide(other);
		}
	}
}
