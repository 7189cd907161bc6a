/*
 * Draws a layer of tiles with one textured mesh per background. The constructor groups tiles by
 * background name in first-seen order, looks each background up, and builds a mesh of four
 * vertices per tile; it links every tile back to this layer and to its mesh slot. Later edits
 * reach the layer through visibilityChanged and dataChanged, which only mark a mesh dirty. render
 * first replays those marks, rebuilding index or vertex data, then binds each background's texture
 * and draws its mesh. destroy unlinks the tiles and disposes the meshes.
 */
package owg.lgm.core.room;

import com.jogamp.opengl.GL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import owg.lgm.core.Background;
import owg.lgm.core.Game;
import owg.util.editor2d.EntityBase;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class TileLayer extends EntityBase {
    private Background[] backgrounds;
    private TileInfo[][] tiles;
    
    private HPRF[] models;
    
    /**
     * Mesh slots whose tile visibility or geometry changed since the last render. The sets
     * collapse repeated marks, so each mesh is rebuilt at most once per frame, and they keep
     * first-marked order.
     */
    private LinkedHashSet<Integer> visibilityDirtyIndices = new LinkedHashSet<Integer>();
    private LinkedHashSet<Integer> dataDirtyIndices = new LinkedHashSet<Integer>();
    
    public TileLayer(int depth, Collection<TileInfo> tiles) {
        super(Game.game.roomManager.getRoom().list, depth);
        
        // Keyed by background name. The linked map keeps first-appearance order, which fixes each
        // background's array slot and its draw order.
        LinkedHashMap<String,ArrayList<TileInfo>> bgs = new LinkedHashMap<String,ArrayList<TileInfo>>();
        
        for(TileInfo t:tiles) {
            ArrayList<TileInfo> list = bgs.get(t.background);
            if (list==null) {
                list=new ArrayList<TileInfo>();
                bgs.put(t.background, list);
            }
            
            list.add(t);
        }
        
        backgrounds = new Background[bgs.size()];
        this.tiles = new TileInfo[bgs.size()][];
        models = new HPRF[bgs.size()];
        
        int i=0;
        for(Map.Entry<String, ArrayList<TileInfo>> e:bgs.entrySet()) {
            backgrounds[i]=Game.game.backgrounds.backgrounds.get(e.getKey());
            // A tile naming an unknown background aborts construction.
            if(backgrounds[i]==null) {
                throw new RuntimeException("Background "+e.getKey()+" is necessary to draw tiles, but it was not found!");
            }
            
            this.tiles[i]=new TileInfo[e.getValue().size()];
            e.getValue().toArray(this.tiles[i]);
            
            // Texture size in pixels turns tile source rectangles into texture coordinates; for
            // example, backgroundX 32 and backgroundW 16 on a 256-wide texture give u from 0.125
            // to 0.1875.
            float tw=backgrounds[i].getTextureWidth();
            float th=backgrounds[i].getTextureHeight();
            
            EGL<?> egl=Game.game.roomManager.getEGL();
            
            models[i] = egl.genModel("Tile layer("+getDepth()+":"+backgrounds[i]+")", false, false, GL.GL_TRIANGLES, 2, false, 0, 2, 0);
            
            for(int j=0;j<this.tiles[i].length;j++) {
                TileInfo t=this.tiles[i][j];
                // The back-reference and slot tell the tile which mesh to mark dirty. Tile j of
                // this group owns vertices 4*j to 4*j+3.
                t.layer = this;
                t.modelIndex = i;
                
                // Per tile the vertex order is (x,y), (x+w,y), (x,y+h), (x+w,y+h); updateData and
                // updateVisibility assume this same order.
                models[i].addVertex(new VertexF(new float[]{t.x, t.y}, null, null, new float[]{t.backgroundX/tw, t.backgroundY/th}, null));
                models[i].addVertex(new VertexF(new float[]{t.x+t.backgroundW, t.y}, null, null, new float[]{(t.backgroundX+t.backgroundW)/tw, t.backgroundY/th}, null));
                models[i].addVertex(new VertexF(new float[]{t.x, t.y+t.backgroundH}, null, null, new float[]{t.backgroundX/tw, (t.backgroundY+t.backgroundH)/th}, null));
                models[i].addVertex(new VertexF(new float[]{t.x+t.backgroundW, t.y+t.backgroundH}, null, null, new float[]{(t.backgroundX+t.backgroundW)/tw, (t.backgroundY+t.backgroundH)/th}, null));
                
                // Hidden tiles still get their four vertices, so vertex positions stay fixed when
                // visibility later toggles; quad is called only for visible tiles.
                if(t.visible) models[i].quad(false);
            }
            models[i].end(egl);
            
            i++;
        }
    }
    
    /**
     * Rewrites the mesh's vertex array in place from the current tile fields, four floats per
     * vertex (x, y, u, v), then asks the mesh to re-upload it. The tile count and order must match
     * construction.
     */
    private void updateData(int index) {
        float tw=backgrounds[index].getTextureWidth();
        float th=backgrounds[index].getTextureHeight();
        
        float[] verts = models[index].getVData();
        
        int v=0;
        for(int i=0;i<tiles[index].length;i++) {
            TileInfo t=tiles[index][i];
            
            verts[v]=t.x;
            verts[v+1]=t.y;
            verts[v+2]=t.backgroundX/tw;
            verts[v+3]=t.backgroundY/th;
            
            v+=4;
            
            verts[v]=t.x+t.backgroundW;
            verts[v+1]=t.y;
            verts[v+2]=(t.backgroundX+t.backgroundW)/tw;
            verts[v+3]=t.backgroundY/th;
            
            v+=4;
            
            verts[v]=t.x;
            verts[v+1]=t.y+t.backgroundH;
            verts[v+2]=t.backgroundX/tw;
            verts[v+3]=(t.backgroundY+t.backgroundH)/th;
            
            v+=4;
            
            verts[v]=t.x+t.backgroundW;
            verts[v+1]=t.y+t.backgroundH;
            verts[v+2]=(t.backgroundX+t.backgroundW)/tw;
            verts[v+3]=(t.backgroundY+t.backgroundH)/th;
            
            v+=4;
        }
        models[index].requestVUpdate();
    }
    
    private void updateVisibility(int index) {
        //rebuild the index buffer with two triangles for each visible tile only
        int[] inds = models[index].getIData();
        int limit=0;
        // v is one past the current tile's last vertex and advances for every tile, hidden or not.
        // A visible tile gives triangles (TL,TR,BL) and (BR,BL,TR); for example, tile 2 yields
        // 8,9,10,11,10,9.
        int v=4;
        for(int i=0;i<tiles[index].length;i++) {
            if(tiles[index][i].visible) {
                inds[limit]=v-4;
                inds[limit+1]=v-3;
                inds[limit+2]=v-2;
                inds[limit+3]=v-1;
                inds[limit+4]=v-2;
                inds[limit+5]=v-3;
                
                limit+=6;
            }
            
            v+=4;
        }
        
        // limit is six times the visible tile count. Entries past it keep their old values; limit
        // is passed as the render limit.
        models[index].setRenderLimit(limit);
        models[index].requestIUpdate();
    }
    
    public void visibilityChanged(int modelIndex) {
        visibilityDirtyIndices.add(modelIndex);
    }
    
    public void dataChanged(int modelIndex) {
        dataDirtyIndices.add(modelIndex);
    }
    

    @Override
    public void destroy() {
        super.destroy();
        
        // Null checks let destroy run more than once; the tiles are detached from this layer.
        if(tiles!=null) {
            for(int i=0;i<tiles.length;i++) {
                for(int j=0;j<tiles[i].length;j++) {
                    tiles[i][j].layer = null;
                    tiles[i][j].modelIndex = 0;
                }
            }
            tiles=null;
        }
        
        if(models!=null) {
            for(HPRF m:models) {
                m.dispose(Game.game.roomManager.getEGL());
            }
            models = null;
        }
        
        if(backgrounds!=null) {
            backgrounds=null;
        }
    }

    @Override
    public void beginStep() {
    }

    @Override
    public void step() {
    }

    @Override
    public void endStep() {
    }

    @Override
    public void render() {
        
        // Dirty marks are applied here rather than when they are set, so many edits between frames
        // cost one rebuild per mesh. Visibility is handled before data.
        update();
        
        EGL<?> egl = Game.game.roomManager.getEGL();
        egl.setColor(ColorF.WHITE);
        // Mesh i holds only tiles of backgrounds[i], so its texture is bound just before it is
        // drawn.
        for(int i=0;i<backgrounds.length;i++) {
            egl.enableTexture2D(backgrounds[i].getTexture(),backgrounds[i].getTextureWidth(),backgrounds[i].getTextureHeight());
            models[i].render();
        }
    }
    
    private void update() {
        Iterator<Integer> it = visibilityDirtyIndices.iterator();
        while(it.hasNext()) {
            Integer i = it.next();
            updateVisibility(i);
            // Removing through the iterator drains the set while walking it.
            it.remove();
        }
        
        it = dataDirtyIndices.iterator();
        while(it.hasNext()) {
            Integer i = it.next();
            updateData(i);
            it.remove();
        }
    }

}
