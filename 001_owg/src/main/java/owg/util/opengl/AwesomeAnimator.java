package owg.util.opengl;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.FPSAnimator;

/**
 * Drives a drawable at a fixed number of frames per second (JOGL's {@link FPSAnimator}).
 */
public class AwesomeAnimator extends FPSAnimator {

	/**
	 * @param drawable The drawable to display each frame
	 * @param fixedRate Whether frames are scheduled at a fixed rate (catching up on delays) rather than a fixed delay
	 * @param fps Frames per second
	 */
	public AwesomeAnimator(GLAutoDrawable drawable, boolean fixedRate, int fps) {
		super(drawable, fps, fixedRate);
	}
}
