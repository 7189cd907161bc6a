package owg.util.editor2d.example;

import com.jogamp.opengl.GLContext;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.linking.LinkSet;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.EGL;

/**
 * The placeable of {@link Editor2DExample}: a 32x32 square that the editor places, moves, rotates and scales, and
 * that spins while the game plays. It draws in the current colour, so the editor can draw its outline. The angle is
 * in radians, counter-clockwise on screen, as the editor's modes set and read it. Its {@link #links} join it to other
 * markers (L in the editor).
 */
public class Marker extends EntityBase implements Rotateable2D, Scaleable2D {
	private double x, y;
	private float angle, xScale = 1, yScale = 1;
	private String name;
	public final LinkSet<Marker, Marker> links = new LinkSet<>(this, Marker.class);
	
	public Marker(InstanceList list, V2D pos) {
		super(list);
		x = pos.x();
		y = pos.y();
	}
	
	@Override
	public void setLocation(double x, double y, boolean forced) {
		this.x = x;
		this.y = y;
	}
	
	@Override
	public double getX() {
		return x;
	}
	
	@Override
	public double getY() {
		return y;
	}
	
	@Override
	public String getDefaultName() {
		return "marker";
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public float getAngle() {
		return angle;
	}
	
	@Override
	public void setAngle(float newAngle, boolean forced) {
		angle = newAngle;
	}
	
	@Override
	public void setScale(float newXScale, float newYScale, boolean forced) {
		xScale = newXScale;
		yScale = newYScale;
	}
	
	@Override
	public float getXScale() {
		return xScale;
	}
	
	@Override
	public float getYScale() {
		return yScale;
	}
	
	@Override
	public void beginStep() {}
	
	@Override
	public void step() {
		// Runs only when the list steps the marker, so the angle changes only during play.
		angle += 0.05f;
	}
	
	@Override
	public void endStep() {}
	
	@Override
	public void render() {
		// Looks up the EGL of the GL current on this thread, so render must run with a context
		// current.
		EGL<?> egl = EGL.getEGL(GLContext.getCurrentGL());
		MatrixStack m = egl.modelviewMatrix();
		// push and pop keep each marker's transform from accumulating onto the next marker's.
		m.push();
		m.translated(x, y, 0);
		// Negated because the projection flips y; without this, a positive angle would turn
		// clockwise on screen.
		m.rotated(-angle, 0, 0, 1);
		// Post-multiplied last, so vertices are scaled first, then rotated, then translated.
		m.scalef(16 * xScale, 16 * yScale, 1);
		egl.unitSquare.render();
		m.pop();
	}
	
	@Override
	public String toString() {
		// Is null until a name is set.
		return name;
	}
}
