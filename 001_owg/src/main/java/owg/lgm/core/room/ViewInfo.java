/*
 * Holds a view's region, port, border and speed settings, and lazily resolves its stored object
 * name to an Entity class.
 */
package owg.lgm.core.room;

import owg.lgm.common.LGMUtil;
import owg.lgm.core.Entity;
import owg.lgm.core.Game;
import owg.util.ClassFinder;

public class ViewInfo {
    public boolean visible;
    
    public int xview;
    public int yview;
    public int wview;
    public int hview;
    
    public int xport;
    public int yport;
    public int wport;
    public int hport;
    
    public int hborder;
    public int vborder;
    
    public int hspeed;
    public int vspeed;
    
    protected String object;
    private transient Class<? extends Entity> objectClass;
    
    /**
     * Resolves only while nothing is cached and the name is non-null, and caches the result in a
     * transient field that serialization skips. A null name gives null. A missing class throws,
     * and a class not extending Entity fails in asSubclass.
     */
    public Class<? extends Entity> getObjectClass(Game game) {
        if(objectClass==null && object!=null) {
            String className = LGMUtil.convertToClassName(game.nameTranslationMap, object);
            Class<?> t = ClassFinder.findClass(game.srcDir, game.resDir, game.gamePackageFQN, true, className);
            
            if(t==null) {
                throw new RuntimeException("No such class: " + className + " in package " + game.gamePackageFQN);
            } else {
                objectClass = t.asSubclass(Entity.class);
            }
        }
        
        return objectClass;
    }
}
