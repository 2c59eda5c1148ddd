/*
 * Draws one map marker for a point object. setGeometry stores the point, then the six-argument
 * display converts it to screen pixels and paints a shape. The shape is chosen by the object's
 * friend/foe code and layer name, and an optional heading line is added. setGeometry must be
 * called before that display. The other display overloads and release do nothing.
 */
package org.mitre.pam.putter.mapdim;

import com.ofx.geometry.SxDoublePoint;
import com.ofx.geometry.SxGeometryInterface;
import com.ofx.geometry.SxPoint;
import com.ofx.mapViewer.SxMapLayerInterface;
import com.ofx.mapViewer.SxProjection;
import com.ofx.mapViewer.SxRendererInterface;
import com.ofx.repository.SxSpatialObject;
import com.ofx.repository.SxSymbology;

import java.awt.Color;
import java.awt.Graphics;

public class PAMSpatialObjectRenderer implements SxRendererInterface
{
	/**
	 * The stored geometry must be an SxPoint, because display casts it to one.
	 */
	public void setGeometry(SxGeometryInterface g)
	{
		geometry = g;
	}
		
	public void display(Graphics g, int x, int y, double heading,
		SxSymbology symDef)
	{
	}
	  
	public void display(Graphics g, double scale, SxDoublePoint translation,
		SxSymbology symDef, SxSpatialObject layerKey, SxMapLayerInterface pLayer)
	{
		//convert the geo location to a graphics location
		SxDoublePoint pt = ((SxPoint)geometry).getLocation();
		// Screen x grows with map x, while screen y is flipped because map y grows upward; e.g.
		// point (110, 40), translation (100, 50), scale 0.5 gives x 20, y 20.
		int x = (int)((pt.x - translation.x) / scale);
		int y = (int)((translation.y - pt.y) / scale);

		// w is the symbol size in pixels; h is 7 by integer division and offsets each shape from
		// the centre.
		int w = 15;
		int h = w/2;
		// Saved so the caller's drawing colour is put back at the end.
		Color currColor = g.getColor();
		
		//draw the symbol based on the layer name and the friend/foe flag
		PAMSpatialObject key = (PAMSpatialObject)layerKey;
		
		if (key.friendFoe == 1) //friend
		{
			// Diamond outline, with its first point repeated to close it; the second arrays are
			// its upper triangle, the third its lower triangle.
			int [] xpoints = {x - h, x, x + h, x, x - h};
			int [] ypoints = {y, y - h, y, y + h, y};
			int [] xpoints2 = {x - h, x, x + h, x - h};
			int [] ypoints2 = {y, y - h, y, y};
			int [] xpoints3 = {x - h, x + h, x, x - h};
			int [] ypoints3 = {y, y, y + h, y};	
			
			// Air and space layers fill the upper triangle with colour, subsurface fills the lower
			// one, and every other layer fills white.
			if (key.layer == "pam_Air" || key.layer == "pam_Space")
			{
				g.setColor(Color.white);
				g.fillPolygon(xpoints3, ypoints3, 4);
				g.setColor(FRIEND_COLOR);
				g.fillPolygon(xpoints2, ypoints2, 4);
				g.setColor(FRIEND_COLOR);
				g.drawPolygon(xpoints, ypoints, 5);
			}
			else if (key.layer == "pam_Subsurface")
			{
				g.setColor(Color.white);
				g.fillPolygon(xpoints2, ypoints2, 4);
				g.setColor(FRIEND_COLOR);
				g.fillPolygon(xpoints3, ypoints3, 4);
				g.setColor(FRIEND_COLOR);
				g.drawPolygon(xpoints, ypoints, 5);
			}
			else
			{
				g.setColor(Color.white);
				g.fillPolygon(xpoints, ypoints, 5);
				g.setColor(FRIEND_COLOR);
				g.drawPolygon(xpoints, ypoints, 5);				
			}
		}
		else if (key.friendFoe == 2) //foe
		{
			if (key.layer == "pam_Air" || key.layer == "pam_Space")
			{
				g.setColor(Color.white);
				g.fillOval(x - h, y - h, w, w);
				g.setColor(FOE_COLOR);
				// fillArc from 0 to 180 degrees paints only the top half of the circle.
				g.fillArc(x - h, y - h, w, w, 0, 180);
				g.setColor(FOE_COLOR);
				g.drawOval(x - h, y - h, w, w);
			}
			else if (key.layer == "pam_Subsurface")
			{
				g.setColor(FOE_COLOR);
				g.fillOval(x - h, y - h, w, w);
				g.setColor(Color.white);
				g.fillArc(x - h, y - h, w, w, 0, 180);
				g.setColor(FOE_COLOR);
				g.drawOval(x - h, y - h, w, w);
			}
			else
			{
				g.setColor(Color.white);
				g.fillOval(x - h, y - h, w, w);
				g.setColor(FOE_COLOR);
				g.drawOval(x - h, y - h, w, w);
			}
		}
		else //unknown
		{
			if (key.layer == "pam_Air" || key.layer == "pam_Space")
			{
				g.setColor(UNKNOWN_COLOR);
				// Each fill is h tall, so one colours the top half and the other, starting at y,
				// the lower half.
				g.fillRect(x - h, y - h, w, h);
				g.setColor(Color.white);
				g.fillRect(x - h, y, w, h);
				g.setColor(UNKNOWN_COLOR);
				g.drawRect(x - h, y - h, w, w);
			}
			else if (key.layer == "pam_Subsurface")
			{
				g.setColor(UNKNOWN_COLOR);
				g.fillRect(x - h, y, w, h);
				g.setColor(Color.white);
				g.fillRect(x - h, y - h, w, h);
				g.setColor(UNKNOWN_COLOR);
				g.drawRect(x - h, y - h, w, w);
			}
			else
			{
				g.setColor(Color.white);
				g.fillRect(x - h, y - h, w, w);
				g.setColor(UNKNOWN_COLOR);
				g.drawRect(x - h, y - h, w, w);
			}
		}
				
		//if we have a course vector, display it
		if (key.hasCourse)
		{
			g.setColor(Color.black);
			
			// Course is in radians, clockwise from screen up: 0 draws w pixels straight up, pi/2
			// draws w pixels to the right.
			g.drawLine(x, y, (int)(x + w * Math.sin(key.course)),
				(int)(y - w * Math.cos(key.course)));
		}		
		g.setColor(currColor);
	}
	
	public void display(Graphics g, double scale, SxDoublePoint translation,
		SxSymbology symDef, SxSpatialObject aKey, SxMapLayerInterface aLayer,
		SxProjection dbProjection, SxProjection mapProjection)
	{
	}
	
	public void release()
	{
	}
	
	/**
	 * Null until setGeometry runs, so display would throw on getLocation.
	 */
	private SxGeometryInterface geometry = null;
	
	/**
	 * darker() gives deeper shades so symbols stand out against white fills.
	 */
	private final static Color FRIEND_COLOR = Color.green.darker();
	private final static Color FOE_COLOR = Color.red.darker();
	private final static Color UNKNOWN_COLOR = Color.yellow.darker();
}
