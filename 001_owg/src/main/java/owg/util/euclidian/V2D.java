/*
 * Holds a mutable two-component double vector in the public array p, and almost every arithmetic
 * method changes that array in place and returns this, so calls chain as in
 * v.sub(a).normalize().multiply(3). The to*, clone and as* methods instead build new arrays or
 * vectors and leave this one unchanged. ZERO, X, Y, NEG_X and NEG_Y are ordinary shared instances,
 * so in-place methods belong only on clones of them, and testStandardVectors checks that they
 * still hold their values. The String constructor reads back the text toString writes, and equals
 * and hashCode compare components exactly.
 */
package owg.util.euclidian;

import owg.util.Calc;

/** A two component vector with double precision.
*/
public class V2D
implements VXD
{
    /** Returns true if the assumptions were correct, throws RuntimeException if any of the standard vectors have failed.
     */
    public static boolean testStandardVectors (){
        // isZero uses ==, so a ZERO holding -0.0 components would still pass this check.
        if (!ZERO   .isZero()         ) throw new RuntimeException("Fail");
        
        // One scratch vector serves all four checks, since set overwrites both components and
        // returns the same instance for the comparison.
        V2D tmp = new V2D();
        if (!X      .equals(tmp.set( 1,  0))) throw new RuntimeException("Fail");
        if (!Y      .equals(tmp.set( 0,  1))) throw new RuntimeException("Fail");
        if (!NEG_X  .equals(tmp.set(-1,  0))) throw new RuntimeException("Fail");
        if (!NEG_Y  .equals(tmp.set( 0, -1))) throw new RuntimeException("Fail");
        
        return true;
    }
    
    
    /**
     * Each constant is a single instance shared by all callers; because p is public and most
     * methods mutate in place, call clone() before applying add, normalize or similar to one of
     * them.
     */
    public final static V2D ZERO            = new V2D( 0, 0);
    public final static V2D X               = new V2D( 1, 0);
    public final static V2D Y               = new V2D( 0, 1);
    public final static V2D NEG_X           = new V2D(-1, 0);
    public final static V2D NEG_Y           = new V2D( 0,-1);
        
    /**
     * Matches the labels toString writes before each value; the parser accepts any label that ends
     * in ':'.
     */
    public final static char[] COMPONENT_NAMES = new char[]{'x', 'y'};
    
    /**
     * Backing storage for exactly two components, x at index 0 and y at index 1; array() hands out
     * this same array, so writes to it change the vector.
     */
    public double[] p = new double[2];
    
    
    
    public V2D()                                                                { this( 0d, 0d);                                }
    public V2D(double x, double y)                                              { p[0] = x;  p[1] = y;                          }
    /**
     * Reads vector[offset] and vector[offset+1], so an offset less than two from the end of the
     * array throws ArrayIndexOutOfBoundsException; float values widen to double exactly.
     */
    public V2D (float [] vector, int offset)                                    { this (vector[offset],vector[offset+1]);       }
    public V2D (double [] vector, int offset)                                   { this (vector[offset],vector[offset+1]);       }
    /**
     * Bytes widen as signed values, so (byte)200 yields -56.0.
     */
    public V2D (byte [] vector, int offset)                                     { this ((double)vector[offset],(double)vector[offset+1]);       }
    
    
    //Setter.
    /** assigns p[0]=x, p[1]=y etc.
    */
    public V2D set(double x, double y)                                          { p[0] = x;                   p[1] = y;            return this;            }
    /**
     * Copies the values, so later changes to source do not affect this vector; passing this itself
     * leaves it unchanged.
     */
    public V2D set(V2D source)                                                  { p[0] = source.p[0];       p[1] =source.p[1];     return this;          }
    /**
     * Reads only src[0] and src[1]; longer arrays are accepted and shorter ones throw.
     */
    public V2D set(float[]src)                                                  { p[0] = src[0];              p[1] = src[1];       return this;              }
    public V2D set(double[]src)                                                 { p[0] = src[0];      p[1] = src[1];   return this  ;         }
    
    
    /**
     * Euclidean length, e.g. (3,4) gives 5.
     */
    public double       len       ()                                            { return Math.sqrt  (Math.pow(p[0],2)+Math.pow(p[1],2));                     }
    public double       distance  (V2D other)                                   { return Math.sqrt (Math.pow(p[0]-other.p[0],2) + Math.pow(p[1]-other.p[1],2));       }
    /**
     * The distance squared without the square root, cheaper when only comparing distances; (0,0)
     * to (3,4) gives 25.
     */
    public double       sqDistance(V2D other)                                   { return Math.pow(p[0]-other.p[0],2) + Math.pow(p[1]-other.p[1],2);         }
    /**
     * The cosine of the angle is the dot product divided by both lengths, and that value goes to
     * Calc.acos; (1,0) and (0,1) give acos(0). If either vector has zero length, the argument is
     * NaN or infinite.
     */
    public double       angle     (V2D other)                                   { return Calc.acos(dot(other)/(len()*other.len())); }
    public V2D       normalize ()                                            { 
        // d is the current length; (3,4) gives d=5 and becomes (0.6,0.8).
        double d = Math.sqrt((Math.pow(p[0],2)+Math.pow(p[1],2))); 
        // A zero vector has no direction to scale, so it becomes the X direction (1,0) and the
        // result still has length one.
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
     * Scales both components in place; a negative m also reverses the direction.
     */
    public V2D       multiply  (double m)                                       { p[0]*=m;  p[1]*=m;    return this;          }
    /**
     * Scales each axis on its own, e.g. (2,3).multiply(10,-1) gives (20,-3).
     */
    public V2D       multiply  (double mx, double my)                           { p[0]*=mx; p[1]*=my;   return this;    }
    public V2D       add       (double x, double y)                                    { p[0]+=x; p[1]+=y;                     return this;        }
    /**
     * Like add(V2D), but a null argument leaves this vector unchanged instead of throwing.
     */
    public V2D       addAllowNull  (V2D v)                                         { if (v!=null) { p[0]+=v.p[0];p[1]+=v.p[1];}   return this;        }
    public V2D       add       (V2D v)                                         { p[0]+=v.p[0];p[1]+=v.p[1];                    return this;        }
    public V2D       sub       (V2D v)                                         { p[0]-=v.p[0];p[1]-=v.p[1];                    return this;        }    
    /**
     * Adds v scaled by multiplicator without changing v, e.g. (1,1).add((2,0),0.5) gives (2,1).
     */
    public V2D       add       (V2D v, double multiplicator )                     { p[0]+=multiplicator*v.p[0];p[1]+=multiplicator*v.p[1];return this;    }
    /**
     * Maps (x,y) to (y,-x), a quarter turn in the same sense as rotate with a positive angle, so
     * (1,0) becomes (0,-1).
     */
    public V2D       perpendicular()                                         { double tmp=p[0];p[0]=p[1];p[1]=-tmp;          return this;        }
    /**
     * With h=cos(angle) and v=-sin(angle), the new x is cos*x+sin*y and the new y is -sin*x+cos*y;
     * rotate(PI/2) turns (1,0) into (0,-1), which matches perpendicular.
     */
    public V2D       rotate    (double angle)                                   { double h=Math.cos(angle);double v=-Math.sin(angle);    
                                                                                // tmp keeps the old x, because p[0] is overwritten
                                                                                // before p[1] is computed from it.
                                                                                double tmp=p[0];p[0]=h*p[0]-v*p[1];p[1]=v*tmp+h*p[1]; return this;            }
    /**
     * Linear blend: weight 0 keeps this vector, 1 copies other, and 0.25 moves (0,0) towards
     * (10,20) to reach (2.5,5); weights outside 0..1 extrapolate.
     */
    public V2D       makeAverage (V2D other, double weight)                      { p[0]=p[0]*(1d-weight)+other.p[0]*weight;p[1]=p[1]*(1d-weight)+other.p[1]*weight;      return this;        }
    public V2D       makeAverage (double x, double y, double weight)                   { p[0]=p[0]*(1d-weight)+x*weight;p[1]=p[1]*(1d-weight)+y*weight;            return this;        }
    /**
     * Dot product; it is zero for perpendicular vectors such as (1,0) and (0,1).
     */
    public double       dot       (V2D v)                                      { return p[0]*v.p[0]+p[1]*v.p[1];                                   }
    public double       dot       (double x, double y)                                   { return p[0]*x+p[1]*y;                                         }
    
    public double       x         ()                                             { return p[0];             }
    public double       y         ()                                             { return p[1];             }
    /**
     * A two-component vector lies in the z=0 plane, which matches asV3D and asV3F, which also use
     * 0 for z.
     */
    public double       z         ()                                             { return 0d;               }
    public V2D       x         (double x)                                           { p[0]=x;  return this;           }
    public V2D       y         (double y)                                           { p[1]=y;  return this;           }
    
    /**
     * Returns the backing array itself, not a copy, so changes to it change this vector.
     */
    public double[]     array     ()                                              { return p;                                                         }
    /**
     * Builds a new array; narrowing to float rounds each value to the nearest float.
     */
    public float []    toFloat   ()                                              { float []result = new float [2];result[0] =(float)p[0]; result[1] =(float)p[1];return(result);     }
    /**
     * Writes into vertices at i and i+1 without allocating, for filling a shared buffer; the array
     * must have room for both.
     */
    public void         toFloat   (float [] vertices,int i)                         {vertices  [i +0]=(float)p[0];  vertices  [i +1]=(float)p[1]; }
    public double []   toDouble  ()                                              { double []result = new double [2];result[0] =p[0]; result[1] =p[1];return(result);     }
    public void         toDouble  (double [] vertices,int i)                        {vertices  [i +0]=p[0];  vertices  [i +1]=p[1]; }
    /**
     * A double cast to byte is first truncated toward zero to an int, and then only its low eight
     * bits are kept, so 300.7 becomes 44 and -1.5 becomes -1.
     */
    public byte []     toByte    ()                                              { byte []result = new byte [2];result[0] =(byte)p[0]; result[1] =(byte)p[1]; return(result);       }
    public short []    toShort   ()                                              { short []result = new short [2];result[0] =(short)p[0]; result[1] =(short)p[1]; return(result);      }
    /**
     * Truncates toward zero; values beyond the int range saturate at Integer.MIN_VALUE or
     * MAX_VALUE, and NaN becomes 0.
     */
    public int []      toInt     ()                                              { int []result = new int [2];result[0] =(int)p[0]; result[1] =(int)p[1]; return(result);     }
    public long []     toLong    ()                                              { long []result = new long [2];result[0] =(long)p[0]; result[1] =(long)p[1]; return(result);  }
    /**
     * Returns an independent copy with its own array.
     */
    public V2D          clone     ()                                              { return new V2D(p[0],p[1]);                                         }
    public V3D          asV3D     ()                                              { return new V3D(p[0],p[1], 0);                                          }
    public V3F          asV3F     ()                                              { return new V3F((float)p[0],(float)p[1], 0f);                                          }
    public V2D          asV2D     ()                                              { return new V2D(p[0],p[1]);                                         }
    public V2F          asV2F     ()                                              { return new V2F((float)p[0],(float)p[1]);                                         }
    
    /**
     * Produces text such as "x:1.0, y:2.0 " with a trailing space, which the String constructor
     * accepts back.
     */
    public String       toString  ()                                              { return("x:" + Double.toString(p[0]) + ", y:" + Double.toString(p[1]) + " ");  }    
    
    
    //Parser.
    public static V2D parseV2D(String str) throws IllegalArgumentException {return new V2D(str);}
    public V2D (String str) throws IllegalArgumentException {
        // Splits on commas, and pieces after the second are ignored, so "1,2,3" parses as (1,2).
        String[] in = str.split(",");
        // Input with fewer than two pieces, such as "5", is rejected before any parsing.
        if (in.length<2) throw new IllegalArgumentException("Vector must have "+2+" components. Found: "+in.length+" in "+str);
        try{
            for (int i = 0; i < 2; i++) {
                // Everything up to the last ':' is a label and is dropped, so "x:1.0" and "1.0"
                // give the same value; Double.parseDouble ignores the spaces that toString leaves
                // around each value.
                int pos = in[i].lastIndexOf(':');
                if (pos==-1){
                    p[i]=Double.parseDouble(in[i]);
                } else p[i]=Double.parseDouble(in[i].substring(pos+1));//cut off the name
            }
        } catch (NumberFormatException e){
            // Wraps the NumberFormatException together with the whole input, so both the failing
            // text and the cause are kept; only number format errors are caught here.
            throw new IllegalArgumentException("Error in parsing "+str,e);
        }
    }
    
    
    
    
    
    /** Changes the length of this vector by speed, keeping its direction. If the length
        would become zero or negative, this vector is set to zero. A zero vector is left unchanged.
    
        returns this;
    */
    public V2D accelerate( double speed )                                                             {                                           
        double sp = this.len();                                                             
        // A zero vector has no direction to keep, so it stays zero whatever the speed is.
        if (sp!=0)  {                                                                       
            // A negative speed at least as large as the length would shrink the vector past zero,
            // so it is cleared instead of flipped; (3,4) with speed -5 gives (0,0).
            if(sp<=-speed)  {  p[0]=0d; p[1]=0d;                                                                
                return this;                                                                      
            }               
            // Scaling by 1+speed/sp adds speed to the length: (3,4) with speed 5 gets factor 2 and
            // becomes (6,8), and with speed -2 it gets factor 0.6 and becomes (1.8,2.4), of length
            // 3.
            speed = 1 + (speed/sp);                                                             
            p[0]*= speed; 
            p[1]*= speed; 
        }                                                                                   
        return this;                                                                        
    }
    
    /** Moves this vector towards end by at most speed, snapping to end when it is within reach.
        Has no effect if speed is not positive. <p>
        returns this;
    */
    public V2D accelerateTowards( V2D end, double speed )                                                     {                                                                       
        // A zero or negative speed returns without any change.
        if (speed>0) {  
            double sp = this.distance(end);  
            // If end is within reach, snapping to it prevents overshooting; this also covers the
            // case where this already equals end, where sp is 0 and the division below could not
            // be done.
            if (sp<=speed)  {                                                                   
                p[0]=end.p[0]; 
                p[1]=end.p[1]; 
                return this;                                                                      
            }                                                                               
            // speed becomes the fraction of the remaining distance to cover, and the vector is
            // then blended toward end by that fraction: from (0,0) toward (6,8), distance 10,
            // speed 2 gives 0.2 and (1.2,1.6).
            speed/=sp;   
            p[0] = p[0]*(1-speed)+end.p[0]*speed;               
            p[1] = p[1]*(1-speed)+end.p[1]*speed;               
            return this;                                                                    
        }                                                                                   
        return this;                                                                        
    }
    
    /**
     * Squared length without the square root, e.g. (3,4) gives 25.
     */
    public double sqLen()    {return(Math.pow(p[0],2)+Math.pow(p[1],2));}
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof V2D){
            // Components are compared with == and no tolerance, so 0.0 equals -0.0, and a NaN
            // component makes a vector unequal even to itself; only V2D instances can match, so a
            // V2F with the same values is not equal.
            if ((((V2D)other).p[0]==(p[0]))&&(((V2D)other).p[1]==(p[1])))
                return true;
            return false;
        } else{return false;}
    }
    
    @Override
    public int hashCode (){
        // Combines the components as 65536*x+256*y truncated to int, e.g. (1,2) gives 66048; equal
        // vectors hash alike because -0.0 and 0.0 both contribute zero.
        return((int)(256d*p[1]+65536d*p[0]));
    }
    
    public boolean isMultipleOf (V2D other){
        // Exactly one zero vector means there is no shared direction, so the result is false.
        if (this.isZero()^other.isZero()) return false;
        if (this.isZero()&&other.isZero()) return true;
        // With x equal to 0 this vector lies on the y axis, and other is a multiple exactly when
        // its x is 0 as well.
        if (p[0]==0){   
            if (other.p[0]==0) return true;
            return false;
        }
        // m is the ratio on x, and other is a multiple when its y also equals this y times m;
        // (2,3) and (-4,-6) give m=-2 and -6-3*(-2)=0, so negative multiples count. The tolerance
        // is about ten of the smallest double steps, so a nearly exact match is needed.
        double m = other.p[0]/p[0];
        if (Math.abs(other.p[1]-p[1]*m)<5e-323) return true;
        return false;
    }

    public boolean isZero (){
        // Exact comparison: -0.0 counts as zero, but tiny nonzero values do not.
        if (p[0]==0 && p[1]==0) return true;
        return false;
    }
    
    /** returns the manhattan length this is the sum of the aboslute values of every component
    */
    public double manLen ()  {return(Math.abs(p[0])+Math.abs(p[1]));}
    
    /**
     * Negates both components in place, e.g. (1,-2) becomes (-1,2).
     */
    public V2D reverse ()  {p[0]=-p[0];p[1]=-p[1]; return(this);} 
    
    /** Returns a vector whose components are each uniformly random in (-1, 1].
    */       
    public static V2D manhattanRandom ()                          { return(new V2D(1.0-2.0*Math.random(), 1.0-2.0*Math.random()));}
    
    /** Returns a random unit vector using the fast trigonometric approximations of Calc.
    */       
    public static V2D fastRandom ()                               { float a = 2f*(float)Math.PI*Calc.random(); return(new V2D(Calc.fastCos(a),-Calc.fastSin(a)));}
    
    /** Returns a randomly normalized and rotation invariant vector using the unit
        circle. It does a math.random() and two trigonometric operations.
    */       
    public static V2D unitRandom ()                               { double a = 2f*(float)Math.PI*Math.random(); return(new V2D(Math.cos(a),Math.sin(a)));}
}
