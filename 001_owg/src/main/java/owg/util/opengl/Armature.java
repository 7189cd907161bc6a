/*
 * Loads a skeletal animation from a BVH text file into an array of bones, and keeps one loaded
 * instance per File in a static cache. The constructor reads the file line by line: joint lines
 * build the hierarchy with a stack of enclosing bones, the "Frames:" line fixes the bone array in
 * declaration order, and each later motion line is split among the bones by their block sizes.
 * computeFrame poses every bone for one frame, softCopy builds an independent set of bones with
 * relinked parents, and render draws the resulting skeleton. joinBVH concatenates several BVH
 * files into one.
 */
package owg.util.opengl;

import com.jogamp.opengl.GL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import owg.util.Calc;

public class Armature {
    
    /**
     * Cache keyed by File; get returns the same instance for an equal File until clear empties it.
     */
    private static HashMap<File, Armature> armatures;
    
    static {
        armatures = new HashMap<>();
    }
    
    public static void clear() {
        armatures.clear();
    }
    
    /**
     * Returns null for a null file; otherwise loads and caches on first request, so every caller
     * of the same file shares bones and their pose state.
     */
    public static Armature get(File file) {
        
        if (file == null) {
            return null;
        }
        
        if (armatures.containsKey(file)) {
            return armatures.get(file);
        } else {
            Armature armature = new Armature(file);
            armatures.put(file, armature);
            return armature;
        }
        
    }
    
    /**
     * Name to bone lookup; a repeated joint name replaces the earlier entry here while both bones
     * stay in the array.
     */
    HashMap<String,Bone> boneMap;
    /**
     * Filled in file declaration order when the "Frames:" line is reached, so each bone's index
     * matches the boneIndex it was created with and parents precede children.
     */
    public Bone[] bones;
    
    public int frames;
    public float frameTime;
    
    public boolean isInUse;
    
    private Armature(File file) {
        
        isInUse = false;
        
        // Holds the enclosing bone of the current one; ROOT pushes null, so the closing brace of
        // the root restores null.
        Stack<Bone> parents = new Stack<>();
        Queue<Bone> boneQ = new LinkedList<>();
        boneMap = new HashMap<>();
        Bone bone = null;
        int boneIndex = 0, frameIndex = 0;
        // endSite marks an End Site block, whose braces have no bone of their own and must not
        // pop; frameData makes every unrecognised line after MOTION a line of frame values.
        boolean endSite = false, frameData = false;
        
        FileReader fr = null;
        BufferedReader br = null;
        
        try {
            
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            
            String line;
            while ((line = br.readLine()) != null) {
                
                line = Mtllib.strip(line, 0);
                
                if (line.startsWith("ROOT") ||
                    line.startsWith("JOINT")) {
                    // The bone name is everything after the first space, e.g. "JOINT LeftArm"
                    // gives "LeftArm".
                    line = line.substring(line.indexOf(' ')+1);
                    parents.push(bone);
                    bone = new Bone(this, bone, line, boneIndex);
                    boneMap.put(line, bone);
                    boneQ.offer(bone);
                    boneIndex++;
                    
                } else if (line.startsWith("CHANNELS")) {
                    // E.g. "CHANNELS 3 Zrotation Xrotation Yrotation" leaves "3 Zrotation ...",
                    // numStr "3": rotation data is enabled; position and scale are enabled only
                    // when their X channel is listed.
                    line = line.substring(line.indexOf(' ')+1);
                    int numEndIndex = line.indexOf(' ');
                    if (numEndIndex == -1) {
                        numEndIndex = line.length();
                    }
                    String numStr = line.substring(0, numEndIndex);
                    int channels = Integer.parseInt(numStr);
                    if (channels > 0) {
                        bone.enableRotData();
                    }
                    if (line.contains("Xposition")) {
                        bone.enablePosData();
                    }
                    if (line.contains("Xscale")) {
                        bone.enableScaData();
                    }
                    
                } else if (line.startsWith("}")) {
                    // Only a joint's closing brace returns to the parent; an End Site's brace just
                    // ends that block.
                    if (!endSite) {
                        bone = parents.pop();
                    }
                    endSite = false;
                    
                } else if (line.startsWith("End Site")) {
                    endSite = true;
                    
                } else if (line.startsWith("MOTION")) {
                    frameData = true;
                    
                } else if (line.startsWith("Frames: ")) {
                    // The frame count must come after all joints, since the bone array and each
                    // bone's frame storage are built here from the joints seen so far.
                    frames = Integer.parseInt(line.substring(8));
                    bones = new Bone[boneIndex];
                    for (int i=0; i < boneIndex; i++) {
                        bones[i] = boneQ.poll();
                        bones[i].findMirror();
                        bones[i].setFrameNumber(frames);
                    }
                    
                } else if (line.startsWith("Frame Time: ")) {
                    // Skips the 12 characters of "Frame Time: ".
                    frameTime = Float.parseFloat(line.substring(12));
                    
                } else if (line.startsWith("OFFSET")) {
                    line = line.substring(line.indexOf(' ')+1);
                    // Inside End Site the current bone is still the joint that owns it, so the
                    // offset goes to that joint's end site rather than a new bone.
                    if (endSite) {
                        bone.setEndSite(Calc.getFloatArray(line));
                    } else {
                        bone.setOffsetFromParent(Calc.getFloatArray(line));
                    }
                    
                } else if (frameData) {
                    // Values are consumed in bone order: if bone 0 has a block size of 6, bone 1
                    // reads from position 6, and so on.
                    float[] data = Calc.getFloatArray(line);
                    int position = 0;
                    for (int i=0; i < boneIndex; i++) {
                        bones[i].addData(data, position);
                        position += bones[i].getBlockSize();
                    }
                    frameIndex++;
                }
                
            }
        
        } catch (IOException e) {
            // On read or number errors the partly parsed armature is still returned and cached by
            // get.
            System.err.println("Armature loader fail: "+file);
            e.printStackTrace();
        
        } catch (NumberFormatException e) {
            System.err.println("Armature loader fail: "+file);
            e.printStackTrace();
        
        } finally {
            
            try {
                br.close();
                fr.close();
            } catch (Exception e) { }
        }
        
    }
    
    private Armature() { }
    
    /**
     * Frame must lie in 0 to frames-1; bones are computed in array order, which puts every parent
     * before its children.
     */
    public void computeFrame(int frame, float interpolate, boolean mirror) {
        if (frame >= 0 && frame < frames) {
            
            for (int i=0; i < bones.length; i++) {
                bones[i].compute(frame, interpolate, mirror, false);
            }
            
        } else {
            throw new IllegalStateException(
                "Frame index out of bounds: "+frame+" (0-"+frames+")");
        }
    }
    
    @Override
    public String toString() {
        String str = "Armature: ";
        for (int i=0; i < bones.length; i++) {
            str += bones[i].toString();
        }
        str += " [EOF]";
        return str;
    }
    
    /**
     * Two passes are needed: parents can be looked up by name only after every copy is in the new
     * map, and findMirror runs after the parent link is set.
     */
    public Armature softCopy() {
        
        Armature result = new Armature();
        
        result.frameTime = frameTime;
        result.frames = frames;
        result.boneMap = new HashMap<>();
        result.bones = new Bone[bones.length];
        
        for (int i=0; i < bones.length; i++) {
            Bone b = new Bone(result, bones[i]);
            result.bones[i] = b;
            result.boneMap.put(bones[i].name, b);
        }
        
        for (int i=0; i < bones.length; i++) {
            if (bones[i].getParent() != null) {
                result.bones[i].setParent(result.getBone(bones[i].getParent().name));
            }
            result.bones[i].findMirror();
        }
        
        result.isInUse = false;
        
        return result;
    }
    
    public Bone getBone(String boneName) {
        return boneMap.get(boneName);
    }
    
    /**
     * Joins BVH files under res/armature/: the first file's header is written as is, later headers
     * are compared line by line only to print warnings, frame counts are summed and the first
     * file's frame time is used. E.g. sources of 100 and 50 frames write "Frames: 150" and return
     * {100, 50}; an IOException returns null.
     */
    public static int[] joinBVH(String output, String... sources) {
        
        try {
            
            int[] lengths = new int[sources.length];
            File in, out = new File("res/armature/"+output);
            BufferedReader bi;
            PrintWriter bo = new PrintWriter(out);
            Queue<String> data = new LinkedList<>();
            ArrayList<String> boneStructure = new ArrayList<>();
            int frames = 0, frameLength = -1;
            float frameTime = 0;
            
            for (int i=0; i < sources.length; i++) {
                
                in = new File("res/armature/"+sources[i]);
                bi = new BufferedReader(new FileReader(in));
                
                // Copy the head
                String str;
                int ind = 0;
                // Header lines are read up to the "Frames: " line, which then carries this file's
                // count.
                while (!(str = bi.readLine()).startsWith("Frames: ")) {
                    if (i == 0) {
                        bo.println(str);
                        boneStructure.add(str);
                    } else if (!str.equals(boneStructure.get(ind))) {
                        System.err.println("Warning: "+sources[i]+
                                " has different frame structure from "+
                                sources[0]);
                        System.err.println("    At line: "+ind+": Found "+
                                str+", expected"+boneStructure.get(ind));
                    }
                    ind++;
                }
                
                // Find the frame count
                lengths[i] = Integer.parseInt(str.substring(8));
                frames += lengths[i];
                
                // Find the frame time
                str = bi.readLine();
                if (i == 0) {
                    frameTime = Float.parseFloat(str.substring(12));
                }
                
                boolean first = true;
                while ((str = bi.readLine()) != null) {
                    if (first) {
                        // Only the first motion line's value count is checked against the first
                        // file's.
                        int fl = str.split(" ").length;
                        if (i == 0) {
                            frameLength = fl;
                        } else {
                            if (fl != frameLength) {
                                System.err.println("Warning: "+sources[i]+
                                        " has different frame structure from "+
                                        sources[0]);
                            }
                        }
                        first = false;
                    }
                    // Frames are buffered so the summed count can be written before any of them.
                    data.offer(str);
                }
                
                bi.close();
            }
            
            // Output the result
            bo.println("Frames: "+frames);
            bo.println("Frame Time: "+frameTime);
            while (!data.isEmpty()) {
                bo.println(data.poll());
            }
            bo.close();
            
            return lengths;
        }
        
        catch (IOException e) {
            System.err.println("BVH join fail: "+output);
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Draws a magenta segment from each non-root bone's current position to its parent's, so it
     * shows the pose from the last computeFrame.
     */
    public void render(EGL<?> glUtil) {
        
        ImmediateModeWrapper<?> gl = glUtil.immediateMode();
        
        gl.glColor3f(1.0f, 0.0f, 1.0f);
        // one segment per bone and parent
        gl.glBegin(false, GL.GL_LINES, 3, false, 0, 0);
        for (Bone b : bones) {
            if (b.getParent() != null) {
                gl.glVertex3fv(b.currentPosition, 0);
                gl.glVertex3fv(b.getParent().currentPosition, 0);
            }
        }
        gl.glEnd();
        
    }
    
}
