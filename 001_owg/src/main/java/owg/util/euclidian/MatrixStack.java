package owg.util.euclidian;

import java.util.Arrays;

/**
 * A stack of 4x4 float matrices with the operations of the OpenGL fixed function matrix stacks. Matrices are stored
 * row-major (element <code>[row*4+col]</code>); every operation post-multiplies the top matrix, as in OpenGL, and
 * angles are in radians.
 */
public class MatrixStack {
	private final String name;
	private final float[][] stack;
	private int index = 0;
	private float zNear, zFar;
	private final float[] op = new float[16];
	private final float[] tmp = new float[16];

	/**
	 * @param depth the maximum number of matrices on the stack
	 * @param name the name of the stack, used in error messages */
	public MatrixStack(int depth, String name) {
		this.name = name;
		stack = new float[depth][16];
		// Only the bottom slot is set; upper slots are overwritten by push before they are used.
		identity();
	}

	/** Returns the current (top) matrix, row-major. */
	public float[] getArray() {
		return stack[index];
	}

	/** Returns the near plane distance of the last {@link #ortho} or {@link #perspective}. */
	public float getZNear() {
		return zNear;
	}

	/** Returns the far plane distance of the last {@link #ortho} or {@link #perspective}. */
	public float getZFar() {
		return zFar;
	}

	/** Pushes a copy of the current matrix. */
	public void push() {
		// A stack of depth n holds n matrices, so depth 1 allows no push at all.
		if (index + 1 >= stack.length)
			throw new IllegalStateException(name + " matrix stack overflow (depth " + stack.length + ")");
		// Copies the matrix so later operations change only the new top.
		System.arraycopy(stack[index], 0, stack[index + 1], 0, 16);
		index++;
	}

	/** Discards the current matrix, restoring the one below it. */
	public void pop() {
		if (index == 0)
			throw new IllegalStateException(name + " matrix stack underflow");
		index--;
	}

	public void identity() {
		setIdentity(stack[index]);
	}

	/** Post-multiplies the current matrix by the given row-major matrix. */
	public void mult(float[] m) {
		float[] c = stack[index];
		for (int r = 0; r < 4; r++)
			for (int k = 0; k < 4; k++)
				tmp[r * 4 + k] = c[r * 4] * m[k] + c[r * 4 + 1] * m[4 + k] + c[r * 4 + 2] * m[8 + k] + c[r * 4 + 3] * m[12 + k];
		// Goes through tmp because c is read while the product is formed.
		System.arraycopy(tmp, 0, c, 0, 16);
	}

	/** Multiplies by an orthographic projection, with the arguments of glOrtho. */
	public void ortho(float left, float right, float bottom, float top, float zNear, float zFar) {
		setIdentity(op);
		op[0] = 2 / (right - left);
		// Row-major, so the translation sits in elements 3, 7 and 11. Example: left 0, right 640
		// maps x 640 to 2·640/640 − 1 = 1. Equal bounds divide by zero.
		op[3] = -(right + left) / (right - left);
		op[5] = 2 / (top - bottom);
		op[7] = -(top + bottom) / (top - bottom);
		op[10] = -2 / (zFar - zNear);
		op[11] = -(zFar + zNear) / (zFar - zNear);
		mult(op);
		this.zNear = zNear;
		this.zFar = zFar;
	}

	/** Multiplies by a perspective projection like gluPerspective, but with the vertical field of view in radians. */
	public void perspective(float fovy, float aspect, float zNear, float zFar) {
		// Example: fovy π/2 gives f = 1.
		float f = (float) (1 / Math.tan(fovy / 2));
		Arrays.fill(op, 0);
		op[0] = f / aspect;
		op[5] = f;
		op[10] = (zFar + zNear) / (zNear - zFar);
		op[11] = 2 * zFar * zNear / (zNear - zFar);
		// Element 14 is row 3, column 2, so w' = −z, which sets up the perspective divide.
		op[14] = -1;
		mult(op);
		this.zNear = zNear;
		this.zFar = zFar;
	}

	/** Multiplies by a viewing transformation like gluLookAt. */
	public void lookAt(V3D eye, V3D center, V3D up) {
		double fx = center.x() - eye.x(), fy = center.y() - eye.y(), fz = center.z() - eye.z();
		double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
		// An eye equal to center gives fl = 0 and NaN elements; an up vector parallel to the view
		// direction does the same through sl.
		fx /= fl;
		fy /= fl;
		fz /= fl;
		double sx = fy * up.z() - fz * up.y(), sy = fz * up.x() - fx * up.z(), sz = fx * up.y() - fy * up.x();
		double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
		sx /= sl;
		sy /= sl;
		sz /= sl;
		double ux = sy * fz - sz * fy, uy = sz * fx - sx * fz, uz = sx * fy - sy * fx;
		setIdentity(op);
		op[0] = (float) sx;
		op[1] = (float) sy;
		op[2] = (float) sz;
		op[4] = (float) ux;
		op[5] = (float) uy;
		op[6] = (float) uz;
		// The rows hold s, u and −f, the transpose of an orthonormal basis and therefore its
		// inverse.
		op[8] = (float) -fx;
		op[9] = (float) -fy;
		op[10] = (float) -fz;
		mult(op);
		// Post-multiplied after the rotation, so points are moved by −eye first and then rotated.
		translated(-eye.x(), -eye.y(), -eye.z());
	}

	/** Multiplies by a rotation of the given angle in radians about the axis (x, y, z), like glRotate. */
	public void rotated(double angle, double x, double y, double z) {
		// The axis is normalized; a zero axis gives NaN.
		double l = Math.sqrt(x * x + y * y + z * z);
		x /= l;
		y /= l;
		z /= l;
		double c = Math.cos(angle), s = Math.sin(angle), t = 1 - c;
		setIdentity(op);
		op[0] = (float) (x * x * t + c);
		op[1] = (float) (x * y * t - z * s);
		op[2] = (float) (x * z * t + y * s);
		op[4] = (float) (y * x * t + z * s);
		op[5] = (float) (y * y * t + c);
		op[6] = (float) (y * z * t - x * s);
		op[8] = (float) (x * z * t - y * s);
		op[9] = (float) (y * z * t + x * s);
		op[10] = (float) (z * z * t + c);
		mult(op);
	}

	/** @see #rotated(double, double, double, double) */
	public void rotatef(float angle, float x, float y, float z) {
		rotated(angle, x, y, z);
	}

	public void scaled(double x, double y, double z) {
		scalef((float) x, (float) y, (float) z);
	}

	public void scalef(float x, float y, float z) {
		float[] c = stack[index];
		for (int r = 0; r < 4; r++) {
			// Scaling columns 0 to 2 equals post-multiplying by diag(x, y, z, 1) without a full
			// product.
			c[r * 4] *= x;
			c[r * 4 + 1] *= y;
			c[r * 4 + 2] *= z;
		}
	}

	public void translated(double x, double y, double z) {
		translatef((float) x, (float) y, (float) z);
	}

	public void translatef(float x, float y, float z) {
		float[] c = stack[index];
		for (int r = 0; r < 4; r++)
			c[r * 4 + 3] += c[r * 4] * x + c[r * 4 + 1] * y + c[r * 4 + 2] * z;
	}

	/** Replaces the 4-vector v by M·v, M being the current matrix. */
	public void transform(float[] v) {
		transform(v, 0, 4);
	}

	/**
	 * Transforms the point of <code>nComps</code> components starting at <code>v[offset]</code> in place by the current
	 * matrix. Missing components are taken as 0, and w as 1, so a point of fewer than 4 components is translated. */
	public void transform(float[] v, int offset, int nComps) {
		float[] c = stack[index];
		float x = v[offset], y = nComps > 1 ? v[offset + 1] : 0, z = nComps > 2 ? v[offset + 2] : 0, w = nComps > 3 ? v[offset + 3] : 1;
		// Only nComps results are written back, and w is not divided out. Example: nComps 2 stores
		// rows 0 and 1 computed with z = 0 and w = 1.
		for (int r = 0; r < nComps; r++)
			v[offset + r] = c[r * 4] * x + c[r * 4 + 1] * y + c[r * 4 + 2] * z + c[r * 4 + 3] * w;
	}

	/** Transposes a 4x4 matrix in place. */
	public static void transpose4x4f(float[] m) {
		for (int r = 0; r < 4; r++) {
			// k starts at r + 1 so each off-diagonal pair is swapped only once.
			for (int k = r + 1; k < 4; k++) {
				float t = m[r * 4 + k];
				m[r * 4 + k] = m[k * 4 + r];
				m[k * 4 + r] = t;
			}
		}
	}

	private static void setIdentity(float[] m) {
		for (int i = 0; i < 16; i++)
			m[i] = (i % 5 == 0) ? 1 : 0;
	}
}
