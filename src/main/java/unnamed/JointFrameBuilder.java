package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.Vector3Double;
import geometry.Vector3Float;

import org.jogamp.vecmath.Tuple3f;

public class JointFrameBuilder {
	
	private static final String[] typeNames;
	private static int[] sharedInts;
	
	static {
        String[] result = new String[6];
        int count = 0;
        int[] ints = new int[3];
        String data = "";
        int length = "".length();
        char delimiter = '\u0005';
        setSharedInts(ints);
        int offset = -1;
        if (data.isEmpty()) { Arrays.fill(result, ""); typeNames = result; } else outer: while (true) {
            int globalKey = 127;
            String chunk = data.substring(++offset, offset + delimiter);
            int localKey = -1;
            while (true) {
                char[] charArray = chunk.toCharArray();
                int cursor = 0;
                // every character is decoded; an empty chunk fails on the first access
                do {
                    int mask;
                    switch (cursor % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 18;
                        break;
                    default:
                        mask = 11;
                    }
                    charArray[cursor] = (char) (charArray[cursor] ^ (globalKey ^ mask));
                    cursor++;
                } while (cursor < charArray.length);
                String result1 = new String(charArray).intern();
                switch (localKey) {
                case 0:
                    result[count++] = result1;
                    if ((offset += delimiter) < length) {
                        delimiter = data.charAt(offset);
                        break;
                    }
                    typeNames = result;
                    break outer;
                default:
                    result[count++] = result1;
                    if ((offset += delimiter) < length) {
                        delimiter = data.charAt(offset);
                        continue outer;
                    }
                    data = "";
                    length = "".length();
                    delimiter = '\u0005';
                    offset = -1;
                    break;
                }
                globalKey = 9;
                chunk = data.substring(++offset, offset + delimiter);
                localKey = 0;
            }
        }
	}

	public GameHost node;
	public SceneViewer model;              // the model is the provider of the modeKey
	
	// modes read from the model
	public int valueA = 1;
	public int valueB = 2;  
	public int valueC = -1; 
		
	// ------------------------------------------------------------------------------------------------
	public JointFrameBuilder(GameHost node)
	{
		this.node = node;
		if (this.node.getModel() instanceof SceneViewer ) {
			model = ((SceneViewer)this.node.getModel());
			valueA = model.getJointViewMode();
			valueB = model.getJointPickMode();
			valueC = model.getViewStyle();
		}
	}

	// -----------------------------------------------------------------------
	// true if the host provides a model
	// -----------------------------------------------------------------------
	public boolean hasModel()
	{
		return (model!=null);
	}
	    
	// -----------------------------------------------------------------------
	// build the frame for the model's current mode key
	// -----------------------------------------------------------------------
	public Frame2 buildFrame(Layer n)
	{
		String modeKey = (model != null ? model.getModeKey() : null);
		if (modeKey == null) return null;
		
		// get whether it is ON or OFF
		boolean alignedFrame = ( model != null ? model.isMirrored() : false);
		
		Frame2 frame3 = (model != null ? frameFor(n, modeKey, alignedFrame) : frameFor(n,modeKey,alignedFrame));
		
		return frame3;
	}
	
	// -----------------------------------------------------------------------
	// create a frame from the layer's center and axes
	// -----------------------------------------------------------------------
	private static Frame2 buildFrameByIndex(Layer n, int finalAxisIndex)
	{	
		if (n == null)  return null;
		Vector3Float zeroVector = Geometry2.zeroVector();

		MutablePoint3d orig = n.getCenter();
		Vector3Double  jointX = n.getAxisX();
		Vector3Double  jointY = n.getAxisY();
		Vector3Double  jointZ = n.getAxisZ();
		boolean axisYDegen    = (Math.abs(jointZ.y) == 1d);
		
		Frame2  frame1 = new Frame2();
		frame1.setOrigin(orig);
		
		Vector3Float X, res;
		switch (finalAxisIndex) {
			case 1: {
				if (axisYDegen) {         
			    	res   = zeroVector;
			    	X = new Vector3Float((jointX));
			    	if ( (Math.abs(X.x)) == 1.f && (X.x == 1.f)) X.set(-X.x,-X.y,-X.z);
				} else {
					X = new Vector3Float((jointZ));
					
					int rev = 1;
		    		if ( (Math.abs(X.x)) == 1.f && (X.x == 1.f)) {
		    			X.set(-X.x,-X.y,-X.z);
		    			rev = -1;
		    		}
		    		res   = new Vector3Float((float)(-rev * jointX.x) , 
		    			               	(float)(-rev * jointX.y) ,
		    			             	(float)(-rev * jointX.z) );
				}
				break;
		    }
			default: {
				if (axisYDegen) {
			    	res   = zeroVector;
			    	X     = new Vector3Float((jointY));
			    	if ( (Math.abs(X.x)) == 1.f && (X.x == 1.f)) X.set(-X.x,-X.y,-X.z);
				} else {
					X = new Vector3Float((jointZ));
					
					int rev = 1;
					if ( (Math.abs(X.x)) == 1.f && (X.x == 1.f)) {
						X.set(-X.x,-X.y,-X.z);
						rev = -1;
					}
					res   = new Vector3Float   ((float)(rev * jointY.x), 
							                    (float)(rev * jointY.y), 
							                    (float)(rev * jointY.z) );
					
				}
			}
		}
		
		frame1.setAxesFloat(X,res, false, false);
		return frame1;			
	}	// end of buildFrameByIndex
		    
    // -----------------------------------------------------------------------
    // create a frame from the layer's own frame, tolerating near-vertical axes
    // -----------------------------------------------------------------------
	private static Frame2 buildAlignedFrame(Layer n, int finalAxisIndex)
	{
		if(n == null) return null;
		Vector3Float zeroVector = Geometry2.zeroVector();
		
		Frame2 jointFrame = n.getFrame();
		if (jointFrame == null) return null;
		
		MutablePoint3d orig   = jointFrame.getOrigin();
		Vector3Double  jointX = jointFrame.getAxisX();
		Vector3Double  jointY = jointFrame.getAxisY();
		Vector3Double  jointZ = jointFrame.getAxisZ();
		
		boolean axisYDegen = Math.abs(jointZ.y)  > 0.999;
				
		Frame2  frame1 = new Frame2();
		frame1.setOrigin(orig);
		Vector3Float X, res;

		switch (finalAxisIndex) {
			case 1: {
				if (axisYDegen) {
					res   = zeroVector;
					X = new Vector3Float((jointX));
					if ( (Math.abs(X.x)) > 0.999 && (X.x > 0.999)) X.negate();
				} else {
					X = new Vector3Float((jointZ));
					
					int rev = 1;
					if ( (Math.abs(X.x)) > 0.999 && (X.x > 0.999)) {
						X.negate();
						rev = -1;
					}
					res   = new Vector3Float((float)(-rev * jointX.x) , 
							               	(float)(-rev * jointX.y) ,
							             	(float)(-rev * jointX.z) );
				}
		        break;
		    }
	
			default: {
				if (axisYDegen) {
					res   = zeroVector;
					X     = new Vector3Float((jointY));
					if ( (Math.abs(X.x)) > 0.999 && (X.x > 0.999)) X.negate();
				} else {
					X = new Vector3Float((jointZ));
					
					int rev = 1;
					if ( (Math.abs(X.x)) > 0.999 && (X.x > 0.999)) {
						X.negate();
						rev = -1;
					}
					res   = new Vector3Float   ((float)(rev * jointY.x), 
							                    (float)(rev * jointY.y), 
							                    (float)(rev * jointY.z) );
					
				}
			}
		}
		
		frame1.setAxesFloat(X,res, true, true);
		return frame1;		
	}	// end of buildAlignedFrame
		    					    
	// --------------------------------------------------------------------------------------------------------------------------------
	// build the frame for the given mode key; unknown keys give null
	// --------------------------------------------------------------------------------------------------------------------------------
	public static Frame2 frameFor(Layer n, String modeKey, boolean alignedFrame) 
	{
		int[] ints = JointFrameBuilder.getSharedInts();
		if (n == null)  return null;
		
		Frame2 builtFrame = null;
		boolean usesLayerFrame;
		switch (modeKey.hashCode()) {
		case 2030823:
			if (!modeKey.equals(typeNames[5])) return builtFrame;
			usesLayerFrame = true;
			break;
		case 67167753:
			if (!modeKey.equals(typeNames[4])) return builtFrame;
			usesLayerFrame = true;
			break;
		case 1771589183:
			if (!modeKey.equals(typeNames[2])) return builtFrame;
			usesLayerFrame = false;
			break;
		case 1771589184:
			if (!modeKey.equals(typeNames[3])) return builtFrame;
			usesLayerFrame = false;
			break;
		default:
			return builtFrame;
		}

		if (!usesLayerFrame) {
			int index = (modeKey.equals(typeNames[1]) ? 1 : 2);
			
			if (alignedFrame)  builtFrame = buildAlignedFrame(n,   index);          
			if (builtFrame == null) { // fall back to the simple frame
				builtFrame = buildFrameByIndex(n,  index);
			}
			return builtFrame;
		}

		int index = (modeKey.equals(typeNames[0]) ? 1 : 2);
		Frame2	frame0 = n.getFrameAt(index);
		if (frame0 == null) return null;
		
		Frame2 frame2 = new Frame2();
		if (index == 1) {
			frame2.copyFrom(frame0);
		}
		if (index != 1 || ints == null) {
			frame2.setOriginFloat((Tuple3f )frame0.getOriginFloat());
			Vector3Float refAxisX  = frame0.getAxisXFloat();
			Vector3Float tmp = new Vector3Float (refAxisX);
			tmp.negate();
			Vector3Float AxisX = tmp;
			Vector3Float AxisY = n.getFrameAt(index).getAxisYFloat();
			frame2.setAxesFloat(AxisX, AxisY,false,false);
		}

		// Z axis not close to vertical
	    if (Math.abs(frame2.getAxisZFloat().y) < 0.99) {
	    	Vector3Double  xAxis = new Vector3Double(frame2.getAxisXFloat());
	    	Vector3Double  yAxis = new Vector3Double(frame2.getAxisYFloat());
	    	int re = 0;
	    	int labelCase = 0;
	    	boolean xNearVertical = Math.abs(xAxis.y) > 0.99;
	    	if (xNearVertical) {
				labelCase = 1;
				re = (xAxis.y > 0 ? 1 : -1);
			}
	    	if ((!xNearVertical || ints == null) && Math.abs(yAxis.y) > 0.99 && yAxis.y < 0) {
	    		labelCase = 2;
	    	}
			switch (labelCase) {
			case 1: {
				Vector3Double newX;
				Vector3Double newY;
				if (re == 1 && ints != null) {
					newX = new Vector3Double(-yAxis.x,-yAxis.y,-yAxis.z);
					newY = new Vector3Double(xAxis);
				} else {
					newX = new Vector3Double(yAxis);
					newY = new Vector3Double(-xAxis.x,-xAxis.y,-xAxis.z);
				}
				frame2.setAxes(newX,newY,false, false); 
				if (ints == null) {
					xAxis.negate();
					yAxis.negate();
					frame2.setAxes(xAxis,yAxis,false, false); 
					break;
				}
				return frame2;
			}
			case 2: {
				xAxis.negate();
				yAxis.negate();
				frame2.setAxes(xAxis,yAxis,false, false); 
				break;
			}
			default:
				break;
			}// end of inner switch
			if (ints != null)
			    return frame2;
		}
		// keep the frame on the +Z side
		{
			Vector3Double  xAxis = new Vector3Double(frame2.getAxisXFloat());
			Vector3Double  yAxis = new Vector3Double(frame2.getAxisYFloat());
			if (yAxis.z < 0) {
				xAxis.negate();
				yAxis.negate();
				frame2.setAxes(xAxis,yAxis,false, false); 
			}
		}
		
		return frame2;
	}	// end of frameFor
	
	public static void setSharedInts(int[] sharedInts) {
		JointFrameBuilder.sharedInts = sharedInts;
	}

	public static int[] getSharedInts() {
		return JointFrameBuilder.sharedInts;
	}

}
