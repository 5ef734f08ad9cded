package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.Tuple3Distance;
import geometry.Vector3;
import geometry.Vector3Double;

import org.jogamp.vecmath.Tuple3d;

public class SpanPair {
	private final static int precision = 3;

	public MutablePoint3d startPoint;
	
	public Vector3Double startProjection,endProjection;
	public Vector3Double planeNormal;
	public MutablePoint3d upperPoint,lowerPoint;
	public String startLabel;
	public String normalLabel;
	public Frame2 startPlane;


	public MutablePoint3d secondStart;
	
	public Vector3Double secondStartProjection, secondEndProjection, secondPlaneNormal;
	public MutablePoint3d upperSecondPoint,lowerSecondPoint;
	public String secondStartLabel;
	public String secondNormalLabel;
	public Frame2 secondPlane;

	public boolean startValid;

	public Vector3Double spanVector, upperSpan, lowerSpan;
	public double spanDotStart, spanDotEnd, spanDotNormal, spanLength;
	public double upperDotStart, upperDotEnd, upperSpanLength, upperDotNormal;
    public double lowerDotStart, lowerDotEnd, lowerSpanLength, lowerDotNormal;;
	
	public boolean complete;

	public SpanPair(Frame2 startFrame, Frame2 secondFrame, double thickness, Document3 doc) {

		this.startPoint = null;
		this.startProjection = null;
		this.endProjection = null;
		this.planeNormal = null;
		this.upperPoint = null;
		this.lowerPoint = null;
		this.startPlane = null;


	    this.secondStart = null;
		
		this.secondStartProjection = null;
		this.secondEndProjection = null;
		this.secondPlaneNormal = null;
		this.upperSecondPoint = null;
		this.lowerSecondPoint = null;
		this.secondPlane = null;
		
		this.startValid = false;
		this.spanVector = null;
		this.upperSpan = null;
		this.lowerSpan=null;
		this.complete = false;

		if (startFrame == null || doc == null) {
			return;
		}

		startPoint = doc.transformPoint(startFrame.getOrigin(),true);
		NamedEntity selected = SelectionManager.getInstance().getSelectionModel();
		
		startProjection = NamedPlane.transformVector(startFrame.getFirstAxis().getDirection(), doc, selected);
		endProjection = NamedPlane.transformVector(startFrame.getSecondAxis().getDirection(), doc, selected);
		
		startPlane = new Frame2();
		startPlane.setOrigin((Tuple3d) startPoint);
		startPlane.setAxes(startProjection,endProjection, false,false);
		planeNormal = startPlane.getNormal();
				
		upperPoint = VectorMath.offsetPoint(startPoint, startProjection, 0.5*thickness);
		lowerPoint = VectorMath.offsetPoint(startPoint, startProjection, -0.5*thickness);
		
		String end=CollectionUtil.format(startProjection,precision);
		startLabel = labelTable[1]+end;
				
		String normStr = CollectionUtil.format(planeNormal,precision);
		normalLabel = labelTable[3]+normStr;
		
		startValid = true;
		
		if (secondFrame == null) {
			return;
		}
		
		secondStart = doc.transformPoint(secondFrame.getOrigin(),true);
		secondStartProjection = NamedPlane.transformVector(secondFrame.getFirstAxis().getDirection(), doc, selected);
		secondEndProjection = NamedPlane.transformVector(secondFrame.getSecondAxis().getDirection(), doc, selected);

		secondPlane = new Frame2();
		secondPlane.setOrigin((Tuple3d) secondStart);
		secondPlane.setAxes(secondStartProjection,secondEndProjection, false,false);
		secondPlaneNormal = secondPlane.getNormal();
				
		upperSecondPoint= VectorMath.offsetPoint(secondStart, secondStartProjection, 0.5*thickness);
		lowerSecondPoint = VectorMath.offsetPoint(secondStart, secondStartProjection, -0.5*thickness);

		spanVector = VectorMath.difference((Tuple3Distance) startPoint, (Tuple3Distance) secondStart);
		upperSpan= VectorMath.difference((Tuple3Distance) upperPoint, (Tuple3Distance) upperSecondPoint);
		lowerSpan=VectorMath.difference((Tuple3Distance) lowerPoint, (Tuple3Distance) lowerSecondPoint);

		spanDotStart = VectorMath.dot(spanVector, startProjection);
		spanDotEnd = VectorMath.dot(spanVector, endProjection);
		spanDotNormal = VectorMath.dot(spanVector, planeNormal);

		upperDotStart = VectorMath.dot(upperSpan, startProjection);
		upperDotEnd = VectorMath.dot(upperSpan, endProjection);
		upperSpanLength = Math.sqrt(upperDotStart*upperDotStart+upperDotEnd*upperDotEnd);
		upperDotNormal = VectorMath.dot(upperSpan, planeNormal);
		
		lowerDotStart = VectorMath.dot(lowerSpan, startProjection);
		lowerDotEnd = VectorMath.dot(lowerSpan, endProjection);
		lowerSpanLength = Math.sqrt(lowerDotStart*lowerDotStart+lowerDotEnd*lowerDotEnd);
		lowerDotNormal = VectorMath.dot(lowerSpan, planeNormal);
		
		spanLength = Math.sqrt(spanDotStart*spanDotStart + spanDotEnd*spanDotEnd);
		
		end = CollectionUtil.format(secondStartProjection, precision);
		secondStartLabel = labelTable[0]+end;
		
		normStr = CollectionUtil.format(secondPlaneNormal, precision);
		secondNormalLabel = labelTable[2]+normStr;
		
		complete = true;
		
	}
	private final static String [] labelTable;

	// Decodes the label strings from their packed, masked form
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char pieceLength = '\u0005';
		int pos = -1;
		int key = 124;
		boolean lastPart = false;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 52;
						break;
					case 2:
						mask = 7;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 92;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += pieceLength) < packedLength) {
				pieceLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			pieceLength = '\u0005';
			pos = -1;
			key = 72;
			lastPart = true;
		}
		labelTable = decoded;
	}
	
}
