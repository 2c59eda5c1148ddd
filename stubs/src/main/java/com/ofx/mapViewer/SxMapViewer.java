package com.ofx.mapViewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import com.ofx.geometry.SxDoublePoint;
import com.ofx.geometry.SxPoint;
import com.ofx.geometry.SxRectangle;
import com.ofx.query.SxQueryAccessInterface;
import com.ofx.query.SxQueryResultInterface;
import com.ofx.repository.SxClass;
import com.ofx.repository.SxRepositoryException;
import com.ofx.repository.SxSpatialObject;

/**
 * Stand-in for Object/FX SpatialFX (outside code that no registry serves; a map renderer is not
 * rebuilt): keeps the map's objects and layers, answers queries on them, and paints each class
 * layer through its renderer over a longitude and latitude grid of the United States. The
 * plane is longitude (x) and latitude (y) in degrees.
 */
public class SxMapViewer extends Canvas
{
    static final double WEST = -126, EAST = -66, NORTH = 50, SOUTH = 24;

    private final Vector layers = new Vector(); // drawing order, the marker layer last
    private final Vector objects = new Vector();
    private final SxMarkerLayer marker = new SxMarkerLayer(this);
    private String dbName, mapName;
    private int units;

    public SxMapViewer()
    {
        layers.addElement(marker);
        setBackground(Color.white);
    }

    public void setDBName(String name) throws SxInvalidNameException
    {
        if (name == null || name.length() == 0) throw new SxInvalidNameException("no data base name");
        dbName = name;
    }

    public void setMapName(String name)
    {
        mapName = name;
    }

    public void setUnits(int units)
    {
        this.units = units;
    }

    public void postPaintEvent()
    {
        repaint();
    }

    /** Adds the layer under the layer named below (the marker layer is "MARKER"). */
    public synchronized void addLayerBelow(String below, String name, SxMapLayer layer) throws SxMapLayerException
    {
        int at = -1;
        for (int i = 0; i < layers.size(); i++)
        {
            String n = ((SxMapLayer) layers.elementAt(i)).name;
            if (n.equals(name)) throw new SxMapLayerException("layer " + name + " exists");
            if (n.equals(below)) at = i;
        }
        if (at < 0) throw new SxMapLayerException("no layer " + below);
        layer.name = name;
        layers.insertElementAt(layer, at);
    }

    public SxDoublePoint convertLatLongToDB(double latitude, double longitude)
    {
        return new SxDoublePoint(longitude, latitude);
    }

    public SxClass getSxClass(String name)
    {
        try
        {
            return SxClass.retrieve(name);
        }
        catch (SxRepositoryException e)
        {
            return null;
        }
    }

    public Object getQuery()
    {
        return (SxQueryAccessInterface) object -> objects.addElement(object);
    }

    public void deleteMapObject(String className, String identifier)
    {
        for (Object o : new Vector(objects))
        {
            SxSpatialObject s = (SxSpatialObject) o;
            if (s.getSxClass().getName().equals(className) && identifier.equals(s.getIdentifier())) objects.removeElement(s);
        }
    }

    public SxMarkerLayer getMarkerLayer()
    {
        return marker;
    }

    /** The objects of the class whose points lie in the rectangle. */
    public SxQueryResultInterface getObjectsInGeometry(String className, SxRectangle area)
    {
        Vector found = new Vector();
        for (Object o : new Vector(objects))
        {
            SxSpatialObject s = (SxSpatialObject) o;
            if (s.getSxClass().getName().equals(className) && s.getGeometry() instanceof SxPoint
                && area.contains(((SxPoint) s.getGeometry()).getLocation())) found.addElement(s);
        }
        return () -> found;
    }

    /** Degrees a pixel, so the whole map fits. */
    double scale()
    {
        return Math.max((EAST - WEST) / Math.max(getWidth(), 1), (NORTH - SOUTH) / Math.max(getHeight(), 1));
    }

    public void paint(Graphics g)
    {
        double scale = scale();
        SxDoublePoint topLeft = new SxDoublePoint(WEST, NORTH);
        g.setColor(Color.lightGray);
        for (double lon = WEST + 6; lon < EAST; lon += 10) g.drawLine((int) ((lon - WEST) / scale), 0, (int) ((lon - WEST) / scale), getHeight());
        for (double lat = SOUTH + 6; lat < NORTH; lat += 10) g.drawLine(0, (int) ((NORTH - lat) / scale), getWidth(), (int) ((NORTH - lat) / scale));
        for (Object l : new Vector(layers))
        {
            if (!(l instanceof SxClassLayer) || ((SxMapLayer) l).renderer == null) continue;
            SxClassLayer layer = (SxClassLayer) l;
            for (Object o : new Vector(objects))
            {
                SxSpatialObject s = (SxSpatialObject) o;
                SxClass c = s.getSxClass();
                if (!c.getName().equals(layer.className) || !c.getSymbology().getIsDisplayable()) continue;
                layer.renderer.setGeometry(s.getGeometry());
                layer.renderer.display(g, scale, topLeft, c.getSymbology(), s, layer);
                if (c.getLabelSpec().getIsDisplayable() && s.getLabel() != null && s.getGeometry() instanceof SxPoint)
                {
                    SxDoublePoint p = ((SxPoint) s.getGeometry()).getLocation();
                    g.setColor(Color.black);
                    g.drawString(s.getLabel(), (int) ((p.x - WEST) / scale) + 9, (int) ((NORTH - p.y) / scale) + 4);
                }
            }
        }
    }
}
