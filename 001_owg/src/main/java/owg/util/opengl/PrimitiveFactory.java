/*
 * Builds simple meshes through the model that glUtil.genModel returns: a flat rectangle, a square
 * split into a grid, a UV sphere and an axis-aligned box. Every builder runs in the same order. It
 * creates the model, appends vertices with a position, a normal, an optional color and one or two
 * texture coordinate sets, and then emits primitives. It finally calls end with the same glUtil
 * before returning. Indices passed to triangle, quad and addIndex count from zero in the order the
 * vertices were added.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;

import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class PrimitiveFactory {
	/**
	 * Corners are added in strip order (x0,y1), (x0,y0), (x1,y1), (x1,y0), so GL_TRIANGLE_STRIP
	 * turns them into two triangles covering the rectangle. The texture's first coordinate runs
	 * from 0 at x0 to textureHRepeat at x1, and the second from 0 at y0 to textureVRepeat at y1.
	 */
	public static <GLT extends GL> HPRF genSquare(EGL<GLT> glUtil, float x0, float y0, float x1, float y1,
			float textureHRepeat, float textureVRepeat) {
		HPRF o = glUtil.genModel(
				"Square", 
				false, false, GL.GL_TRIANGLE_STRIP,
				2, true, 0,
				2, 0);
		o.addVertex(new VertexF(
				new float[] {x0,y1}, new float[] {0,0,1}, null, new float[] {0,textureVRepeat}, null
				));
		o.addVertex(new VertexF(
				new float[] {x0,y0}, new float[] {0,0,1}, null, new float[] {0,0}, null
				));
		o.addVertex(new VertexF(
				new float[] {x1,y1}, new float[] {0,0,1}, null, new float[] {textureHRepeat,textureVRepeat}, null
				));
		o.addVertex(new VertexF(
				new float[] {x1,y0}, new float[] {0,0,1}, null, new float[] {textureHRepeat,0}, null
				));
		o.quad(false);
		o.end(glUtil);
		return o;
	}
	/**
	 * Lays out a (tesselation+1) by (tesselation+1) vertex grid from -1 to 1 on both axes,
	 * stepping 2/tesselation. The vertex at column xi and row yi gets index xi +
	 * yi*(tesselation+1). Both texture sets map -1..1 onto 0..1 and scale by their repeat, so x =
	 * 0 with textureRepeat0 = 4 gives u = 2.
	 */
	public static <GLT extends GL> HPRF genSquareTesselated(EGL<GLT> glUtil, int tesselation, int textureRepeat0, int textureRepeat1, String name) {
		if (name == null)
			name = "Square x"+tesselation;
		HPRF o = glUtil.genModel(
				name, 
				false, false, GL.GL_TRIANGLES,
				2, true, 0,
				2, 2);
		float y = -1;
		for (int yi=0; yi<=tesselation; yi++) {
			float x = -1;
			for (int xi=0; xi<=tesselation; xi++) {
				o.addVertex(new VertexF(
						new float[] {x,y}, new float[] {0,0,1}, null, new float[] {(x+1)/2*textureRepeat0,(y+1)/2*textureRepeat0}, new float[] {(x+1)/2*textureRepeat1,(y+1)/2*textureRepeat1}
						));
				// Cells are emitted only where a right and an upper neighbour exist, so the last
				// column and row add vertices but no triangles. For tesselation = 2, cell (0,0)
				// yields the triangles 3,0,1 and 4,3,1.
				if (xi < tesselation && yi < tesselation) {
					o.addIndex(xi + (yi+1) * (tesselation+1));
					o.addIndex(xi + (yi) * (tesselation+1));
					o.addIndex(xi+1 + (yi) * (tesselation+1));
					
					o.addIndex(xi+1 + (yi+1) * (tesselation+1));
					o.addIndex(xi + (yi+1) * (tesselation+1));
					o.addIndex(xi+1 + (yi) * (tesselation+1));
				}
				x += 2.0f/tesselation;
			}
			y += 2.0f/tesselation;
		}
		o.end(glUtil);
		return o;
	}
	/**
	 * Makes a unit sphere at the origin with u slices around Z and v stacks from pole to pole.
	 * Rings j = 1..v-1 each hold u+1 vertices, and the last one repeats the first position so the
	 * seam can carry texture u = hRepeat. The radius is 1, so each position also serves as its
	 * normal.
	 */
	public static <GLT extends GL> HPRF genSphere(EGL<GLT> glUtil, boolean vDynamicDraw, int u, int v, float hRepeat, float vRepeat, String name) {
		if (name == null)
			name = "Sphere";
		HPRF o = glUtil.genModel(
				name, 
				vDynamicDraw, false, GL.GL_TRIANGLES,
				3, true, 0,
				2, 2);
		for (int j=1; j<v; j++) {
			for (int i=0; i<=u; i++) {
				// z = cos(jπ/v) is the ring's height and w = sin(jπ/v) its radius; with v = 2 the
				// only ring sits at z = 0 with radius 1.
				float z = (float) Math.cos(j * Math.PI / v);
				float w = (float) Math.sin(j * Math.PI / v);
				float x = w * (float) Math.cos(i * Math.PI * 2 / u);
				float y = w * (float) -Math.sin(i * Math.PI * 2 / u);
				o.addVertex(new VertexF(
						new float[] {x,y,z}, new float[] {x,y,z}, null, new float[] {hRepeat*i/u,vRepeat*j/v}, new float[] {hRepeat*i/u,vRepeat*j/v}
						));
			}
		}
		// The list size is read before each pole is added, which gives the pole's index. With u =
		// 4 and v = 3 the two rings hold 10 vertices, so top is 10 and bottom is 11.
		int top = o.getVListSize(); o.addVertex(new VertexF(
				new float[] {0,0,1}, new float[] {0,0,1}, null, new float[] {hRepeat*0.5f,0}, new float[] {hRepeat*0.5f,0}
				));
		int bottom = o.getVListSize(); o.addVertex(new VertexF(
				new float[] {0,0,-1}, new float[] {0,0,-1}, null, new float[] {hRepeat*0.5f,vRepeat}, new float[] {hRepeat*0.5f,vRepeat}
				));
		// Ring j+1 starts at index j*(u+1). Band 0 fans from the top pole to the first ring, band
		// v-1 fans from the bottom pole to the last ring, and each band between them joins ring j
		// to ring j+1. With u = 4 and v = 3, band 1 calls quad(5+i, 6+i, i, i+1).
		for (int j=0; j<v; j++) {
			for (int i=0; i<u; i++) {
				if (j == 0) {
					o.triangle(i, top, i+1);
				} else if (j == v-1) {
					o.triangle(bottom, (j-1)*(u+1)+i, (j-1)*(u+1)+i+1);
				} else {
					o.quad(j*(u+1)+i, j*(u+1)+i+1, (j-1)*(u+1)+i, (j-1)*(u+1)+i+1);
				}
			}
		}
		o.end(glUtil);
		return o;
	}
	
	/**
	 * Each face gets its own four vertices so it can carry its own normal. walls adds the faces
	 * perpendicular to X and Y, and caps adds the faces perpendicular to Z. Wall vertices at z0
	 * take lowerColor and those at z1 take upperColor; the bottom cap uses only lowerColor and the
	 * top cap only upperColor.
	 */
	public static <GLT extends GL> HPRF genCube(EGL<GLT> glUtil, boolean vUpdateDynamic, float x0, float y0, float z0, float x1, float y1, float z1, int textureRepeat, boolean walls, boolean caps,
			float[] lowerColor, float[] upperColor, boolean inverse, String name) {
		if (name == null)
			name = "Cube";
		// The color component count comes from lowerColor alone, or 0 when it is null;
		// upperColor's length is never compared with it.
		HPRF o = glUtil.genModel(
				name, 
				vUpdateDynamic, false, GL.GL_TRIANGLES,
				3, true, (lowerColor == null ? 0 : lowerColor.length),
				2, 0);
		// With inverse set, every normal points into the box, and every quad flag below is negated
		// as well.
		float n = (inverse ? -1 : 1);
		if (walls) {
			
			o.addVertex(new VertexF(
					new float[] {x0,y0,z0}, new float[] {-n,0,0}, lowerColor, new float[] {0,textureRepeat}, null
					));
			o.addVertex(new VertexF(
					new float[] {x0,y0,z1}, new float[] {-n,0,0}, upperColor, new float[] {0,0}, null
					));
			o.addVertex(new VertexF(
					new float[] {x0,y1,z0}, new float[] {-n,0,0}, lowerColor, new float[] {textureRepeat,textureRepeat}, null
					));
			o.addVertex(new VertexF(
					new float[] {x0,y1,z1}, new float[] {-n,0,0}, upperColor, new float[] {textureRepeat,0}, null
					));
			// Opposite faces list their corners in the same order, so their quad flags are always
			// opposite; this holds for X (inverse, !inverse), Y (!inverse, inverse) and Z
			// (inverse, !inverse).
			o.quad(inverse);
		
			o.addVertex(new VertexF(
					new float[] {x1,y0,z0}, new float[] {n,0,0}, lowerColor, new float[] {textureRepeat,textureRepeat}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y0,z1}, new float[] {n,0,0}, upperColor, new float[] {textureRepeat,0}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y1,z0}, new float[] {n,0,0}, lowerColor, new float[] {0,textureRepeat}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y1,z1}, new float[] {n,0,0}, upperColor, new float[] {0,0}, null
					));
			o.quad(!inverse);
			
			o.addVertex(new VertexF(
					new float[] {x0,y0,z0}, new float[] {0,-n,0}, lowerColor, new float[] {0,textureRepeat}, null
					));
			o.addVertex(new VertexF(
					new float[] {x0,y0,z1}, new float[] {0,-n,0}, upperColor, new float[] {0,0}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y0,z0}, new float[] {0,-n,0}, lowerColor, new float[] {textureRepeat,textureRepeat}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y0,z1}, new float[] {0,-n,0}, upperColor, new float[] {textureRepeat,0}, null
					));
			o.quad(!inverse);
			
			o.addVertex(new VertexF(
					new float[] {x0,y1,z0}, new float[] {0,n,0}, lowerColor, new float[] {textureRepeat,textureRepeat}, null
					));
			o.addVertex(new VertexF(
					new float[] {x0,y1,z1}, new float[] {0,n,0}, upperColor, new float[] {textureRepeat,0}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y1,z0}, new float[] {0,n,0}, lowerColor, new float[] {0,textureRepeat}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y1,z1}, new float[] {0,n,0}, upperColor, new float[] {0,0}, null
					));
			o.quad(inverse);
		}
		if (caps) {
			o.addVertex(new VertexF(
					new float[] {x0,y0,z1}, new float[] {0,0,n}, upperColor, new float[] {0,0}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y0,z1}, new float[] {0,0,n}, upperColor, new float[] {textureRepeat,0}, null
					));
			o.addVertex(new VertexF(
					new float[] {x0,y1,z1}, new float[] {0,0,n}, upperColor, new float[] {0,textureRepeat}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y1,z1}, new float[] {0,0,n}, upperColor, new float[] {textureRepeat,textureRepeat}, null
					));
			o.quad(inverse);
			
			o.addVertex(new VertexF(
					new float[] {x0,y0,z0}, new float[] {0,0,-n}, lowerColor, new float[] {0,0}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y0,z0}, new float[] {0,0,-n}, lowerColor, new float[] {textureRepeat,0}, null
					));
			o.addVertex(new VertexF(
					new float[] {x0,y1,z0}, new float[] {0,0,-n}, lowerColor, new float[] {0,textureRepeat}, null
					));
			o.addVertex(new VertexF(
					new float[] {x1,y1,z0}, new float[] {0,0,-n}, lowerColor, new float[] {textureRepeat,textureRepeat}, null
					));
			o.quad(!inverse);
		}
		o.end(glUtil);
		return o;
	}
}
