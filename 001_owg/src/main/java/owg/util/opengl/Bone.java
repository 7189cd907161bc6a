package owg.util.opengl;

import java.util.LinkedList;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;

/**A bone of an armature, holding per-frame position, rotation and scale data
*/
public class Bone {
///Position for the current frame
	public float[] currentPosition;
	/**
	 * Flat per-frame storage: frame f's block starts at f*blockSize and holds position, then
	 * rotation, then scale, three floats each, skipping any part not enabled. Example: with all
	 * three enabled, blockSize is 9 and frame 2's scale starts at 18+3+3 = 24.
	 */
	float[] data;
	/**Whether the unit vectors are relative to the parent bone's units or global
	*/
	public boolean relativeUnits;
	boolean posData;
	boolean rotData;
	boolean scaData = false;
	private boolean lockInterp;
///Uniform scale factor applied to the unit vectors
	public float scale;
	/**Unit vectors (rotation and scale matrix) of this bone
	*/
	public float[][] units;
	public float[][] postMatrix;
	public byte postMatrixMode;
	public float[] postOffset;
	public boolean usePostOffset;
	public float[] offsetFromParent;
	public float[] undeformedPosition;
	/**Whether to mirror X offsets in compute()
	*/
	public boolean mirrorPosition;
	public static final byte PM_OFF = 0, PM_EARLY = 1, PM_LATE = 2;
	/**
	 * Degrees-to-radians factor.
	 */
	static final float toRad = (float)Math.PI / (180.0f);
	public float[] endSite;
	private Bone parent;
///The skeleton this bone is part of
	public Armature armature;
	public int index;
	private int blockSize;
	private int currentDataPosition;
///Bone to take data from when mirroring
	public Bone mirrorBone = null;
	public String name;
	
	/**Creates a bone, attaching it to the given parent if there is one
	
	@param index The index of this bone in the armature
	
	*/
	public Bone(Armature armature, Bone parent, String name, int index) {
		this.armature = armature;
		if (parent != null) setParent(parent);
		this.name = name;
		this.index = index;
		this.blockSize = 0;
		units = new float[][] {{1.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 1.0f}};
		postMatrix = new float[][] {{1.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 1.0f}};
		postMatrixMode = PM_OFF;
		postOffset = new float[] {0.0f, 0.0f, 0.0f};
		usePostOffset = false;
		offsetFromParent = new float[] {0.0f, 0.0f, 0.0f};
		currentPosition = new float[] {0.0f, 0.0f, 0.0f};
		posData = false;
		rotData = false;
		scaData = false;
		data = null;
		scale = 1.0f;
		this.relativeUnits = true;
		mirrorPosition = true;
		lockInterp = false;
		endSite = null;
	}
	
	public Bone(Armature armature, Bone dataSrc) { //Copy constructor
		mirrorBone = null;
		this.armature = armature;
		name = dataSrc.name;
		index = dataSrc.index;
		lockInterp = dataSrc.lockInterp;
		undeformedPosition = dataSrc.undeformedPosition.clone();
		offsetFromParent = dataSrc.offsetFromParent.clone();
		currentPosition = dataSrc.currentPosition.clone();
		relativeUnits = dataSrc.relativeUnits;
		mirrorPosition = dataSrc.mirrorPosition;
		// The frame data array is shared with the source, not cloned, so writes through either
		// bone's setters show in both. The copy gets no parent or children, and mirrorBone must be
		// found again.
		data = dataSrc.data;
		posData = dataSrc.posData;
		rotData = dataSrc.rotData;
		scaData = dataSrc.scaData;
		scale = dataSrc.scale;
		units = Calc.clone2D(dataSrc.units);
		endSite = (dataSrc.endSite == null) ? null : dataSrc.endSite.clone();
		postMatrix = new float[][] {{1.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, 1.0f}};
		postMatrixMode = PM_OFF;
		postOffset = new float[] {0.0f, 0.0f, 0.0f};
		usePostOffset = false;
		blockSize = dataSrc.blockSize;
		currentDataPosition = dataSrc.currentDataPosition;
	}
	
	/**Sets this bone's offset from its parent. Also sets this offset
	plus its parent's undeformed position to this bone's undeformed
	position.
	
	@param offset The offset from the parent
	
	*/
	public void setOffsetFromParent(final float[] offset) {
		// A root bone's undeformed position is the same array as offsetFromParent. A child needs
		// its parent's undeformedPosition set before this call.
		if (parent == null) undeformedPosition = offset;
		else undeformedPosition = Calc.add(parent.undeformedPosition, 1, offset, 1);
		offsetFromParent = offset;
	}
	
	/**Enables position data for this bone, adding it to the per-frame block
	
	*/
	public void enablePosData() {
		// Calling this again is harmless: each part adds 3 to blockSize only once. Enable all
		// parts before setFrameNumber, which sizes data from blockSize.
		if (!posData) blockSize += 3;
		posData = true;
	}
	
	/**Enables rotation data for this bone, adding it to the per-frame block
	
	*/
	public void enableRotData() {
		if (!rotData) blockSize += 3;
		rotData = true;
	}
	
	/**Enables scale data for this bone, adding it to the per-frame block
	
	*/
	public void enableScaData() {
		if (!scaData) blockSize += 3;
		scaData = true;
	}
	
	/**Shifts the model transform to this bone's location and
	orientation.
	
	@param gl The EGL to use
	@param refPosition A position to offset the transform to (usually
	a vertex position) whose relative position from this bone will remain
	the same. If no specific position is required, leave as <code>null</code>
	@param workMatrix A matrix to build the new current modelview matrix into.
	If <code>null</code>, then the matrix is created. Should have 16 elements
	
	*/
	public void transformTo(final EGL<?> gl, float[] refPosition, float[] workMatrix) {
		if (workMatrix == null) workMatrix = new float[16];
		// The first four entries hold column 0 of units, and the translation goes in 12..14. The
		// whole matrix is transposed before it is passed to mult.
		workMatrix[ 0] = units[0][0];
		workMatrix[ 1] = units[1][0];
		workMatrix[ 2] = units[2][0];
		workMatrix[ 3] = 0;
		workMatrix[ 4] = units[0][1];
		workMatrix[ 5] = units[1][1];
		workMatrix[ 6] = units[2][1];
		workMatrix[ 7] = 0;
		workMatrix[ 8] = units[0][2];
		workMatrix[ 9] = units[1][2];
		workMatrix[10] = units[2][2];
		workMatrix[11] = 0;
		workMatrix[12] = currentPosition[0];
		workMatrix[13] = currentPosition[1];
		workMatrix[14] = currentPosition[2];
		// Adds the rotated displacement of refPosition from the undeformed position, exactly as
		// getPositionFor does.
		if (refPosition != null) {
			final float[] v = {refPosition[0] - undeformedPosition[0],
			refPosition[1] - undeformedPosition[1], refPosition[2] - undeformedPosition[2]};
			Calc.rotationMatrixPostMultiplyOpt(units, v);
			workMatrix[12] += v[0];
			workMatrix[13] += v[1];
			workMatrix[14] += v[2];
		}
		workMatrix[15] = 1;
		MatrixStack.transpose4x4f(workMatrix);
		gl.modelviewMatrix().mult(workMatrix);
	}
	
	/**Gets the position of the given undeformed point under this bone's current transform.
	
	@param refPosition The undeformed point
	@return The new position as an array of the form <code>{x, y, z}</code>
	
	*/
	public float[] getPositionFor(final float[] refPosition) {
		// Example: undeformed (1,0,0), ref (1,2,0), identity units and currentPosition (5,0,0)
		// give (5,2,0).
		final float[] v = {refPosition[0] - undeformedPosition[0],
		refPosition[1] - undeformedPosition[1], refPosition[2] - undeformedPosition[2]};
		Calc.rotationMatrixPostMultiplyOpt(units, v);
		v[0] += currentPosition[0];
		v[1] += currentPosition[1];
		v[2] += currentPosition[2];
		return v;
	}
	
	/**Rotates this bone around the Z axis by the given amount
	in radians
	
	@param rads The number of radians to rotate by
	
	*/
	public void rotateZ(float rads) {
		float cz = (float)Math.cos(rads);
		float sz = (float)Math.sin(rads);
		float[][] rz = {{cz, -sz, 0}, {sz, cz, 0}, {0, 0, 1}};
		Calc.matrixMultiply3OptFirst(units, rz);
	}
	
	/**Scales this bone's Z axis vector by a given amount (does not normalise)
	
	@param factor The factor to multiply the axis components by
	
	*/
	public void scaleZ(float factor) {
		units[0][2] *= factor;
		units[1][2] *= factor;
		units[2][2] *= factor;
	}
	
	/**Moves the bone along one of its local axes by the given distance.
	
	@param axis The axis to use (0 is X, 1 is Y, 2 is Z)
	@param distance The factor to multiply the local axis' unit vector by
	
	*/
	public void moveLocal(int axis, float distance) {
		// axis selects a column of units, from 0 to 2.
		currentPosition[0] += units[0][axis]*distance;
		currentPosition[1] += units[1][axis]*distance;
		currentPosition[2] += units[2][axis]*distance;
	}
	
	/**Computes a bone's current position and rotation based on the
	frame, relative to the parent bone.
	
	@param frame The frame number
	@param interpolate The blend between the previous state (0) and the
	newly computed one (1)
	@param mirror If true, then positions and rotations are mirrored in X
	@param recursive If true, then child bones of this bone are also
	computed
	
	*/
	public void compute(int frame, float interpolate, boolean mirror, boolean recursive) {
		// The forced value is also passed on to the children in the recursive call.
		if (lockInterp) interpolate = 1.0f;
		final float[][] oldU = new float[3][];
		for (int i = 0; i < 3; i++) oldU[i] = units[i].clone();
		// This keeps the array itself, not a copy. That is sound only because currentPosition is
		// replaced by a new array below (mult or the result of Calc.add) rather than written in
		// place, so oldPos still holds the previous frame's values for the blend.
		final float[] oldPos = this.currentPosition;
		final Bone src;
		// mirrorBone is null until findMirror() has run, so a mirrored compute needs it first.
		if (mirror) src = mirrorBone;
		else src = this;
		// The block is read with the source bone's blockSize but laid out by this bone's posData
		// and rotData flags.
		int off = src.blockSize * frame;
		final float[] mult;
		if (posData) {
			mult = new float[] {src.data[off], src.data[off+1], src.data[off+2]};
			off += 3;
		} else mult = src.offsetFromParent.clone();
		// Stored angles are in degrees.
		if (rotData) {
			final float cx = (float)Math.cos(src.data[off]*toRad);
			final float sx = (float)Math.sin(src.data[off]*toRad);
			final float cy = (float)Math.cos(src.data[off+1]*toRad);
			// Negating the Y and Z sines mirrors the rotation in X to match the X-negated offset.
			final float sy = (float)Math.sin(src.data[off+1]*toRad)*((mirror) ? -1 : 1);
			final float cz = (float)Math.cos(src.data[off+2]*toRad);
			final float sz = (float)Math.sin(src.data[off+2]*toRad)*((mirror) ? -1 : 1);
			units[0][0] = cy*cz;
			units[0][1] = -cy*sz;
			units[0][2] = sy;
			units[1][0] = cx*sz + sy*cz*sx;
			units[1][1] = cx*cz - sx*sy*sz;
			units[1][2] = -sx*cy;
			units[2][0] = sx*sz - sy*cz*cx;
			units[2][1] = sx*cz + cx*sy*sz;
			units[2][2] = cx*cy;
		} else {
			// units is scaled in place below, so without this reset a uniform scale would compound
			// on every call. Only the diagonal is reset.
			if (scale != 1) {
				units[0][0] = 1;
				units[1][1] = 1;
				units[2][2] = 1;
			}
		}
		if (hasScaleData()) {
			float x = getXScale(frame);
			float y = getYScale(frame);
			float z = getZScale(frame);
			if (parent != null) {
				// Only for a parent with this exact name, this bone's scale is divided by the
				// parent's scale for the same frame. The parent then needs scale data, or its
				// getters read the wrong slot.
				if (parent.name.equals("Anus.Center_DUMPSCALE_XYZ")) {
					x /= parent.getXScale(frame);
					y /= parent.getYScale(frame);
					z /= parent.getZScale(frame);
				}
			}
			units[0][0] *= x;
			units[1][0] *= x;
			units[2][0] *= x;
			units[0][1] *= y;
			units[1][1] *= y;
			units[2][1] *= y;
			units[0][2] *= z;
			units[1][2] *= z;
			units[2][2] *= z;
		}
		// Early mode applies the post matrix before the uniform scale and the parent transform.
		// Late mode applies it after both.
		if (postMatrixMode == PM_EARLY) {
			Calc.matrixMultiply3OptLast(postMatrix, units);
		}
		if (mirror && mirrorPosition) mult[0] *= -1;
		if (scale != 1) {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					units[i][j] *= scale;
				}
			}
		}
		// The parent must already be computed for this frame, because its units and
		// currentPosition are used here. The recursive call keeps that order.
		if (parent == null) {
			currentPosition = mult;
		} else {
			// Relative units inherit the parent's orientation. Position is always rotated by the
			// parent's units.
			if (relativeUnits) Calc.matrixMultiply3OptLast(parent.units, units);
			currentPosition = Calc.add(parent.currentPosition, 1, Calc.rotationMatrixPostMultiply(parent.units, mult), 1);
		}
		if (postMatrixMode == PM_LATE) {
			Calc.matrixMultiply3OptLast(postMatrix, units);
		}
		// Blends each axis column of units and each position component between the new and
		// previous state.
		if (interpolate != 1) {
			for (int i = 0; i < 3; i++) {
				float len = 0, oldLen = 0;
				for (int j = 0; j < 3; j++) {
					oldLen += units[j][i]*units[j][i];
					units[j][i] = units[j][i]*interpolate + oldU[j][i]*(1.0f - interpolate);
					len += units[j][i]*units[j][i];
				}
				// Without scale data, the blended column is rescaled to the length of the newly
				// computed column, and components below 1e-5 are snapped to 0.
				if (!hasScaleData()) {
					oldLen = (float)Math.sqrt(oldLen);
					len = (float)Math.sqrt(len);
					// If the blended column has zero length, for example when the new and old axes
					// are opposite at a blend of 0.5, the old column is kept, because there is no
					// direction to rescale.
					if (len != 0) for (int j = 0; j < 3; j++) {
						units[j][i] *= oldLen/len;
						if (Math.abs(units[j][i]) < 0.00001) units[j][i] = 0;
					} else {
						units[2][i] = oldU[2][i];
						units[1][i] = oldU[1][i];
						units[0][i] = oldU[0][i];
					}
				}
				currentPosition[i] = currentPosition[i]*interpolate + oldPos[i]*(1.0f - interpolate);
			}
		}
		if (usePostOffset) {
			currentPosition[0] += postOffset[0];
			currentPosition[1] += postOffset[1];
			currentPosition[2] += postOffset[2];
		}
		if (recursive) for (final Bone c: children) c.compute(frame, interpolate, mirror, true);
	}
	
	public String toString() {
		return name + ", ";
	}
	
	/**Allocates the required amount of memory to load data for a given
	number of frames
	
	@param frames The number of frames to allocate for
	
	*/
	public void setFrameNumber(int frames) {
		// Also resets the write cursor used by addData.
		data = new float[frames * blockSize];
		currentDataPosition = 0;
	}
	
	/**Copies one block of frame data into the next free slot of this bone's data
	
	@param data The source array
	@param position The start of the block in the source array
	
	*/
	public void addData(float[] data, int position) {
		// Appends one blockSize block per call. Calling it more times than the allocated frame
		// count throws ArrayIndexOutOfBoundsException.
		System.arraycopy(data, position, this.data, currentDataPosition, blockSize);
		currentDataPosition += blockSize;
	}
	
	/**Sets the bone position data for a given frame
	
	@param frame The frame number
	
	*/
	public void setPositionData(int frame, float x, float y, float z) {
		// This only warns. The write still goes to the computed offset.
		if (!posData) System.err.println("No location data for that bone!");
		final int off = frame*blockSize;
		data[off] = x;
		data[off+1] = y;
		data[off+2] = z;
	}
	
	public void setRotationData(int frame, float x, float y, float z) {
		if (!rotData) System.err.println("No rotation data for that bone!");
		int off = frame*blockSize;
		if (posData) off += 3;
		data[off] = x;
		data[off+1] = y;
		data[off+2] = z;
	}
	
	public void setScaleData(int frame, float x, float y, float z) {
		if (!scaData) System.err.println("No scale data for that bone!");
		int off = frame * blockSize;
		if (posData) off += 3;
		if (rotData) off += 3;
		data[off] = x;
		data[off+1] = y;
		data[off+2] = z;
	}
	
	public int getBlockSize() {
		return blockSize;
	}
	
	/**Finds the mirror bone by name: ".R" pairs with ".L" and vice versa;
	bones without such a suffix mirror to themselves.*/
	public void findMirror() {
		// The ".R"/".L" suffix is swapped and the result of the lookup is stored as is.
		if (name.endsWith(".R")) mirrorBone = armature.getBone(name.substring(0, name.length()-2) + ".L");
		else if (name.endsWith(".L")) mirrorBone = armature.getBone(name.substring(0, name.length()-2) + ".R");
		else mirrorBone = this;
	}
	
	public float getX(int frame) {
		if (!posData) System.err.println("No location data for that bone!");
		final int off = frame*blockSize;
		return data[off];
	}
	
	public float getY(int frame) {
		if (!posData) System.err.println("No location data for that bone!");
		final int off = frame*blockSize;
		return data[off+1];
	}
	
	public float getZ(int frame) {
		if (!posData) System.err.println("No location data for that bone!");
		final int off = frame*blockSize;
		return data[off+2];
	}
	
	public float getXRot(int frame) {
		if (!rotData) System.err.println("No rotation data for that bone!");
		int off = frame*blockSize;
		if (posData) off += 3;
		return data[off];
	}
	
	public float getYRot(int frame) {
		if (!rotData) System.err.println("No rotation data for that bone!");
		int off = frame*blockSize;
		if (posData) off += 3;
		return data[off+1];
	}
	
	public float getZRot(int frame) {
		if (!rotData) System.err.println("No rotation data for that bone!");
		int off = frame*blockSize;
		if (posData) off += 3;
		return data[off+2];
	}
	
	public float getXScale(int frame) {
		if (!scaData) System.err.println("No scale data for that bone!");
		int off = frame * blockSize;
		if (posData) off += 3;
		if (rotData) off += 3;
		return data[off];
	}
	
	public float getYScale(int frame) {
		if (!scaData) System.err.println("No scale data for that bone!");
		int off = frame * blockSize;
		if (posData) off += 3;
		if (rotData) off += 3;
		return data[off+1];
	}
	
	public float getZScale(int frame) {
		if (!scaData) System.err.println("No scale data for that bone!");
		int off = frame * blockSize;
		if (posData) off += 3;
		if (rotData) off += 3;
		return data[off+2];
	}
	
	public boolean hasPosData() {
		return posData;
	}
	
	public boolean hasScaleData() {
		return scaData;
	}
	
	public void copyPostMatrix(final float[][] src) {
		for (int i = 0; i < 3; i++) {
			System.arraycopy(src[i], 0, postMatrix[i], 0, 3);
		}
	}
	
	/**
	 * Appends to the new parent's children without removing the bone from any earlier parent, so
	 * calling it twice leaves a duplicate entry.
	 */
	public void setParent(Bone parent) {
		this.parent = parent;
		parent.children.add(this);
	}
	
	public Bone getParent() {
		return parent;
	}
	
	/**
	 * Recursive only reaches the direct children, not deeper descendants.
	 */
	public void lockInterp(boolean recursive) {
		lockInterp = true;
		if (recursive) {
			for (final Bone b: children) b.lockInterp = true;
		}
	}
	
	public void setEndSite(final float[] endOffset) {
		endSite = endOffset;
	}
	
	/**
	 * Initialised at declaration, so the list exists before any constructor runs setParent.
	 */
	private LinkedList<Bone> children = new LinkedList<>();
}
