/*
 * Drives the player character: key and mouse events walk it, make it jump and charge a head throw.
 * Each step applies gravity, softens health loss, turns the arm toward the mouse and checks level
 * exits, and collisions cost health and may shove it sideways. Health, score, the exit mode goon
 * and the death capture hem sit in SuperSawmanGlobals.global and outlive rooms. Alarms set in
 * handle finish throws, toggle the walk frame and end walking in alarmTriggered. endStepImpl hands
 * a health of zero or less to noMoreHealth, which captures the screen and restarts or leaves the
 * room.
 */
package owg.lgm.supersawman;

import java.awt.event.KeyEvent;

import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.lgm.core.Monster;
import owg.lgm.core.input.InEvent;
import owg.lgm.core.input.InListener;
import owg.lgm.supersawman.accessories.SuperSawmanGlobals;
import owg.lgm.supersawman.bulet.BUSobjobjobj;
import owg.lgm.supersawman.bulet.EvilLaser;
import owg.lgm.supersawman.bulet.Evilball;
import owg.lgm.supersawman.bulet.Evilsmoke;
import owg.lgm.supersawman.bulet.EvilsmokeR;
import owg.lgm.supersawman.bulet.HammerKill;
import owg.lgm.supersawman.bulet.Takwarf;
import owg.lgm.supersawman.enema.D_E_B_addmask;
import owg.lgm.supersawman.enema.Death_Egg_A;
import owg.lgm.supersawman.enema.Death_Egg_B;
import owg.lgm.supersawman.enema.Death_Egg_C;
import owg.lgm.supersawman.enema.Death_Egg_D;
import owg.lgm.supersawman.enema.Deathdog;
import owg.lgm.supersawman.enema.Fatbastard;
import owg.lgm.supersawman.enema.Mogen1;
import owg.lgm.supersawman.enema.ObjectKnxHem;
import owg.lgm.supersawman.enema.Wheelbs;
import owg.util.Calc;
import owg.util.data.UnorderedPair;

/**
 * The static block registers Sawman against each class that collide handles. It runs on class
 * initialization and dereferences Game.game, so the game object must exist before Sawman is first
 * used.
 */
public class Sawman extends Entity implements InListener {
    
    static {
        // Sawman collides with the following objects...
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Deathdog.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Fatbastard.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Spike.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Evilsmoke.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Evilball.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, EvilsmokeR.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Mogen1.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Bmog.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Wheelbs.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, BUSobjobjobj.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, ObjectKnxHem.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Takwarf.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Death_Egg_A.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, EvilLaser.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Death_Egg_B.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, D_E_B_addmask.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Death_Egg_C.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, HammerKill.class));
        Game.game.collisions.add(new UnorderedPair<>(Sawman.class, Death_Egg_D.class));
    }
    
    /**
     * A value of 1 turns the W jump into the high jump (vspeed -16), which also flips the
     * Spjoingground frames; any other value gives the normal jump.
     */
    public int megajump;
    /**
     * Health as it stood at the end of the previous step, used by stepImpl to soften fresh damage.
     */
    public double prlf;
    /**
     * 1 lets key presses set pressingDir bits and lets the mouse charge a throw; stepImpl and the
     * right-edge walk-out set it to 0.
     */
    public int able;

    /**
     * Arm angle in degrees, starting at 315 and turned 5 degrees per step toward the mouse.
     */
    public double armdir;
    /**
     * Throw charge, raised by one per mouse event up to 100 and turned into head speed 4 + charge
     * / 4 by alarm 0.
     */
    public double charge;
    /**
     * 0 while the head rides on the body, where render draws it and the mouse can charge it; 1
     * once alarm 0 has thrown it.
     */
    public int head;
    /**
     * 1 while walking. Each move re-arms alarm 2, which clears it one step after moves stop, and
     * alarm 1 plays footsteps only while it is 1.
     */
    public int go;
    /**
     * Pixels per walk move and per shove; also bounds the climb and shove searches to mxsp * 2
     * tries.
     */
    public int mxsp;
    /**
     * Strength of the red hurt flash: render caps it at 9, draws it at alpha damage / 10 and
     * lowers it by one per draw.
     */
    public double damage;
    /**
     * Walk-frame toggle, flipped between 0 and 1 by alarm 1 every 4 steps.
     */
    public int hema = 0;
    
    /**
     * Bit set of directions pressed: 1 left, 2 right, 4 up.
     */
    public byte pressingDir = 0;

    public Sawman(double _x, double _y) {
        // Depth -20, not persistent, not solid, visible, sprite "sawman", no separate mask, in the
        // parameter order the other constructors here pass to Entity.
        super(_x, _y, -20, false, false, true, "sawman", null);
    }

    public void createImpl() {
        // Starts the 4-step alarm 1 cycle that animates walking and plays footsteps.
        alarm[1] = 4;
        SuperSawmanGlobals.global.health = 100;
        able = 1;
        image_speed = 0;
        image_index = 0;
        {
            // Spawns the head and arm companions at Sawman's own position.
            new Sawhead(this.x + 0, this.y + 0);
        }
        {
            new Sawarm(this.x + 0, this.y + 0);
        }
        armdir = 315;
        charge = 0;
        head = 0;
        go = 0;
        megajump = 0;
        // Copies the fresh health of 100 so the first step's smoothing sees no drop.
        prlf = (SuperSawmanGlobals.global).health;
        mxsp = 6;
        damage = 0;
        // noMoreHealth stores a screen capture in hem before restarting or leaving, so after a
        // death it is non-null here and Deathtranstiche is spawned.
        if ((SuperSawmanGlobals.global).hem != null) {
            new Deathtranstiche(0, 0);
        }
        hema = 0;
    }

    public void stepImpl() {
        // Reset each step; handle sets the bits again as key events arrive.
        pressingDir = 0;
        
        // A drop since the last step is cut to two thirds. With prlf 100 and health 88 the result
        // is (176 + 100) / 3 = 92, so 12 points of damage cost 8. Gains are kept whole.
        if (SuperSawmanGlobals.global.health < prlf) {
            SuperSawmanGlobals.global.health = (SuperSawmanGlobals.global.health * 2 + prlf) / 3;
        }
        prlf = SuperSawmanGlobals.global.health;
        // Angle from the arm pivot, 10 pixels right of and 53 above the origin, to the mouse.
        final double goaldir = Monster.point_direction(this.x + 10, this.y - 53, Monster.mouse_x(), Monster.mouse_y());
        // The sign of lengthdir_y of the angle gap picks the turn direction, so the arm turns a
        // fixed 5 degrees per step; a zero gap leaves it still.
        if (Monster.lengthdir_y(1.0, (this.armdir - goaldir)) > 0) {
            this.armdir += 5;
        }
        if (Monster.lengthdir_y(1.0, (this.armdir - goaldir)) < 0) {
            this.armdir -= 5;
        }
        // While the spot at y + vspeed + 1 is free, gravity adds 0.4 per step. Otherwise vspeed is
        // zeroed, which lands Sawman and also stops a rise that a ceiling blocks.
        if (this.place_free(this.x + 0, this.y + this.vspeed + 1)) {
            this.vspeed += 0.4;
        } else {
            this.vspeed = 0;
        }
        // Exit mode 1 changes room with transition 7 once x passes room_width + sprite_xoffset -
        // mxsp. For a 640-wide room and an origin offset of 16, that is x > 650.
        if ((SuperSawmanGlobals.global).goon == 1 && this.x > Monster.room_width() + this.sprite_xoffset() - mxsp) {
            // room23 jumps straight to room25 instead of the next room in order.
            if (Monster.room().name.equals("room23")) {
                Monster.transition_kind(7);
                Monster.room_goto("room25");
            } else {
                Monster.transition_kind(7);
                Monster.room_goto_next();
            }
        }
        // Exit mode 2 leaves through the top with transition 8.
        if ((SuperSawmanGlobals.global).goon == 2 && this.y < 0) {
            Monster.transition_kind(8);
            Monster.room_goto_next();
        }
        // Exit mode 3 leaves at the right like mode 1, but with transition 0 and no room23 special
        // case.
        if ((SuperSawmanGlobals.global).goon == 3 && this.x > Monster.room_width() + this.sprite_xoffset() - mxsp) {
            Monster.transition_kind(0);
            Monster.room_goto_next();
        }
        // In mode 2 the last 64 pixels below the top take over. Sawman rises at mxsp per step,
        // overriding gravity each step, and able is cleared so direction bits and charging stop,
        // carrying it past y 0.
        if ((SuperSawmanGlobals.global).goon == 2 && this.y < 64) {
            this.vspeed = -mxsp;
            this.able = 0;
        }
    }

    public void endStepImpl() {
        // Any health at or below zero, including the negative values that hits can produce,
        // triggers death handling.
        if (SuperSawmanGlobals.global.health <= 0) {
            this.noMoreHealth();
        }
    }

    public void render() {
        Monster.font().draw_set_font(null);
        Monster.font().draw_set_halign(Monster.fa_left);
        // While hema is 1 and x changed since the last step, frame image_index + 2 is drawn so
        // walking alternates frames; standing still or hema 0 draws the plain frame.
        if (this.hema != 0 && this.x != this.xprevious) {
            Monster.draw_sprite_ext(this.sprite, 2 + this.image_index, this.x, this.y, this.image_xscale, this.image_yscale, this.image_angle, this.image_blend, this.image_alpha);
        } else {
            Monster.draw_sprite_ext(this.sprite, this.image_index, this.x, this.y, this.image_xscale, this.image_yscale, this.image_angle, this.image_blend, this.image_alpha);
        }
        // The head is drawn 58 pixels above the origin only until it has been thrown.
        if (this.head == 0) {
            Monster.draw_sprite(Monster.sprite_get("sawhead"), 0, this.x, this.y - 58);
        }
        // Caps the flash so alpha never exceeds 0.9; a Spike hit sets 10, which is shown as 9.
        if (this.damage > 9) {
            this.damage = 9;
        }
        if (this.damage > 0) {
            Monster.draw_set_color(Monster.c_red);
            // Red overlay across the room at alpha damage / 10; alpha is then restored to 1 so
            // later drawing is opaque.
            Monster.draw_set_alpha(this.damage / 10);
            Monster.draw_rectangle(0, 0, Monster.room_width(), Monster.room_height(), false);
            Monster.draw_set_alpha(1);
            // Counting down by one per draw fades the flash: a value of 9 lasts nine draws, going
            // 0.9, 0.8 and so on.
            this.damage--;
        }
        // Health bar 80 by 16 pixels at the top-left of view 0, filled from global health; the
        // score text follows 96 pixels to the right.
        Monster.draw_healthbar(Monster.view(0).xview, Monster.view(0).yview, Monster.view(0).xview + 80, Monster.view(0).yview + 16, SuperSawmanGlobals.global.health, Monster.c_black, Monster.c_black, Monster.c_white, Monster.anchor_left, true, 0);
        Monster.draw_set_color(0xff00);
        Monster.font().draw_text(Monster.view(0).xview + 96, Monster.view(0).yview, String.valueOf(SuperSawmanGlobals.global.score));
    }

    /**
     * Called from endStepImpl whenever health is at or below zero.
     */
    public void noMoreHealth() {
        Monster.sound_play("screamsound1");
        this.sprite = Monster.sprite_get("sawdead");
        this.image_index = 0;
        this.image_speed = 1;
        Calc.forceSleep(1);
        Calc.forceSleep(1000);
        (SuperSawmanGlobals.global).hem = Monster.sprite_create_from_screen(0, 0, 640, 480, false, false, false, true, 0, 0);
        // Dying in room23 while a Death_Egg_D exists goes to room26; anywhere else the room
        // restarts.
        if (Monster.room().name.equals("room23") && this.instance_exists(Death_Egg_D.class)) {
            Monster.transition_kind(0);
            Monster.room_goto("room26");
        } else {
            Monster.transition_kind(0);
            Monster.room_restart();
        }
    }

    public void outsideRoom() {
        // In exit mode 3, leaving the room in any direction also asks for the next room.
        if ((SuperSawmanGlobals.global).goon == 3) {
            Monster.transition_kind(0);
            Monster.room_goto_next();
        }
        // In every mode except 2, where stepImpl lifts Sawman out through the top, leaving the
        // room zeroes health so endStepImpl triggers death.
        if ((SuperSawmanGlobals.global).goon != 2) {
            SuperSawmanGlobals.global.health = 0;
        }
    }

    public void alarmTriggered(final int alarmIndex) {
        switch (alarmIndex) {
            // Alarm 0 fires two steps after the last charging mouse event. Once charge reaches 100
            // the alarm is no longer re-armed, so it also fires two steps after that; either way
            // it throws the head.
            case 0 : {
                this.image_index = 0;
                this.image_speed = 0;
                Monster.sound_stop("chargesound1");
                // Head speed grows with charge: a charge of 1 gives 4.25, and 100 gives 4 + 25 =
                // 29.
                this.instance(Sawhead.class).move_towards_point(Monster.mouse_x(), Monster.mouse_y(), (4 + this.charge / 4));
                // head 1 blocks further charging and stops render from drawing the head on the
                // body.
                this.head = 1;
                Monster.sound_play("throwsound1");
                break;
            }
            case 1 : {
                // Re-armed every time, so the toggle runs every 4 steps for Sawman's whole life.
                this.alarm[1] = 4;
                // Footsteps play only while walking and only on the 0-to-1 flip, which is once
                // every 8 steps.
                if (this.go == 1 && this.hema == 0) {
                    Monster.sound_play("stepsound1");
                }
                this.hema = 1 - this.hema;
                break;
            }
            case 2 : {
                // Each move sets alarm 2 to 1, so go falls back to 0 one step after moves stop.
                this.go = 0;
                break;
            }
            case 3 : {
                // Five steps after a high jump, the spring ground goes back to its resting frame.
                for (final Spjoingground g : instances(Spjoingground.class)) {
                    g.image_index = 0;
                    g.image_speed = 0;
                }
                break;
            }
            default : {
                super.alarmTriggered(alarmIndex);
            }
        }
    }

    /**
     * Applies the hit rule for each registered class; only the first matching instanceof branch
     * runs. Most hits add to damage for the flash, subtract health and play the hurt sound, and
     * several also destroy the other object and shove Sawman mxsp sideways.
     */
    public void collide(final Entity other) {
        if (other instanceof Deathdog) {
            // A Deathdog hurts only once its phs exceeds 9.
            if (((Deathdog) other).phs > 9) {
                this.damage += 1;
                SuperSawmanGlobals.global.health += -1;
                Monster.sound_play("owsound1", false);
            }
        } else if (other instanceof Fatbastard) {
            // A Fatbastard costs 2 while moving down, 1 while moving up, and nothing while its
            // vspeed is 0.
            if (other.vspeed > 0) {
                this.damage += 2;
                SuperSawmanGlobals.global.health += -2;
                Monster.sound_play("owsound1", false);
            }
            if (other.vspeed < 0) {
                this.damage += 1;
                SuperSawmanGlobals.global.health += -1;
                Monster.sound_play("owsound1", false);
            }
        } else if (other instanceof Spike) {
            // Spikes hurt only when Sawman lands faster than 1, and cost half the fall speed:
            // vspeed 8 costs 4, with a full flash.
            if (this.vspeed > 1) {
                this.damage = 10;
                SuperSawmanGlobals.global.health += -(this.vspeed / 2);
                Monster.sound_play("owsound1", false);
            }
        } else if (other instanceof Bmog) {
            // A Bmog costs 1 and is destroyed on contact.
            this.damage += 1;
            SuperSawmanGlobals.global.health += -1;
            Monster.sound_play("owsound1", false);
            other.destroy();
        } else if (other instanceof EvilsmokeR) {
            // EvilsmokeR shoves right where Evilsmoke shoves left; both cost 1 and are destroyed.
            this.damage += 1;
            {
                int offset = 0;
                // The shove search tries offsets 0 to -11 (12 tries for mxsp 6) and moves Sawman
                // mxsp right and that far up at the first free spot. If no spot is free, Sawman
                // does not move. The same search repeats in the other shoving branches.
                for (int i = 0; i < mxsp * 2; i++) {
                    if (this.place_free(this.x + mxsp, this.y + offset)) {
                        this.x += mxsp;
                        this.y += offset;
                        break;
                    }
                    offset--;
                }
            }
            SuperSawmanGlobals.global.health += -1;
            Monster.sound_play("owsound1", false);
            other.destroy();
        } else if (other instanceof Evilsmoke) {
            // Shoved left by the mirrored search.
            this.damage += 1;
            {
                int offset = 0;
                for (int i = 0; i < mxsp * 2; i++) {
                    if (this.place_free(this.x - mxsp, this.y + offset)) {
                        this.x -= mxsp;
                        this.y += offset;
                        break;
                    }
                    offset--;
                }
            }
            SuperSawmanGlobals.global.health += -1;
            Monster.sound_play("owsound1", false);
            other.destroy();
        } else if (other instanceof Evilball) {
            // An Evilball bursts into an Explosion at its own position and costs 5.
            other.destroy();
            new Explosion(other.x + 0, other.y + 0);
            SuperSawmanGlobals.global.health += -5;
            Monster.sound_play("owsound1", false);
            Monster.sound_play("throwsound1");
            this.damage += 2;
        } else if (other instanceof Mogen1) {
            // Mogen1 hurts only while its phs is above 0.
            if (((Mogen1) other).phs > 0) {
                this.damage += 1;
                SuperSawmanGlobals.global.health += -1;
                Monster.sound_play("owsound1", false);
            }
        } else if (other instanceof Wheelbs) {
            // Wheelbs costs 1 on frame 0 and 2 on any other frame.
            if (other.image_index == 0) {
                this.damage += 1;
                SuperSawmanGlobals.global.health += -1;
                Monster.sound_play("owsound1", false);
            } else {
                this.damage += 2;
                SuperSawmanGlobals.global.health += -2;
                Monster.sound_play("owsound1", false);
            }
        } else if (other instanceof BUSobjobjobj) {
            // A BUSobjobjobj costs 12, flashes by 4, shoves right and is destroyed.
            this.damage += 4;
            {
                int offset = 0;
                for (int i = 0; i < mxsp * 2; i++) {
                    if (this.place_free(this.x + mxsp, this.y + offset)) {
                        this.x += mxsp;
                        this.y += offset;
                        break;
                    }
                    offset--;
                }
            }
            SuperSawmanGlobals.global.health += -12;
            Monster.sound_play("owsound1", false);
            other.destroy();
        } else if (other instanceof ObjectKnxHem) {
            // The base cost is 1 while phs is above 0, plus 1 for the Knuxjuphem sprite or plus 2
            // for knuxhithem, so a hit costs at most 3. Each hit also spawns Blood 16 pixels above
            // Sawman.
            if (((ObjectKnxHem) other).phs > 0) {
                this.damage += 1;
                SuperSawmanGlobals.global.health += -1;
                if (other.sprite == Monster.sprite_get("Knuxjuphem")) {
                    this.damage += 1;
                    SuperSawmanGlobals.global.health += -1;
                }
                if (other.sprite == Monster.sprite_get("knuxhithem")) {
                    this.damage += 2;
                    SuperSawmanGlobals.global.health += -2;
                }
                new Blood(this.x + 0, this.y + -16);
                Monster.sound_play("owsound1", false);
            }
        } else if (other instanceof Takwarf) {
            // Takwarf matches BUSobjobjobj in cost and shove but flashes by 6.
            this.damage += 6;
            {
                int offset = 0;
                for (int i = 0; i < mxsp * 2; i++) {
                    if (this.place_free(this.x + mxsp, this.y + offset)) {
                        this.x += mxsp;
                        this.y += offset;
                        break;
                    }
                    offset--;
                }
            }
            SuperSawmanGlobals.global.health += -12;
            Monster.sound_play("owsound1", false);
            other.destroy();
        } else if (other instanceof Death_Egg_A) {
            // Death_Egg_A costs 1 and shoves left without being destroyed.
            this.damage += 1;
            SuperSawmanGlobals.global.health += -1;
            Monster.sound_play("owsound1", false);
            {
                int offset = 0;
                for (int i = 0; i < mxsp * 2; i++) {
                    if (this.place_free(this.x - mxsp, this.y + offset)) {
                        this.x -= mxsp;
                        this.y += offset;
                        break;
                    }
                    offset--;
                }
            }
        } else if (other instanceof EvilLaser) {
            // An EvilLaser costs 12, shoves left and is destroyed.
            this.damage += 1;
            {
                int offset = 0;
                for (int i = 0; i < mxsp * 2; i++) {
                    if (this.place_free(this.x - mxsp, this.y + offset)) {
                        this.x -= mxsp;
                        this.y += offset;
                        break;
                    }
                    offset--;
                }
            }
            SuperSawmanGlobals.global.health += -12;
            Monster.sound_play("owsound1", false);
            other.destroy();
        } else if (other instanceof Death_Egg_B) {
            // Death_Egg_B costs 2 on frame 0 and 3 on any other frame.
            if (other.image_index == 0) {
                this.damage += 1;
                SuperSawmanGlobals.global.health += -2;
                Monster.sound_play("owsound1", false);
            } else {
                this.damage += 2;
                SuperSawmanGlobals.global.health += -3;
                Monster.sound_play("owsound1", false);
            }
        } else if (other instanceof D_E_B_addmask) {
            // D_E_B_addmask costs 1 on frame 1 and 2 on any other frame.
            if (other.image_index == 1) {
                this.damage += 1;
                SuperSawmanGlobals.global.health += -1;
                Monster.sound_play("owsound1", false);
            } else {
                this.damage += 2;
                SuperSawmanGlobals.global.health += -2;
                Monster.sound_play("owsound1", false);
            }
        } else if (other instanceof Death_Egg_C) {
            // Death_Egg_C costs 1 and shoves left without being destroyed.
            this.damage += 1;
            SuperSawmanGlobals.global.health += -1;
            Monster.sound_play("owsound1", false);
            {
                int offset = 0;
                for (int i = 0; i < mxsp * 2; i++) {
                    if (this.place_free(this.x - mxsp, this.y + offset)) {
                        this.x -= mxsp;
                        this.y += offset;
                        break;
                    }
                    offset--;
                }
            }
        } else if (other instanceof HammerKill) {
            // A HammerKill costs 7, shoves left and is destroyed.
            this.damage += 2;
            {
                int offset = 0;
                for (int i = 0; i < mxsp * 2; i++) {
                    if (this.place_free(this.x - mxsp, this.y + offset)) {
                        this.x -= mxsp;
                        this.y += offset;
                        break;
                    }
                    offset--;
                }
            }
            SuperSawmanGlobals.global.health += -7;
            Monster.sound_play("owsound1", false);
            other.destroy();
        } else if (other instanceof Death_Egg_D) {
            // Death_Egg_D costs 3, with no shove.
            this.damage += 3;
            SuperSawmanGlobals.global.health += -3;
            Monster.sound_play("owsound1", false);
        } else {
            // Unhandled classes fall through to Entity.
            super.collide(other);
        }
    }
    
	/**
	 * Key-down events move, jump and record pressingDir, and mouse code 3 charges the throw; other
	 * event types and unmatched codes go to Entity. A successful walk move returns at once,
	 * skipping the break.
	 */
	public void handle(InEvent inEvent) {
	    switch (inEvent.eventType) {
	    case InEvent.EV_KEY_DOWN:
	        switch (inEvent.code) {
	        // A and key code 149 walk left.
	        case KeyEvent.VK_A:
	        case 149:
	            // The bit is recorded only when able is 1; the walk below does not read able.
	            if (able == 1) {
	                if ((pressingDir & 1) == 0) {
	                    pressingDir |= 1;
	                }
	            }
	            // Try successively higher positions so the player can walk up slopes.
	            if (x > 32) {
	                int offset = 0;
	                // With mxsp 6 the offsets run from 0 to -11, so a rise of up to 11 pixels is
	                // climbed in one move; if no spot is free, nothing moves.
	                for (int i = 0; i < mxsp * 2; i++) {
	                    if (place_free(x - mxsp, y + offset)) {
	                        x -= mxsp;
	                        go = 1;
	                        // Keeps go at 1 for one more step; alarm 2 then clears it unless
	                        // another move re-arms it.
	                        alarm[2] = 1;
	                        y += offset;
	                        return;
	                    }
	                    offset--;
	                }
	            }
	            break;
	        // D and key code 151 walk right, mirroring the left walk, with a 32-pixel margin at
	        // the right edge.
	        case KeyEvent.VK_D:
	        case 151:
	            if (able == 1) {
	                if ((pressingDir & 2) == 0) {
	                    pressingDir |= 2;
	                }
	            }
	            if (x < Monster.room_width() - 32) {
	                int offset = 0;
	                for (int i = 0; i < mxsp * 2; i++) {
	                    if (place_free(x + mxsp, y + offset)) {
	                        x += mxsp;
	                        alarm[2] = 1;
	                        go = 1;
	                        y += offset;
	                        return;
	                    }
	                    offset--;
	                }
	            } else if (SuperSawmanGlobals.global.goon == 1
	                    || SuperSawmanGlobals.global.goon == 3) {
	                // At the right margin in exit mode 1 or 3, Sawman keeps walking on its own at
	                // mxsp and able is cleared, until stepImpl's edge check changes the room.
	                go = 1;
	                alarm[2] = 0;
	                hspeed = mxsp;
	                able = 0;
	            }
	            break;
	        case KeyEvent.VK_W:
	        case 150:
	            if (able == 1) {
	                if ((pressingDir & 4) == 0) {
	                    pressingDir |= 4;
	                }
	            }
	            // Jumps only if something solid lies within vspeed + 7 pixels below, so a jump can
	            // start just before touching down.
	            if (!place_free(x, y + vspeed + 7)) {
	                if (megajump == 1) {
	                    // The high jump is -16 against the normal -8; alarm 3 resets the ground
	                    // frames 5 steps later.
	                    vspeed = -16;
	                    alarm[3] = 5;
	                    new owg.lgm.supersawman.Objecwaterrise(
	                            x + 0, y
	                                    + ystart);
	                    Monster.sound_play("spjoingsound");
	                    // Shows frame 1 on every Spjoingground; image_speed 0 keeps it there until
	                    // alarm 3.
	                    for (final Spjoingground g : instances(owg.lgm.supersawman.Spjoingground.class)) {
	                        g.image_index = 1;
	                        g.image_speed = 0;
	                    }
	                } else {
	                    vspeed = -8;
	                }
	            }
	            break;
	        default:
	            // Other keys go to Entity.
	            super.handle(inEvent);
	            break;
	        }
	        break;
	    case InEvent.EV_MOUSE_DOWN:
	        switch (inEvent.code) {
	        // Mouse code 3 charges only while able is 1 and the head is still on the body.
	        case 3:
	            if (able == 1) {
	                if (head == 0) {
	                    if (charge == 0) {
	                        // The charge sound starts only with the first event of a charge.
	                        Monster.sound_play("chargesound1",
	                                false);
	                    }
	                    // Each event adds 1 up to 100, shows charging frame 1 and re-arms alarm 0
	                    // for 2 steps, so the throw fires once events stop or charge reaches 100.
	                    if (charge < 100) {
	                        charge += 1;
	                        image_speed = 0;
	                        image_index = 1;
	                        alarm[0] = 2;
	                    }
	                }
	            }
	            break;
	        default:
	            super.handle(inEvent);
	            break;
	        }
	        // When the pointer hovers over Sawman, the event also goes to Entity here, in addition
	        // to the default branch above.
	        if (getMouseHover()) 
	            switch (inEvent.code) {
	            default:
	                super.handle(inEvent);
	                break;
	            }
	        break;
	    default:
	        // Other event types go straight to Entity.
	        super.handle(inEvent);
	        break;
	    }
	}
}
