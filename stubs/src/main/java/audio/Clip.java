package audio;

/**
 * Stand-in for the audio library's Clip: no sound device here, so a clip only keeps its state
 * (looping, position, volume, velocity, speed, playing).
 */
public class Clip implements Cloneable {
	public String name;
	public boolean looping, playing;
	public double[] position = new double[3], velocity = new double[3];
	public double volume = 1, speed = 1;

	public Clip(String name) {
		this.name = name;
	}

	public void play() {
		playing = true;
		Audio.playing.add(this);
	}

	public void stop() {
		playing = false;
		Audio.playing.remove(this);
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/** Sets the position (null keeps it) and the volume. */
	public void setPosition(double[] position, double volume) {
		if (position != null)
			this.position = position.clone();
		this.volume = volume;
	}

	public void setSpeed(double[] velocity, double speed) {
		this.velocity = velocity.clone();
		this.speed = speed;
	}

	/** A separate clip with the same state, not playing. */
	@Override
	public Clip clone() {
		try {
			Clip c = (Clip) super.clone();
			c.position = position.clone();
			c.velocity = velocity.clone();
			c.playing = false;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
