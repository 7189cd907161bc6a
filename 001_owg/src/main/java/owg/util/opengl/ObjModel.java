/*
 * Parses a Wavefront-style OBJ text file into flat position, normal, texture-coordinate and
 * triangle-index arrays, then hands them to OpenGL either as buffer objects or as client-side
 * vertex arrays and draws them in per-material index ranges. A static cache keyed by File holds
 * one loaded model per file, and getUnusedInstance either reconfigures that model or makes a soft
 * copy that shares its rest geometry but owns its deformed arrays, materials and GL buffers.
 * Skinning runs as updateToArmature, then update, then the next render: the first blends bone
 * transforms into the transformed arrays, the second marks the buffers stale or refills them, and
 * the render uploads stale buffers before drawing. Slot 0 of every vertex array is a placeholder,
 * so the file's 1-based indices can be used directly.
 */
package owg.util.opengl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.fixedfunc.GLPointerFunc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;

import owg.util.Calc;
import owg.util.data.CompressionUtil;
import owg.util.data.Pair;
import owg.util.euclidian.V3F;

public class ObjModel {
	/**
	 * Only the file-loading constructor increments this, so soft copies carry the same id as the
	 * model they were copied from.
	 */
	private static int ID_COUNTER = 0;

	/**
	 * Identifies one distinct combination of position, normal and texture-coordinate indices from
	 * a face corner; the loader turns each distinct key into exactly one output vertex.
	 */
	public static class FaceKey {
		public int vertex;
		public int normal;
		public int texCoord;

		public FaceKey(int v, int n, int t) {
			vertex = v;
			normal = n;
			texCoord = t;
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof FaceKey) {
				if (((FaceKey) o).vertex == vertex && ((FaceKey) o).normal == normal && ((FaceKey) o).texCoord == texCoord) {
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Int arithmetic wraps on large indices, which only adds collisions, since equals
			// still compares all three fields exactly; for example (1, 2, 3) hashes to (16000 + 2)
			// * 16000 + 3 = 256032003.
			return (16000 * vertex + normal) * 16000 + texCoord;

		}
	}

	/**
	 * Cache of loaded originals, one per file; soft copies are never stored here.
	 */
	private static HashMap<File, ObjModel> objModels = new HashMap<File, ObjModel>();
	/**
	 * On a cache hit the armature and mtllib override arguments are ignored and the cached model
	 * is returned as is; getUnusedInstance is the path that applies them.
	 */
	public static ObjModel get(EGL<?> glUtil, File file, Armature armature, File mtllibOverride) {
		if (file == null) return null;

		if (objModels.containsKey(file)) {
			return objModels.get(file);
		} else {
			ObjModel model = new ObjModel(glUtil, file, armature, mtllibOverride);
			objModels.put(file, model);
			return model;
		}

	}

	/**
	 * Also drops the StaticModel entry for the same file, but only when this cache actually held a
	 * model for it.
	 */
	public static ObjModel remove(File fileName) {
		ObjModel model = objModels.remove(fileName);
		if (model != null) StaticModel.removeStaticModel(fileName);
		return model;
	}

	public static void clear() {
		// Iterates over an array snapshot because remove mutates the map, and iterating its live
		// view while removing would throw ConcurrentModificationException.
		for (ObjModel model : objModels.values().toArray(new ObjModel[objModels.size()]))
			remove(model.file);
		assert objModels.isEmpty();
	}

	/**
	 * Loads or fetches the cached model for the file, then hands it to the overload below to
	 * obtain an instance that is not in use.
	 */
	public static ObjModel getUnusedInstance(EGL<?> glUtil, File file, Armature arm, File material, boolean setToInUse) {
		ObjModel model = get(glUtil, file, arm, material);
		return getUnusedInstance(model, arm, material, setToInUse);
	}

	public static ObjModel getUnusedInstance(ObjModel mod, Armature arm, File material, boolean setToInUse) {
		if (mod == null) return null;
		// A model already in use is left untouched and a soft copy is returned instead, so two
		// callers never deform or retexture the same arrays.
		if (mod.isInUse) {
			mod = mod.softCopy(arm, material);
		} else {
			// Reuses the free cached model: the requested mtllib is swapped in, or, when none is
			// requested, the file's own mtllib is restored.
			if (material != null && !mod.getMaterial().equals(material)) {
				mod.setMaterial(material);
			} else if (material == null && !mod.getMaterial().equals(mod.defaultMTLLib)) {
				mod.setMaterial(mod.defaultMTLLib);
			}
			mod.setArmature(arm);
		}
		// Without an armature this copies the rest pose back into the transformed arrays, clearing
		// any deformation or extrusion left by an earlier user.
		if (arm == null) mod.updateToArmature();
		if (setToInUse) mod.isInUse = true;
		// Undoes any setTexCoords done by a previous user, so every handed-out instance starts
		// with the coordinates from the first backup.
		mod.restoreTexCoords();
		mod.useMaterials = true;
		return mod;
	}
	/**
	 * Bit flags for bindBuffers; ALL_MASK is -1, so every bit is set and all five buffers are
	 * uploaded.
	 */
	public static final byte VERTEX_MASK = 1;
	public static final byte NORMAL_MASK = 2;
	public static final byte TEXCOORD_MASK = 4;
	public static final byte INDEX_MASK = 8;
	public static final byte TEXCOORD2_MASK = 16;
	public static final byte ALL_MASK = -1;

	private final EGL<?> glUtil;

	public final File file;
	public final int id;
	private String objName;
	boolean isDisposed = false;

	/**
	 * Set only on soft copies, pointing at the model whose rest arrays they share.
	 */
	ObjModel dataSrc = null;

	File mtllib;

	private File defaultMTLLib;

	/**
	 * Vertex group names in the order of their group-definition lines; a group's position here is
	 * the number that vertex lines use to refer to it.
	 */
	HashMap<String, Integer> groupMap;
	String[] groupNames;
	/**
	 * Bone index for each group, or -1 when there is no armature or it has no bone of that name.
	 */
	int[] groupIndices;
	/**
	 * Rest positions as x, y, z triples; triple 0 is the placeholder, and face indices point into
	 * this array.
	 */
	float[] vertices;
	float[] transformedVertices;
	int[][] vertexGroups;
	float[][] vertexGroupInfluence;
	float[] normals;
	float[] transformedNormals;
	float[] texCoords;
	float[] texCoords2;
	/**
	 * Components per texture coordinate: 2 after loading, or whatever setTexCoords last supplied.
	 */
	int nTexCoords;
	int nTexCoords2 = 0;
	/**
	 * Three entries per triangle, each an index into the vertex, normal and texture-coordinate
	 * arrays.
	 */
	int[] faceTuples;
	int[] edgePairs;

	Material[] faceMaterials;

	/**
	 * Start offset into faceTuples for each entry of faceMaterials, in ascending order; a range
	 * runs to the next start, or to the end for the last entry.
	 */
	int[] faceMaterialIndices;

	public int getFaceMaterialIndex(int i) {
		return faceMaterialIndices[i];
	}

	public final boolean isOriginal;

	Armature armature;
	/**
	 * Buffer names stay -1 until setupBuffers generates them, which happens only in VBO mode.
	 */
	int vertexVbo = -1;
	int normalVbo = -1;
	int texCoordVbo = -1;
	int texCoordVbo2 = -1;
	int indexVbo = -1;

	boolean vbosBound = false;
	boolean texCoordVbo2Bound = false;

	FloatBuffer vertexData;
	FloatBuffer normalData;
	FloatBuffer texCoordData;
	FloatBuffer texCoordData2;
	IntBuffer indexData;

	/**
	 * True when transformed data changed in VBO mode and has not yet been uploaded; bindVBO
	 * uploads it and clears the flag.
	 */
	private boolean vboOutdated;

	public boolean useMaterials;

	/**
	 * Set by getUnusedInstance when requested and never cleared in this class.
	 */
	public boolean isInUse;

	private ObjModel(EGL<?> glUtil, int id, File file, boolean original) {
		this.id = id;
		isOriginal = true;
		this.glUtil = glUtil;
		this.file = file;
	}
	/**
	 * Reads the file line by line into temporary queues, then resolves bones and materials, merges
	 * face corners into unique vertices, and finally builds the arrays and GL buffers.
	 */
	private ObjModel(EGL<?> glUtil, File file, Armature arm, File mtllibOverride) {
		this(glUtil, ID_COUNTER++, file, true);
		dataSrc = null;
		isDisposed = false;
		isInUse = false;
		useMaterials = true;
		this.armature = arm;

		groupMap = new HashMap<String, Integer>();

		mtllib = mtllibOverride;
		Queue<String> groupNameQ = new LinkedList<String>();
		int groupIndex = 0;

		ArrayList<float[]> vertexQ = new ArrayList<float[]>();
		Queue<int[]> vertexGroupQ = new LinkedList<int[]>();
		Queue<float[]> vertexGroupInfluenceQ = new LinkedList<float[]>();
		// Placeholder entries fill slot 0 of each list, so an OBJ index n (1-based) maps to list
		// slot n with no adjustment.
		vertexQ.add(new float[] { 9999, 9999, 9999 });
		vertexGroupQ.add(null);
		vertexGroupInfluenceQ.add(null);
		int vertexIndex = 1;
		Queue<float[]> normalQ = new LinkedList<float[]>();
		normalQ.offer(new float[] { 0, 0, 1 });
		int normalIndex = 1;
		Queue<float[]> texCoordQ = new LinkedList<float[]>();
		texCoordQ.offer(new float[] { 0, 0, 0 }); //Add 0 texcoord (for 2d objects without texture coords)
		int texCoordIndex = 1;
		Queue<int[]> edgeQ = new LinkedList<int[]>();
		Queue<int[]> faceVertexQ = new LinkedList<int[]>();
		Queue<int[]> faceTexCoordQ = new LinkedList<int[]>();
		Queue<int[]> faceNormalQ = new LinkedList<int[]>();
		int faceIndex = 0;
		int numQuads = 0;

		ArrayList<String> faceMaterialList = new ArrayList<String>();
		Queue<Integer> faceMaterialIndexQ = new LinkedList<Integer>();
		int faceMaterialIndex = 0;

		FileReader fr = null;
		BufferedReader br = null;

		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			String line = "";
			String[] split;

			while((line = br.readLine()) != null) {
				// Prefix tests run in this order, so "vt" and "vn" lines are caught before the
				// plain "v" branch further down.
				if (line.startsWith("o")) {
					line = Mtllib.strip(line, 1);
					this.objName = line;
				} else if (line.startsWith("#@N")) {
					line = Mtllib.strip(line, 3);
					groupMap.put(line, groupIndex);
					groupNameQ.offer(line);
					groupIndex++;
				} else if (line.startsWith("vt")) {
					line = Mtllib.strip(line, 2);
					split = line.split(" ");
					float[] tc = new float[split.length];
					for (int i = 0; i < split.length; i++) {
						tc[i] = Float.parseFloat(split[i]);
					}
					// Flips V so that 0 refers to the other edge of the image, e.g. 0.25 becomes
					// 0.75.
					tc[1] = 1-tc[1];
					texCoordQ.offer(tc);
					texCoordIndex++;
				} else if (line.startsWith("vn")) {
					line = Mtllib.strip(line, 2);
					split = line.split(" ");
					float[] n = new float[split.length];
					for (int i = 0; i < split.length; i++) {
						n[i] = Float.parseFloat(split[i]);
					}
					normalQ.offer(n);
					normalIndex++;
				} else if (line.startsWith("f")) {
					line = Mtllib.strip(line, 1);
					boolean skip = false;
					split = line.split(" ");
					// A quad a b c d is split into the triangles (a, b, c) and (c, d, a); numQuads
					// counts the extra triangle so index offsets stay correct.
					if (split.length == 4) {
						split = new String[] { split[0], split[1], split[2], split[2], split[3], split[0] };
						numQuads++;
					} else if (split.length == 2) {
						edgeQ.add(new int[] { Integer.parseInt(split[0]), Integer.parseInt(split[1]) });
						skip = true;
					} else if (split.length != 3) {
						System.err.println("Warning: Illegal number of vertices in face definition: " + split.length + "(not a triangle or quad)");
						skip = true;
					}
					if (!skip) {
						int fv[] = new int[split.length];
						int ftc[] = new int[split.length];
						int fn[] = new int[split.length];
						int fabricatedNormalIndex = -1;
						for (int i = 0; i < split.length; i++) {
							if (i == 0 || i == 3) {
								fabricatedNormalIndex = -1;
							}
							// The -1 limit keeps empty fields, so "5//3" gives a missing texture
							// coordinate and a normal of 3, and a missing field becomes index 0.
							String[] v = split[i].split("/", -1);
							for (int j = 0; j < 3; j++) {
								int index;
								if (j >= v.length || v[j].equals("")) {
									index = 0;
								} else {
									index = Integer.parseInt(v[j]);
								}
								if (j == 0) {
									fv[i] = index;
								} else if (j == 1) {
									ftc[i] = index;
								} else if (j == 2) {
									if (index == 0) {
										// Corners without a normal share one new normal slot per
										// triangle; the tracker is reset at corners 0 and 3, the
										// first corners of the two triangles of a split quad.
										if (fabricatedNormalIndex == -1) {
											fabricatedNormalIndex = normalIndex;
											normalIndex++;
										}
										index = fabricatedNormalIndex;
									}
									// Compute a face normal for triangles that have no normal index
									if (fabricatedNormalIndex != -1 && (i == 2 || i == 5)) {
										// At the triangle's third corner the fabricated normal is
										// taken from the cross product of the two edges that end
										// at that corner; it is normalized later along with all
										// normals.
										V3F normal = new V3F(vertexQ.get(fv[i]), 0).add(new V3F(vertexQ.get(fv[i-2]), 0), -1);
										normal.setCross(new V3F(vertexQ.get(fv[i]), 0).add(new V3F(vertexQ.get(fv[i-1]), 0), -1));
										normalQ.offer(normal.p);
									}
									fn[i] = index;
								}
							}
						}
						faceVertexQ.offer(fv);
						faceTexCoordQ.offer(ftc);
						faceNormalQ.offer(fn);
						faceIndex++;
					}
				} else if (line.startsWith("v")) {
					boolean added = false;
					// An optional vertex-group suffix holds pairs of a group number and an
					// influence weight, e.g. "0 0.5 2 0.5" means half group 0 and half group 2.
					int groupDefIndex = line.indexOf("#@");
					if (groupDefIndex != -1) {
						String groupDef = Mtllib.strip(line, groupDefIndex + 2);
						if (!groupDef.equals("")) {
							String[] split1 = groupDef.split(" ");
							int[] vg = new int[split1.length / 2];
							float[] vgi = new float[split1.length / 2];
							for (int i = 0; i < split1.length; i+=2) {
								vg[i / 2] = Integer.parseInt(split1[i]);
								vgi[i / 2] = Float.parseFloat(split1[i + 1]);
							}
							vertexGroupQ.offer(vg);
							vertexGroupInfluenceQ.offer(vgi);
							added = true;
						}
					}
					if (!added) {
						vertexGroupQ.offer(null);
						vertexGroupInfluenceQ.offer(null);
					}
					line = Mtllib.strip(line, 1);
					split = line.split(" ");
					float[] v = new float[split.length];
					for (int i = 0; i < split.length; i++) {
						v[i] = Float.parseFloat(split[i]);
					}
					vertexQ.add(v);
					vertexIndex++;
				} else if (line.startsWith("mtllib")) {
					// Resolved next to the OBJ file, and used as the active library unless the
					// caller passed an override.
					defaultMTLLib = new File(file.getParent(), Mtllib.strip(line, 6));
					if (mtllibOverride == null) {
						mtllib = defaultMTLLib;
					}
				} else if (line.startsWith("usemtl") && mtllib != null) {
					String mtlName = Mtllib.strip(line, 6);
					faceMaterialList.add(mtlName);
					// Start of this material's range in faceTuples, 3 indices per triangle: after
					// two triangles and one quad, faceIndex is 3 and numQuads is 1, giving (3 + 1)
					// * 3 = 12.
					faceMaterialIndexQ.offer((faceIndex + numQuads) * 3);
					faceMaterialIndex++;
				}
			}
		} catch (IOException e) {
			System.err.println("Model loader fail: " + file);
			e.printStackTrace();
		} catch (NumberFormatException e) {
			System.err.println("Model loader fail: " + file);
			e.printStackTrace();
		} finally {
			// The close errors are ignored, which includes a null reader when the file could not
			// be opened.
			try {
				br.close();
				fr.close();
			} catch(Exception e) {
			}
		}

		groupNames = new String[groupIndex];
		groupIndices = new int[groupIndex];
		// Maps each group name to its bone index once, so skinning can look bones up by number.
		for (int i = 0; i < groupIndex; i++) {
			groupNames[i] = groupNameQ.poll();
			Bone b = null;
			if (armature != null) b = armature.getBone(groupNames[i]);
			if (b == null) {
				groupIndices[i] = -1;
			} else {
				groupIndices[i] = b.index;
			}
		}

		vertices = new float[vertexIndex * 3];
		vertexGroups = new int[vertexIndex][];
		vertexGroupInfluence = new float[vertexIndex][];
		int c = 0;
		for (int i = 0; i < vertexIndex; i++) {
			float[] v = vertexQ.get(i);
			for (int j = 0; j < 3; j++) {
				vertices[c] = v[j];
				c++;
			}
			int[] vg = vertexGroupQ.poll();
			if (vg == null) vg = new int[0];
			vertexGroups[i] = vg;
			float[] vgi = vertexGroupInfluenceQ.poll();
			if (vgi == null) vgi = new float[0];
			vertexGroupInfluence[i] = vgi;
			// Influences are divided by the sum over groups that have a bone, e.g. 0.2 and 0.6
			// become 0.25 and 0.75, so that bound weights add up to 1.
			if (vertexGroups[i].length > 0 && armature != null) {
				float total = 0;
				for (int j = 0; j < vertexGroups[i].length; j++) {
					int vGroup = vertexGroups[i][j];
					// A reference to an undefined group is redirected to group 0 with zero weight,
					// so it adds nothing to the blend.
					if (vGroup < 0 || vGroup >= groupNames.length) {
						System.err.println("Warning: " + this + " contains references to undefined vertex group: " + vGroup);
						vertexGroups[i][j] = 0;
						vertexGroupInfluence[i][j] = 0;
					} else {
						if (armature.getBone(groupNames[vGroup]) != null) {
							total += vertexGroupInfluence[i][j];
						}
					}
				}
				for (int j = 0; j < vertexGroups[i].length; j++) {
					vertexGroupInfluence[i][j] /= total;
				}
			}
		}

		// The queues are emptied by now and are refilled with the merged per-vertex data, again
		// starting with a placeholder in slot 0.
		vertexQ = new ArrayList<float[]>();
		vertexQ.add(new float[] { 9999, 9999, 9999 });
		vertexGroupQ.add(null);
		vertexGroupInfluenceQ.add(null);
		normals = new float[normalIndex * 3];
		c = 0;
		for (int i = 0; i < normalIndex; i++) {
			// Every normal, including the fabricated face normals, is normalized here.
			float[] n = Calc.normalize(normalQ.poll());
			for (int j = 0; j < 3; j++) {
				normals[c] = n[j];
				c++;
			}

		}
		//Add default normal
		normalQ.offer(new float[] { 0, 0, 1 });
		texCoords = new float[texCoordIndex * 2];
		nTexCoords = 2;
		texCoords2 = null;
		nTexCoords2 = 0;
		c = 0;
		// Only the first two components of each texture coordinate are kept; a third "vt" value is
		// dropped.
		for (int i = 0; i < texCoordIndex; i++) {
			float[] t = texCoordQ.poll();
			for (int j = 0; j < 2; j++) {
				texCoords[c] = t[j];
				c++;
			}
		}
		texCoordQ.offer(new float[] { 0, 0, 0 });


		final File oldMtllib = mtllib;
		// Fallback chain: load the libraries found in the OBJ's folder, then take the first
		// library known to have every material name used by the faces.
		if (!Mtllib.exists(mtllib)) {
			Mtllib.loadDir(file.getParentFile());
		}
		if (!Mtllib.exists(mtllib)) {
			mtllib = Mtllib.getFirstCompatibleMtllib(faceMaterialList);
			System.out.println(this + ": " + oldMtllib + "->" + mtllib);
			if (mtllib != null && oldMtllib != null && oldMtllib.equals(defaultMTLLib)) {
				defaultMTLLib = mtllib;
			}
		}
		// If no library fits, the faces use "default.mtl" next to the OBJ, and every material name
		// is replaced by "Material".
		if (!Mtllib.isCompatible(mtllib, faceMaterialList)) {
			System.err.println("Warning from " + this + ": " + mtllib + " is not compatible with: " + Arrays.toString(faceMaterialList.toArray()));
			mtllib = new File(file.getParent(), "default.mtl");
			for (int i = 0; i < faceMaterialList.size(); i++) {
				faceMaterialList.set(i, "Material");
			}
			if (Objects.equals(oldMtllib, defaultMTLLib)) {
				defaultMTLLib = mtllib;
			}
		}
		faceMaterials = new Material[faceMaterialIndex];
		faceMaterialIndices = new int[faceMaterialIndex];
		for (int i = 0; i < faceMaterialIndex; i++) {
			faceMaterials[i] = Mtllib.getMaterial(mtllib, faceMaterialList.get(i));
			if (faceMaterials[i] == null) System.err.println("Material error!");
			faceMaterialIndices[i] = faceMaterialIndexQ.poll();
		}

		// Corners with the same key share one output vertex numbered from 1, e.g. two triangles
		// that share an edge give 4 vertices for 6 indices.
		int uniqueTuples = 1;
		c = 0;
		faceTuples = new int[(faceIndex + numQuads) * 3];
		HashMap<FaceKey, Integer> faces = new HashMap<FaceKey, Integer>();
		HashMap<Integer, Integer> vertMap;
		if (!edgeQ.isEmpty()) {
			vertMap = new HashMap<Integer, Integer>();
		} else vertMap = null;
		for (int i = 0; i < faceIndex; i++) {
			int[] fv = faceVertexQ.poll();
			int[] ft = faceTexCoordQ.poll();
			int[] fn = faceNormalQ.poll();
			for (int j = 0; j < fv.length; j++) {
				int v = fv[j];
				int n = fn[j];
				int t = ft[j];
				FaceKey key = new FaceKey(v, n, t);
				Integer position = faces.get(key);
				if (position == null) {
					position = uniqueTuples;
					faces.put(key, position);
					// Records an output vertex for each position index, the most recently created
					// one winning, so edges can reuse an existing vertex.
					if (vertMap != null) vertMap.put(v, position);
					vertexQ.add(new float[] { vertices[v * 3], vertices[v * 3 + 1], vertices[v * 3 + 2] });
					vertexGroupQ.add(vertexGroups[v]);
					vertexGroupInfluenceQ.add(vertexGroupInfluence[v]);
					normalQ.offer(new float[] { normals[n * 3], normals[n * 3 + 1], normals[n * 3 + 2] });
					texCoordQ.offer(new float[] { texCoords[t * 2], texCoords[t * 2 + 1] });
					uniqueTuples++;
				}
				faceTuples[c] = position.intValue();
				c++;
			}
		}

		// Each edge end uses an output vertex with that position, or appends one with a +Z normal
		// and a zero texture coordinate; edgePairs holds the resulting output indices.
		edgePairs = new int[edgeQ.size()*2];
		int i=0;
		int[] edge;
		while ((edge = edgeQ.poll()) != null) {
			for (int j=0; j<2; j++) {
				int v = edge[j];
				Integer position = vertMap.get(v);
				if (position == null){
					if (position==null) {
						position = uniqueTuples;
						vertMap.put(v, position);
						vertexQ.add(new float[] { vertices[v * 3], vertices[v * 3 + 1], vertices[v * 3 + 2] });
						vertexGroupQ.add(vertexGroups[v]);
						vertexGroupInfluenceQ.add(vertexGroupInfluence[v]);
						normalQ.offer(new float[] { 0, 0, 1 });
						texCoordQ.offer(new float[] { 0, 0 });
						uniqueTuples++;
					}
				}
				edgePairs[i+j] = position.intValue();
			}
			i+=2;
		}

		// Rebuilds the arrays in output-vertex order, so positions, normals, texture coordinates
		// and group data all share one index.
		final int vertexCnt = vertexQ.size();
		vertices = new float[vertexCnt * 3];
		normals = new float[vertexCnt * 3];
		texCoords = new float[vertexCnt * 2];
		vertexGroups = new int[vertexCnt][];
		vertexGroupInfluence = new float[vertexCnt][];
		int c1 = 0;
		c = 0;
		for (i = 0; i < vertexCnt; i++) {
			float[] v = vertexQ.get(i);
			float[] n = normalQ.poll();
			float[] t = texCoordQ.poll();
			for (int j = 0; j < 3; j++) {
				vertices[c] = v[j];
				normals[c] = n[j];
				if (j < 2) {
					texCoords[c1] = t[j];
					c1++;
				}
				c++;
			}
			int[] vg = vertexGroupQ.poll();
			if (vg == null) vg = new int[0];
			vertexGroups[i] = vg;
			float[] vgi = vertexGroupInfluenceQ.poll();
			if (vgi == null) vgi = new float[0];
			vertexGroupInfluence[i] = vgi;
		}

		// Transformed arrays start as the rest pose and are what gets uploaded and drawn.
		transformedVertices = vertices.clone();
		transformedNormals = normals.clone();

		// GL buffer names are generated and filled here, so with VBOs on, construction issues GL
		// calls through glUtil on the calling thread.
		setupBuffers();
		bindBuffers(ALL_MASK);
		vboOutdated = false;
	}
	@Override
	public void finalize() {
		if (isDisposed) {
			System.err.println("Model " + this.objName + " already disposed!");
		} else {
			if (useVBO() && vbosBound) {
				// The second texture-coordinate buffer is deleted only if data was ever uploaded
				// to it.
				glUtil.invokeLater(new Runnable() {

					@Override
					public void run() {
						glUtil.gl.glDeleteBuffers(4, new int[] { vertexVbo, normalVbo, texCoordVbo, indexVbo }, 0);
						if (texCoordVbo2 != -1) {
							if (texCoordVbo2Bound)
								glUtil.gl.glDeleteBuffers(1, new int[] { texCoordVbo2 }, 0);
						}

					}
				});
				vbosBound = false;
				texCoordVbo2Bound = false;
			}
			isDisposed = true;
		}
	}

	public float[] getVertices() {
		return vertices;
	}

	public int[] getEdges() {
		return edgePairs;
	}

	public String[] getVertexGroups() {
		return groupNames;
	}

	public int[][] getVertexGroupMemberships() {
		return vertexGroups;
	}

	public float[][] getVertexGroupInfluences() {
		return vertexGroupInfluence;
	}

	public float[] getTransformedVertices() {
		return transformedVertices;
	}

	public int[] getTriangleIndices() {
		return faceTuples;
	}

	public float[] getNormals() {
		return normals;
	}

	public float[] getTransformedNormals() {
		return transformedNormals;
	}

	public float[] getTexCoords() {
		return texCoords;
	}
	public float[] getTexCoords2() {
		return texCoords2;
	}
	public int getNTexCoords() {
		return nTexCoords;
	}
	public int getNTexCoords2() {
		return nTexCoords2;
	}
	private static final HashMap<String, Pair<Integer, byte[]>> texCoordBackups = new HashMap<String, Pair<Integer, byte[]>>();
	/**
	 * Replaces the texture coordinates and reuploads them in VBO mode; componentsPerVertex also
	 * sets the stride used when binding.
	 */
	public void setTexCoords(float[] textureCoordinates, int componentsPerVertex) {
		String fname = file.getName();
		// The backup is keyed by file name and taken only the first time, so every later set for a
		// model of that name keeps the first coordinates for restoring.
		if (!texCoordBackups.containsKey(fname)) {
			texCoordBackups.put(fname, new Pair<Integer, byte[]>(Integer.valueOf(nTexCoords), CompressionUtil.compressFloat(texCoords)));
		}
		nTexCoords = componentsPerVertex;
		texCoords = textureCoordinates;
		texCoordData = glUtil.asBuffer(texCoords);
		bindBuffers(TEXCOORD_MASK);
	}
	/**
	 * Restores through setTexCoords, which makes no new backup because the key already exists.
	 */
	public void restoreTexCoords() {
		String fname = file.getName();
		if (texCoordBackups.containsKey(fname)) {
			Pair<Integer, byte[]> p = texCoordBackups.get(fname);
			setTexCoords(CompressionUtil.decompressFloat(p.b), p.a.intValue());
		}
	}
	/**
	 * Setting a nonzero component count turns on a second coordinate set on texture unit 1 at bind
	 * time.
	 */
	public void setTexCoords2(float[] textureCoordinates, int componentsPerVertex) {
		nTexCoords2 = componentsPerVertex;
		texCoords2 = textureCoordinates;
		texCoordData2 = glUtil.asBuffer(texCoords2);
		bindBuffers(TEXCOORD2_MASK);
	}

	/**
	 * Rest geometry, group and index arrays are shared with this model by reference, so changing
	 * them in place affects both models.
	 */
	public ObjModel softCopy(Armature armature, File mtllibOverride) {
		ObjModel copy = new ObjModel(glUtil, id, file, false);
		copy.dataSrc = this;
		copy.isDisposed = false;
		copy.objName = objName;
		copy.groupMap = groupMap;
		copy.groupNames = groupNames;
		copy.groupIndices = groupIndices;
		copy.vertices = vertices;
		// Transformed arrays are cloned so the copy can deform and extrude on its own.
		copy.transformedVertices = transformedVertices.clone();
		copy.vertexGroups = vertexGroups;
		copy.vertexGroupInfluence = vertexGroupInfluence;
		copy.normals = normals;
		copy.transformedNormals = transformedNormals.clone();
		copy.texCoords = texCoords;
		copy.nTexCoords = nTexCoords;
		copy.texCoords2 = texCoords2;
		copy.nTexCoords2 = nTexCoords2;
		copy.faceTuples = faceTuples;
		copy.edgePairs = edgePairs;
		copy.defaultMTLLib = defaultMTLLib;
		if (mtllibOverride == null) {
			mtllibOverride = this.defaultMTLLib;
		}
		copy.mtllib = mtllibOverride;
		copy.faceMaterials = new Material[faceMaterials.length];
		// Materials are looked up again by name in the chosen library, so the copy can use a
		// different library from the same face ranges.
		for (int i = 0; i < faceMaterials.length; i++) {
			copy.faceMaterials[i] = Mtllib.getMaterial(mtllibOverride, faceMaterials[i].name);
		}
		copy.faceMaterialIndices = faceMaterialIndices;
		copy.setArmature(armature);
		copy.useMaterials = useMaterials;

		// Each copy gets its own GL buffers, filled from its own transformed arrays.
		copy.setupBuffers();
		copy.bindBuffers(ALL_MASK);
		copy.vboOutdated = false;
		copy.isInUse = false;
		return copy;
	}

	public Material getMaterialForFace(int faceIndex) {
		// Walks back from the last range to the last one starting at or before faceIndex * 3; with
		// starts {0, 12}, face 5 (offset 15) gives range 1 and face 3 (offset 9) gives range 0.
		// Needs at least one range.
		int matIndex = faceMaterialIndices.length - 1;
		while (faceMaterialIndices[matIndex] > faceIndex * 3)
			matIndex--;
		return faceMaterials[matIndex];
	}

	/**
	 * Wraps the transformed arrays, texture coordinates and indices as the NIO buffers that both
	 * rendering paths read.
	 */
	private void setupBuffers() {
		if (useVBO()) {
			GL gl = glUtil.gl;
			IntBuffer buf = Buffers.newDirectIntBuffer(5);
			// The five names come from one call and are assigned in a fixed order that later binds
			// depend on.
			gl.glGenBuffers(5, buf);
			vertexVbo = buf.get();
			normalVbo = buf.get();
			texCoordVbo = buf.get();
			texCoordVbo2 = buf.get();
			indexVbo = buf.get();
		}
		vertexData = glUtil.asBuffer(transformedVertices);
		normalData = glUtil.asBuffer(transformedNormals);
		texCoordData = glUtil.asBuffer(texCoords);
		if (texCoords2 != null) texCoordData2 = glUtil.asBuffer(texCoords2);
		indexData = glUtil.asBuffer(faceTuples);
	}

	private boolean useVBO() {
		// GL3 has no client-side arrays, so buffer objects are required there; otherwise glUtil's
		// preference decides.
		return glUtil.gl.isGL3() || glUtil.getPreferVBO();
	}
	/**
	 * Uploads only the buffers whose mask bit is set; with VBOs off it does nothing, because
	 * client arrays are read straight from the NIO buffers.
	 */
	private void bindBuffers(byte mask) {
		if (useVBO()) {
			GL gl = glUtil.gl;
			if ((mask & VERTEX_MASK) != 0) {
				gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vertexVbo);
				// Sizes are in bytes, 4 per float or int; positions and normals get a dynamic hint
				// when an armature is set, since skinning rewrites them.
				gl.glBufferData(GL.GL_ARRAY_BUFFER, vertexData.capacity() * 4, vertexData, armature == null ? GL.GL_STATIC_DRAW : GL.GL_DYNAMIC_DRAW);
			}
			if ((mask & NORMAL_MASK) != 0) {
				gl.glBindBuffer(GL.GL_ARRAY_BUFFER, normalVbo);
				gl.glBufferData(GL.GL_ARRAY_BUFFER, normalData.capacity() * 4, normalData, armature == null ? GL.GL_STATIC_DRAW : GL.GL_DYNAMIC_DRAW);
			}
			if ((mask & TEXCOORD_MASK) != 0) {
				gl.glBindBuffer(GL.GL_ARRAY_BUFFER, texCoordVbo);
				gl.glBufferData(GL.GL_ARRAY_BUFFER, texCoordData.capacity() * 4, texCoordData, GL.GL_STATIC_DRAW);
			}
			if ((mask & TEXCOORD2_MASK) != 0) {
				if (texCoordData2 != null) {
					gl.glBindBuffer(GL.GL_ARRAY_BUFFER, texCoordVbo2);
					gl.glBufferData(GL.GL_ARRAY_BUFFER, texCoordData2.capacity() * 4, texCoordData2, GL.GL_STATIC_DRAW);
					texCoordVbo2Bound = true;
				}
			}
			if ((mask & INDEX_MASK) != 0) {
				gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, indexVbo);
				gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, indexData.capacity() * 4, indexData, GL.GL_STATIC_DRAW);
			}
			// Only the array-buffer binding is reset; the element-buffer binding stays as set
			// above.
			gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
			vbosBound = true;
		}
	}

	/**
	 * Computes the skinned pose into the transformed arrays, or the rest pose without an armature,
	 * then hands the result on to update.
	 */
	public void updateToArmature() {
		if (armature != null) {
			float[] n = new float[3];
			float[] v = new float[3];
			// Starts at the second triple to skip the placeholder; each vertex is zeroed and then
			// built up only from its groups that map to a bone, so one with none stays at the
			// origin.
			for (int i = 3; i < transformedVertices.length; i += 3) {
				transformedVertices[i] = 0;
				transformedVertices[i + 1] = 0;
				transformedVertices[i + 2] = 0;
				transformedNormals[i] = 0;
				transformedNormals[i + 1] = 0;
				transformedNormals[i + 2] = 0;
				for (int j = 0; j < vertexGroups[i / 3].length; j++) {
					if (groupIndices[vertexGroups[i / 3][j]] >= 0) {
						Bone b = this.armature.bones[groupIndices[vertexGroups[i / 3][j]]];
						if (b != null) {
							n[0] = normals[i];
							n[1] = normals[i + 1];
							n[2] = normals[i + 2];
							Calc.rotationMatrixPostMultiplyOpt(b.units, n);
							v[0] = vertices[i] - b.undeformedPosition[0];
							v[1] = vertices[i + 1] - b.undeformedPosition[1];
							v[2] = vertices[i + 2] - b.undeformedPosition[2];
							Calc.rotationMatrixPostMultiplyOpt(b.units, v);
							// Adds the bone's current position plus the rotated offset from the
							// bone's rest position, scaled by the influence; normals only get the
							// rotation.
							transformedVertices[i] += (b.currentPosition[0] + v[0]) * this.vertexGroupInfluence[i / 3][j];
							transformedVertices[i + 1] += (b.currentPosition[1] + v[1]) * this.vertexGroupInfluence[i / 3][j];
							transformedVertices[i + 2] += (b.currentPosition[2] + v[2]) * this.vertexGroupInfluence[i / 3][j];
							transformedNormals[i] += n[0] * this.vertexGroupInfluence[i / 3][j];
							transformedNormals[i + 1] += n[1] * this.vertexGroupInfluence[i / 3][j];
							transformedNormals[i + 2] += n[2] * this.vertexGroupInfluence[i / 3][j];
						}
					}
				}
			}
		} else {
			// Copies everything except the placeholder triple, restoring the rest pose.
			System.arraycopy(vertices, 3, transformedVertices, 3, vertices.length - 3);
			System.arraycopy(normals, 3, transformedNormals, 3, normals.length - 3);
		}
		update();
	}

	/**
	 * In VBO mode this only marks the data stale for the next bindVBO; otherwise it refills the
	 * client buffers at once.
	 */
	public void update() {
		if (useVBO()) {
			vboOutdated = true;
		} else {
			// put advances the buffer position, so rewind is needed before GL reads from the
			// start.
			vertexData.put(transformedVertices);
			vertexData.rewind();
			normalData.put(transformedNormals);
			normalData.rewind();
			vboOutdated = false;
		}
	}

	/**
	 * Sets this model's pose to src's pose pushed out along src's normals; src must have at least
	 * as many vertices as this model.
	 */
	public void extendAlongNormalsFrom(ObjModel src, float amount) {
		float[] srcVerts = src.getTransformedVertices();
		float[] tn = src.getTransformedNormals();
		for (int i = 0; i < transformedVertices.length; i += 3) {
			transformedVertices[i] = srcVerts[i] + amount * tn[i];
			transformedVertices[i + 1] = srcVerts[i + 1] + amount * tn[i + 1];
			transformedVertices[i + 2] = srcVerts[i + 2] + amount * tn[i + 2];
		}
		if (useVBO()) {
			vboOutdated = true;
		} else {
			vertexData.put(transformedVertices);
			vertexData.rewind();
			vboOutdated = false;
		}
	}

	/**
	 * Moves the current pose in place, so repeated calls add up, e.g. two calls of 0.1 move each
	 * vertex 0.2 along its normal.
	 */
	public void extendAlongNormals(float amount) {
		for (int i = 0; i < transformedVertices.length; i += 3) {
			transformedVertices[i] = transformedVertices[i] + amount * transformedNormals[i];
			transformedVertices[i + 1] = transformedVertices[i + 1] + amount * transformedNormals[i + 1];
			transformedVertices[i + 2] = transformedVertices[i + 2] + amount * transformedNormals[i + 2];
		}
		if (useVBO()) {
			vboOutdated = true;
		} else {
			vertexData.put(transformedVertices);
			vertexData.rewind();
			vboOutdated = false;
		}
	}
	/**
	 * Draws the edges read as two-corner faces as lines between their transformed positions; each
	 * entry is scaled by 3 to reach its x component.
	 */
	public void renderEdges() {
		if (edgePairs.length>0) {
			ImmediateModeWrapper<?> gl = glUtil.immediateMode();
			gl.glBegin(false, GL.GL_LINES, 3, false, 0, 0);
			for (int i=0; i<edgePairs.length;i++) {
				gl.glVertex3fv(transformedVertices, edgePairs[i]*3);
			}
			gl.glEnd();
		}
	}

	/**
	 * Needs a GL3 context because of the cast and always uses the VBO path.
	 */
	public void renderMaterialInstanced(int materialIndex, int count) {
		GL3 gl = (GL3)glUtil.gl;
		bindVBO();

		int start = faceMaterialIndices[materialIndex];
		int end = materialIndex + 1 == faceMaterials.length ? faceTuples.length : faceMaterialIndices[materialIndex + 1];

		if (useMaterials) faceMaterials[materialIndex].enable(glUtil);
		// The last argument is a byte offset into the element buffer, 4 bytes per index, so a
		// range starting at 12 begins at byte 48.
		gl.glDrawElementsInstanced(GL.GL_TRIANGLES, end - start, GL.GL_UNSIGNED_INT, start * 4, count);
		if (useMaterials) faceMaterials[materialIndex].disable(glUtil);

		unbindVBO();
	}

	/**
	 * Draws one material's range of faceTuples, through buffer objects or through client arrays
	 * depending on useVBO.
	 */
	public void renderMaterial(int materialIndex) {
		GL gl = glUtil.gl;
		if (useVBO()) {
			bindVBO();

			int start = faceMaterialIndices[materialIndex];
			int end = materialIndex + 1 == faceMaterials.length ? faceTuples.length : faceMaterialIndices[materialIndex + 1];

			if (useMaterials) faceMaterials[materialIndex].enable(glUtil);
			gl.glDrawElements(GL.GL_TRIANGLES, end - start, GL.GL_UNSIGNED_INT, start * 4);
			if (useMaterials) faceMaterials[materialIndex].disable(glUtil);

			unbindVBO();
		} else {
			bindVA();

			int start = faceMaterialIndices[materialIndex];
			int end = materialIndex + 1 == faceMaterials.length ? faceTuples.length : faceMaterialIndices[materialIndex + 1];
			int length = end - start;
			// For client arrays the range start is given by the index buffer position; unbindVA
			// rewinds it afterwards.
			indexData.position(start);
			if (useMaterials) faceMaterials[materialIndex].enable(glUtil);
			((GL2) gl).glDrawElements(GL.GL_TRIANGLES, length, GL.GL_UNSIGNED_INT, indexData);
			if (useMaterials) faceMaterials[materialIndex].disable(glUtil);

			unbindVA();
		}
	}

	/**
	 * With client arrays and no material ranges, the whole index list is drawn once; otherwise
	 * each range is drawn between enable and disable of its material.
	 */
	public void render() {
		GL gl = glUtil.gl;
		if (!useVBO()) {
			bindVA();
			int start, end, length;
			if (faceMaterials.length == 0) ((GL2) gl).glDrawElements(GL.GL_TRIANGLES, faceTuples.length, GL.GL_UNSIGNED_INT, indexData);
			for (int i = 0; i < faceMaterials.length; i++) {
				start = faceMaterialIndices[i];
				end = i + 1 == faceMaterials.length ? faceTuples.length : faceMaterialIndices[i + 1];
				length = end - start;
				indexData.position(start);
				if (useMaterials) faceMaterials[i].enable(glUtil);
				((GL2) gl).glDrawElements(GL.GL_TRIANGLES, length, GL.GL_UNSIGNED_INT, indexData);
				if (useMaterials) faceMaterials[i].disable(glUtil);
			}
			unbindVA();
		} else {
			bindVBO();
			// With materials off, no library or no ranges, everything is drawn in one call
			// starting at the beginning of the element buffer.
			if (!useMaterials || mtllib == null || faceMaterials.length == 0) {
				gl.glDrawElements(GL.GL_TRIANGLES, faceTuples.length, GL.GL_UNSIGNED_INT, 0L);
			} else {
				int start, end;
				for (int i = 0; i < faceMaterials.length; i++) {
					start = faceMaterialIndices[i];
					end = i + 1 == faceMaterials.length ? faceTuples.length : faceMaterialIndices[i + 1];
					faceMaterials[i].enable(glUtil);
					gl.glDrawElements(GL.GL_TRIANGLES, end - start, GL.GL_UNSIGNED_INT, start * 4);
					faceMaterials[i].disable(glUtil);
				}
			}
			unbindVBO();
		}
	}

	/**
	 * Uploads stale data and points the vertex inputs at this model's buffers; each call is paired
	 * with unbindVBO.
	 */
	private void bindVBO() {
		// Only positions and normals are reuploaded, since they are the only data that skinning
		// and extrusion change.
		if (vboOutdated) {
			glUtil.gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vertexVbo);
			glUtil.gl.glBufferData(GL.GL_ARRAY_BUFFER, transformedVertices.length * 4, vertexData, GL.GL_DYNAMIC_DRAW);
			glUtil.gl.glBindBuffer(GL.GL_ARRAY_BUFFER, normalVbo);
			glUtil.gl.glBufferData(GL.GL_ARRAY_BUFFER, transformedNormals.length * 4, normalData, GL.GL_DYNAMIC_DRAW);
			glUtil.gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
			vboOutdated = false;
		}
		// Under GL3 the current shader program's attribute inputs are pointed at each buffer in
		// turn while that buffer is bound.
		if (glUtil.gl.isGL3()) {
			EGL3 gl3Util = (EGL3) glUtil;
			GL3 gl3 = gl3Util.gl;
			ShaderProgram shader = gl3Util.getCurrentProgram();
			shader.enableUniforms(2);
			gl3.glBindBuffer(GL.GL_ARRAY_BUFFER, vertexVbo);
			shader.enableVertexAttrib(0, 3, 0);
			gl3.glBindBuffer(GL.GL_ARRAY_BUFFER, normalVbo);
			shader.enableNormalAttrib(0, 3, 0);
			if (nTexCoords > 0) {
				gl3.glBindBuffer(GL.GL_ARRAY_BUFFER, texCoordVbo);
				shader.enableTexcoordAttrib(0, 0, nTexCoords, 0);
			}
			if (nTexCoords2 > 0) {
				gl3.glBindBuffer(GL.GL_ARRAY_BUFFER, texCoordVbo2);
				shader.enableTexcoordAttrib(1, 0, nTexCoords2, 0);
			}
			gl3.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, indexVbo);
		} else if (glUtil.gl.isGL2()) {
			// The fixed-function path sets its pointers with offset 0 into whichever array buffer
			// is bound just before each call.
			GL2 gl = (GL2) glUtil.gl;

			gl.glBindBuffer(GL.GL_ARRAY_BUFFER, texCoordVbo);
			gl.glTexCoordPointer(nTexCoords, GL.GL_FLOAT, nTexCoords * 4, 0L);
			if (nTexCoords2 != 0) {
				// The second coordinate set goes to unit 1, and the client active unit is set back
				// to 0 so later texture calls target the first unit.
				gl.glClientActiveTexture(GL.GL_TEXTURE1);
				gl.glBindBuffer(GL.GL_ARRAY_BUFFER, texCoordVbo2);
				gl.glTexCoordPointer(nTexCoords2, GL.GL_FLOAT, nTexCoords2 * 4, 0L);
				gl.glClientActiveTexture(GL.GL_TEXTURE0);
			}
			gl.glBindBuffer(GL.GL_ARRAY_BUFFER, normalVbo);
			gl.glNormalPointer(GL.GL_FLOAT, 3 * 4, 0L);
			gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vertexVbo);
			gl.glVertexPointer(3, GL.GL_FLOAT, 3 * 4, 0L);
			gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, indexVbo);
			gl.glEnableClientState(GLPointerFunc.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GLPointerFunc.GL_NORMAL_ARRAY);
			gl.glEnableClientState(GLPointerFunc.GL_TEXTURE_COORD_ARRAY);
			if (nTexCoords2 != 0) {
				gl.glClientActiveTexture(GL.GL_TEXTURE1);
				gl.glEnableClientState(GLPointerFunc.GL_TEXTURE_COORD_ARRAY);
				gl.glClientActiveTexture(GL.GL_TEXTURE0);
			}
		}else {
			System.err.println("Rendering not implemented for: " + glUtil.gl);
		}
	}

	/**
	 * Undoes the attribute and client-state setup from bindVBO so later drawing does not read this
	 * model's buffers.
	 */
	private void unbindVBO() {
		if (glUtil.gl.isGL3()) {
			EGL3 gl3Util = (EGL3)glUtil;

			ShaderProgram shader = gl3Util.getCurrentProgram();
			shader.disableAttribs();
		} else if (glUtil.gl.isGL2()) {
			GL2 gl = (GL2) glUtil.gl;
			gl.glDisableClientState(GLPointerFunc.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GLPointerFunc.GL_NORMAL_ARRAY);
			gl.glDisableClientState(GLPointerFunc.GL_TEXTURE_COORD_ARRAY);
			if (nTexCoords2 != 0) {
				gl.glClientActiveTexture(GL.GL_TEXTURE1);
				gl.glDisableClientState(GLPointerFunc.GL_TEXTURE_COORD_ARRAY);
				gl.glClientActiveTexture(GL.GL_TEXTURE0);
			}
			gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
			gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
	}

	/**
	 * Client-side path: refills the NIO buffers if data is stale, then points the fixed-function
	 * arrays straight at them.
	 */
	private void bindVA() {
		GL2 gl = ((GL2) glUtil.gl);
		// Refills all four buffers, including texture coordinates and indices.
		if (vboOutdated) {
			vertexData.put(transformedVertices);
			vertexData.rewind();
			normalData.put(transformedNormals);
			normalData.rewind();
			texCoordData.put(texCoords);
			texCoordData.rewind();
			indexData.put(faceTuples);
			indexData.rewind();
		}
		vboOutdated = false;
		gl.glTexCoordPointer(nTexCoords, GL.GL_FLOAT, nTexCoords * 4, texCoordData);
		if (nTexCoords2 != 0) {
			gl.glClientActiveTexture(GL.GL_TEXTURE1);
			gl.glTexCoordPointer(nTexCoords2, GL.GL_FLOAT, nTexCoords2 * 4, texCoordData2);
			gl.glClientActiveTexture(GL.GL_TEXTURE0);
		}
		gl.glNormalPointer(GL.GL_FLOAT, 3 * 4, normalData);
		gl.glVertexPointer(3, GL.GL_FLOAT, 3 * 4, vertexData);
		gl.glEnableClientState(GLPointerFunc.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GLPointerFunc.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GLPointerFunc.GL_TEXTURE_COORD_ARRAY);
		if (nTexCoords2 != 0) {
			gl.glClientActiveTexture(GL.GL_TEXTURE1);
			gl.glEnableClientState(GLPointerFunc.GL_TEXTURE_COORD_ARRAY);
			gl.glClientActiveTexture(GL.GL_TEXTURE0);
		}
	}

	/**
	 * Rewinds the index buffer that render and renderMaterial move to each range start, then turns
	 * the arrays off again.
	 */
	private void unbindVA() {
		GL2 gl = ((GL2) glUtil.gl);
		indexData.rewind();
		gl.glDisableClientState(GLPointerFunc.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GLPointerFunc.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GLPointerFunc.GL_TEXTURE_COORD_ARRAY);
		if (nTexCoords2 != 0) {
			gl.glClientActiveTexture(GL.GL_TEXTURE1);
			gl.glDisableClientState(GLPointerFunc.GL_TEXTURE_COORD_ARRAY);
			gl.glClientActiveTexture(GL.GL_TEXTURE0);
		}

	}

	/**
	 * Builds a fresh table instead of changing the old one, so a soft copy never changes the table
	 * it shares with its source.
	 */
	public void setArmature(Armature arm) {
		armature = arm;
		int[] indices = new int[groupNames.length];
		for (int i = 0; i < groupNames.length; i++) {
			Bone b = arm == null ? null : arm.getBone(groupNames[i]);
			indices[i] = b == null ? -1 : b.index;
		}
		groupIndices = indices;
	}

	/**
	 * All new lookups finish before any field changes, so a thrown exception leaves the old
	 * library and materials in place.
	 */
	public void setMaterial(File materialName) {
		if (materialName == null) throw new RuntimeException("Cannot set material to null!");
		Material[] newFaceMaterials = new Material[faceMaterials.length];
		for (int i = 0; i < faceMaterials.length; i++) {
			if (faceMaterials[i] == null) throw new RuntimeException("Cannot change mtllib: Face material " + i + " of " + mtllib + " was null!");
			newFaceMaterials[i] = Mtllib.getMaterial(materialName, faceMaterials[i].name);
		}
		mtllib = materialName;
		faceMaterials = newFaceMaterials;
	}

	public File getMaterial() {
		return mtllib;
	}

	public File getDefaultMTLLib() {
		return defaultMTLLib;
	}

	public Material[] getFaceMaterials() {
		return faceMaterials;
	}

	/**
	 * Sets the same setup on every face material of this model.
	 */
	public void setMtlSetup(Material.MtlSetup ms) {
		for (Material m : faceMaterials) {
			m.mtlSetup = ms;
		}
	}
	@Override
	public String toString() {
		// The file name is what the loader's warnings print to identify the model.
		return file.getName();
	}

	/**
	 * Returns -1 for a null model, so callers can compare ids without a null check.
	 */
	public static int id(ObjModel m) {
		if (m == null) return -1;
		return m.id;
	}
}
