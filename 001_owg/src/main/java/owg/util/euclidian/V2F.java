/*
 * Holds a mutable two-component float vector in the public array p, and almost every arithmetic
 * method changes that array in place and returns this so calls can be chained. The to*, clone and
 * as* methods build new arrays or vectors instead and leave this one unchanged. Lengths and
 * distances are computed with Math.pow and Math.sqrt in double and then rounded back to float.
 * ZERO, X, Y, NEG_X and NEG_Y are shared instances, which testStandardVectors checks, and the
 * String constructor reads back what toString writes.
 */
package owg.util.euclidian;

import owg.util.Calc;

/** A two component vector with single precision.
*/
public class V2F
implements VXF
{
    /** Returns true if the assumptions were correct, throws RuntimeException if any of the standard vectors have failed.
     */
    public static boolean testStandardVectors (){
        // isZero uses ==, so -0f components would still pass this check.
        if (!ZERO   .isZero()         ) throw new RuntimeException("Fail");
        
        // One scratch vector serves every comparison, since set overwrites both components and
        // returns the same instance.
        V2F tmp = new V2F();
        if (!X      .equals(tmp.set( 1f,   0f))) throw new RuntimeException("Fail");
        if (!Y      .equals(tmp.set( 0f,  1f))) throw new RuntimeException("Fail");
        if (!NEG_X  .equals(tmp.set(-1f,   0f))) throw new RuntimeException("Fail");
        if (!NEG_Y  .equals(tmp.set( 0f, -1f))) throw new RuntimeException("Fail");
        
        return true;
    }
    
    
    /**
     * Each constant is one instance shared by all callers; because p is public and methods mutate
     * in place, call clone() before changing one.
     */
    public final static V2F ZERO            = new V2F( 0f, 0f);
    public final static V2F X               = new V2F( 1f, 0f);
    public final static V2F Y               = new V2F( 0f, 1f);
    public final static V2F NEG_X           = new V2F(-1f, 0f);
    public final static V2F NEG_Y           = new V2F( 0f,-1f);
        
    /**
     * Matches the labels toString writes; the parser drops any label that ends in ':'.
     */
    public final static char[] COMPONENT_NAMES = new char[]{'x', 'y'};
    
    /**
     * Exactly two components, x at index 0 and y at index 1; array() returns this same array, so
     * writes through it change the vector.
     */
    public float[] p = new float[2];
    
    
    
    public V2F()                                                                { this( 0f, 0f);                                }
    public V2F(float x, float y)                                                { p[0] = x;  p[1] = y;                          }
    public V2F (float [] vector, int offset)                                    { this (vector[offset],vector[offset+1]);       }
    /**
     * Each double is rounded to the nearest float, so precision beyond float is lost; the array
     * needs elements at offset and offset+1.
     */
    public V2F (double [] vector, int offset)                                   { this ((float)vector[offset],(float)vector[offset+1]);}
    /**
     * Bytes widen as signed values, so (byte)200 yields -56f.
     */
    public V2F (byte [] vector, int offset)                                     { this ((float)vector[offset],(float)vector[offset+1]);}
    
    
    //Setter.
    public V2F set(float x, float y)                                                           { p[0] = x;                   p[1] = y;           return this;           }
    /**
     * Copies the values, so later changes to source do not affect this vector.
     */
    public V2F set(V2F source)                                                            { p[0] = source.p[0];       p[1] =source.p[1];     return this;           }
    public V2F set(float[]src)                                                            { p[0] = src[0];              p[1] = src[1];        return this;           }
    /**
     * Rounds each double to float; only the first two elements are read.
     */
    public V2F set(double[]src)                                                           { p[0] = (float)src[0]; p[1] = (float)src[1]; return this;           }
    
    
    /**
     * Euclidean length, e.g. (3,4) gives 5; the sum is formed in double and then cast to float.
     */
    public float       len       ()                                            { return (float)Math.sqrt   (Math.pow(p[0],2)+Math.pow(p[1],2));                     }
    public float       distance  (V2F other)                                   { return (float)Math.sqrt  (Math.pow(p[0]-other.p[0],2) + Math.pow(p[1]-other.p[1],2));       }
    /**
     * The distance squared without a square root, cheaper for comparisons; (0,0) to (3,4) gives
     * 25.
     */
    public float       sqDistance(V2F other)                                   { return (float)(Math.pow(p[0]-other.p[0],2) + Math.pow(p[1]-other.p[1],2));         }
    /**
     * The dot product over both lengths gives the cosine, which Calc.acos turns into the angle; a
     * zero-length vector makes that argument NaN or infinite.
     */
    public float       angle     (V2F other)                                   { return (float)Calc.acos(dot(other)/(len()*other.len())); }
    public V2F        normalize ()                                            { 
        // d is the length; (3,4) gives d=5 and becomes (0.6,0.8).
        float d = (float)Math.sqrt((Math.pow(p[0],2)+Math.pow(p[1],2))); 
        // A zero vector cannot keep a direction, so it becomes (1,0) and the result still has unit
        // length.
        if (d==0)    {
            p[0]=1;
            p[1]=0;
        } else{
            p[0]/=d;
            p[1]/=d;
        }
        return this;
    }
    
    
    
    /**
     * Scales both components in place; a negative m reverses the direction.
     */
    public V2F       multiply  (float m)                                       { p[0]*=m;  p[1]*=m;    return this;          }
    /**
     * Scales each axis separately, e.g. (2,3).multiply(10,-1) gives (20,-3).
     */
    public V2F       multiply  (float mx, float my)                           { p[0]*=mx; p[1]*=my;   return this;    }
    public V2F        add       (float x, float y)                                    { p[0]+=x; p[1]+=y;                     return this;        }
    /**
     * A null argument is allowed and leaves this vector unchanged.
     */
    public V2F       addAllowNull  (V2F v)                                         { if (v!=null) { p[0]+=v.p[0];p[1]+=v.p[1];}   return this;        }
    public V2F        add       (V2F v)                                         { p[0]+=v.p[0];p[1]+=v.p[1];                    return this;        }
    public V2F        sub       (V2F v)                                         { p[0]-=v.p[0];p[1]-=v.p[1];                    return this;        }    
    /**
     * Adds v scaled by multiplicator while v itself stays unchanged, e.g. (1,1).add((2,0),0.5f)
     * gives (2,1).
     */
    public V2F       add       (V2F v, float multiplicator )                     { p[0]+=multiplicator*v.p[0];p[1]+=multiplicator*v.p[1];return this;    }
    /**
     * Maps (x,y) to (y,-x), the same quarter turn as rotate with PI/2, so (1,0) becomes (0,-1).
     */
    public V2F       perpendicular()                                         { float tmp=p[0];p[0]=p[1];p[1]=-tmp;          return this;        }
    /**
     * With h=cos and v=-sin, the new x is cos*x+sin*y and the new y is -sin*x+cos*y; rotate by
     * PI/2 takes (1,0) to about (0,-1), within float rounding.
     */
    public V2F       rotate    (float angle)                                   { float h=(float)Math.cos(angle);float v=-(float)Math.sin(angle);    
                                                                                // tmp holds the old x, because p[0] changes before
                                                                                // p[1] is computed.
                                                                                float tmp=p[0];p[0]=h*p[0]-v*p[1];p[1]=v*tmp+h*p[1]; return this;            }
    /**
     * Linear blend: weight 0 keeps this vector and 1 copies other; from (0,0) toward (10,20),
     * weight 0.25 gives (2.5,5), and weights outside 0..1 extrapolate.
     */
    public V2F        makeAverage (V2F other, float weight)                      { p[0]=p[0]*(1f-weight)+other.p[0]*weight;p[1]=p[1]*(1f-weight)+other.p[1]*weight;      return this;        }
    public V2F        makeAverage (float x, float y, float weight)                   { p[0]=p[0]*(1f-weight)+x*weight;p[1]=p[1]*(1f-weight)+y*weight;            return this;        }
    /**
     * Dot product in float arithmetic; it is zero for perpendicular vectors.
     */
    public float       dot       (V2F v)                                      { return p[0]*v.p[0]+p[1]*v.p[1];                                   }
    public float       dot       (float x, float y)                                   { return p[0]*x+p[1]*y;                                         }
    
    public float       x         ()                                             { return p[0];             }
    public float       y         ()                                             { return p[1];             }
    /**
     * Treats the vector as lying in the z=0 plane, consistent with asV3D and asV3F.
     */
    public float       z         ()                                             { return 0f;               }
    public V2F       x         (float x)                                           { p[0]=x;  return this;           }
    public V2F       y         (float y)                                           { p[1]=y;  return this;           }
    
    /**
     * Returns the backing array itself, not a copy.
     */
    public float []     array     ()                                              { return p;                                                         }
    public float []    toFloat   ()                                              { float []result = new float [2];result[0] =p[0]; result[1] =p[1];return(result);     }
    public void         toFloat   (float [] vertices,int i)                         {vertices  [i +0]=p[0];  vertices  [i +1]=p[1]; }
    /**
     * Widening float to double is exact, so the values keep their float rounding.
     */
    public double []   toDouble  ()                                              { double []result = new double [2];result[0] =p[0]; result[1] =p[1];return(result);     }
    /**
     * Fills vertices at i and i+1 without allocating; both slots must exist.
     */
    public void         toDouble  (double [] vertices,int i)                        {vertices  [i +0]=p[0];  vertices  [i +1]=p[1]; }
    /**
     * A cast to byte truncates to an int first and keeps only the low eight bits, so 300.7f
     * becomes 44.
     */
    public byte []     toByte    ()                                              { byte []result = new byte [2];result[0] =(byte)p[0]; result[1] =(byte)p[1]; return(result);       }
    public short []    toShort   ()                                              { short []result = new short [2];result[0] =(short)p[0]; result[1] =(short)p[1]; return(result);      }
    /**
     * Truncates toward zero; out-of-range values saturate and NaN becomes 0.
     */
    public int []      toInt     ()                                              { int []result = new int [2];result[0] =(int)p[0]; result[1] =(int)p[1]; return(result);     }
    public long []     toLong    ()                                              { long []result = new long [2];result[0] =(long)p[0]; result[1] =(long)p[1]; return(result);  }
    /**
     * Returns an independent copy with its own array.
     */
    public V2F          clone     ()                                              { return new V2F(p[0],p[1]);                                         }
    public V3D          asV3D     ()                                              { return new V3D((double)p[0],(double)p[1], 0.);                                          }
    public V3F          asV3F     ()                                              { return new V3F(p[0],p[1], 0);                                          }
    public V2D          asV2D     ()                                              { return new V2D((double)p[0],(double)p[1]);                                         }
    public V2F          asV2F     ()                                              { return new V2F(p[0],p[1]);                                         }      
    
    /**
     * Writes text such as "x:1.0, y:2.0 " with a trailing space, which the String constructor
     * accepts.
     */
    public String       toString  ()                                              { return("x:" + Float.toString(p[0]) + ", y:" + Float.toString(p[1]) + " ");  }    
    
    
    
    //Parser.
    public static V2F parseV2F(String str) throws IllegalArgumentException {return new V2F(str);}
    public V2F (String str) throws IllegalArgumentException {
        // Splits on commas, and anything after the second piece is ignored.
        String[] in = str.split(",");
        // Input with fewer than two pieces, such as "5", fails here before any parsing.
        if (in.length<2) throw new IllegalArgumentException("Vector must have "+2+" components. Found: "+in.length+" in "+str);
        try{
            for (int i = 0; i < 2; i++) {
                // The text after the last ':' is the number, so "y:2.0" and "2.0" parse alike;
                // Float.parseFloat ignores the surrounding spaces that toString leaves.
                int pos = in[i].lastIndexOf(':');
                if (pos==-1){
                    p[i]=Float.parseFloat(in[i]);
                } else p[i]=Float.parseFloat(in[i].substring(pos+1));//cut off the name
            }
        } catch (NumberFormatException e){
            // Keeps both the whole input and the original NumberFormatException as the cause.
            throw new IllegalArgumentException("Error in parsing "+str,e);
        }
    }
    
    
    
    /** Changes the length of this vector by speed, keeping its direction. If the length
        would become zero or negative, this vector is set to zero. A zero vector is left unchanged.
    
        returns this;
    */
    public V2F accelerate( float speed )                                                             {                                           
        float sp = this.len();                                                             
        // A zero vector has no direction, so it stays zero whatever the speed.
        if (sp!=0.)  {                                                                       
            // A negative speed as large as the length or larger would shrink the vector past zero,
            // so it is cleared instead of reversed; (3,4) with speed -5 gives (0,0).
            if(sp<=-speed)  {  p[0]=0f; p[1]=0f;                                                                
                return this;                                                                      
            }               
            // Factor 1+speed/sp adds speed to the length: (3,4) with speed 5 becomes (6,8), and
            // with speed -2 it becomes (1.8,2.4).
            speed = 1f + (speed/sp);                                                             
            p[0]*= speed; 
            p[1]*= speed; 
        }                                                                                   
        return this;                                                                        
    }
    
    /** Moves this vector towards end by at most speed, snapping to end when it is within reach.
        Has no effect if speed is not positive. <p>
        returns this;
    */
    public V2F accelerateTowards( V2F end, float speed )                                                     {                                                                       
        // A zero or negative speed leaves the vector unchanged.
        if (speed>0) {  
            float sp = this.distance(end);  
            // Within reach the vector snaps to end instead of overshooting; this also handles a
            // distance of 0 before the division below.
            if (sp<=speed)  {                                                                   
                p[0]=end.p[0]; 
                p[1]=end.p[1]; 
                return this;                                                                      
            }                                                                               
            // speed becomes the fraction of the distance to cover: from (0,0) toward (6,8),
            // distance 10 and speed 2 give 0.2 and the result (1.2,1.6).
            speed/=sp;   
            p[0] = p[0]*(1-speed)+end.p[0]*speed;               
            p[1] = p[1]*(1-speed)+end.p[1]*speed;               
            return this;                                                                    
        }                                                                                   
        return this;                                                                        
    }
    
    /**
     * Squared length, e.g. (3,4) gives 25, formed in double and rounded to float.
     */
    public float sqLen()    {return((float)(Math.pow(p[0],2)+Math.pow(p[1],2)));}
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof V2F){
            // Exact == comparison: 0f equals -0f, and NaN is never equal; only V2F instances can
            // match, not a V2D with the same values.
            if ((((V2F)other).p[0]==(p[0]))&&(((V2F)other).p[1]==(p[1])))
                return true;
            return false;
        } else{return false;}
    }
    
    @Override
    public int hashCode (){
        // Combines the components as 65536*x+256*y in float and truncates to int; (1,2) gives
        // 66048, and -0f and 0f hash alike.
        return((int)(256f*p[1]+65536f*p[0]));
    }
    
    public boolean isMultipleOf (V2F other){
        // Exactly one zero vector means there is no shared direction.
        if (this.isZero()^other.isZero()) return false;
        if (this.isZero()&&other.isZero()) return true;
        // A vector on the y axis is a multiple only of another whose x is also 0.
        if (p[0]==0){   
            if (other.p[0]==0) return true;
            return false;
        }
        // m is the ratio on x, and other is a multiple when its y equals this y times m; (2,3) and
        // (-4,-6) give m=-2 and a difference of 0. The tolerance is about ten of the smallest
        // float steps, so a nearly exact match is needed.
        float m = other.p[0]/p[0];
        if (Math.abs(other.p[1]-p[1]*m)<1.4e-44f) return true;
        return false;
    }

    public boolean isZero (){
        // Exact check: -0f counts as zero, but tiny nonzero values do not.
        if (p[0]==0 && p[1]==0) return true;
        return false;
    }
    
    /** returns the manhattan length this is the sum of the aboslute values of every component
    */
    public float manLen ()  {return(Math.abs(p[0])+Math.abs(p[1]));}
    
    /**
     * Negates both components in place, e.g. (1,-2) becomes (-1,2).
     */
    public V2F reverse ()  {p[0]=-p[0];p[1]=-p[1]; return(this);} 
    
    /** Returns a vector whose components are each uniformly random in (-1, 1].
    */       
    public static V2F manhattanRandom ()                          { return(new V2F(1f-2f*(float)Math.random(), 1f-2f*(float)Math.random()));}
    
    /** Returns a random unit vector using the fast trigonometric approximations of Calc.
    */       
    public static V2F fastRandom ()                               { float a = 2f*(float)Math.PI*Calc.random(); return(new V2F(Calc.fastCos(a),-Calc.fastSin(a)));}
    
    /** Returns a randomly normalized and rotation invariant vector using the unit
        circle. It does a math.random() and two trigonometric operations.
    */       
    public static V2F unitRandom ()                               { float a = 2f*(float)Math.PI*(float)Math.random(); return(new V2F((float)Math.cos(a),(float)Math.sin(a)));}
}
