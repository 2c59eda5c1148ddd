/*
 * Displays incoming products as labeled points on a map window, keeping one map object per track
 * label and removing it once its lifetime passes. The synchronized putProduct builds the viewer,
 * layers and frame on first use, flattens container products, and for each leaf reads position,
 * id, category, friend-or-foe and course properties. It then replaces any existing object for that
 * label, adds a new PAMSpatialObject to the map query and records its layer and expiry time in two
 * hashtables keyed by label. A background thread, started on the first add, merges repaint
 * requests through repaintSync/needRepaint and sweeps expired objects about every 30 seconds.
 * Double-clicking the map searches five layers near the pointer and opens a plain-text detail
 * frame for each object found.
 */
package org.mitre.pam.putter.mapdim;

import com.ofx.component.MapToolbar;
import com.ofx.component.MapViewer;
import com.ofx.geometry.SxDoublePoint;
import com.ofx.geometry.SxPoint;
import com.ofx.geometry.SxRectangle;
import com.ofx.mapViewer.SxClassLayer;
import com.ofx.mapViewer.SxInvalidNameException;
import com.ofx.mapViewer.SxMapLayer;
import com.ofx.mapViewer.SxMapLayerException;
import com.ofx.mapViewer.SxMapViewer;
import com.ofx.mapViewer.SxMarkerLayer;
import com.ofx.query.SxQueryAccessInterface;
import com.ofx.query.SxQueryResultInterface;
import com.ofx.repository.SxClass;
import com.ofx.repository.SxRepositoryException;
import com.ofx.repository.SxSpatialObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.WantsConnectionChanges;
import org.mitre.pam.productVisitor.AsPlainText;
import org.mitre.pam.putter.DIMShell1;

/**
 * Serves both as the product sink and as the Runnable for its own background thread; the
 * connection-change callbacks do nothing.
 */
public class MapDIM extends DIMShell1 implements Runnable, WantsConnectionChanges
{
    private int settingUp = 0;
    
    /**
     * Monitor shared with the background thread: repaintLayer sets needRepaint and notifies under
     * it, and run waits on it for at most 30 ms per loop.
     */
    Object repaintSync = new Object();
    /**
     * Set by repaintLayer and cleared by run after a 3-second delay, so many adds and removes
     * within that delay produce a single clear of the map view.
     */
    boolean needRepaint = false;

    private Frame mainFrame = null;
    private TextArea text = null;
    private MapViewer mainMapView = null;
    private SxMapViewer mainSxMapView = null;
    /**
     * Maps a label (stream id, track id or product id) to the layer name of its map object; it
     * stays null until setup runs, and showWindow uses that null to run setup exactly once.
     */
    private Hashtable objectLayerTable = null;
    /**
     * Same keys as objectLayerTable, with absolute expiry times in epoch milliseconds stored as
     * Long; add and remove update both tables together.
     */
    private Hashtable objectTimeToLiveTable = null;
    
    private static final String DEBUG_KEY = "ofxMapDIM";
    /**
     * Reset to null in run's finally block, so the next addPAMSpatialObject starts a fresh thread
     * after the loop ends.
     */
    private Thread thread = null;

    /**
     * Closing the main map window only hides it, so the next putProduct can show the same frame
     * again; hiding also ends run's loop, which checks isVisible.
     */
    static class HideFrameAction extends java.awt.event.WindowAdapter
    {
        private final MapDIM mapDim;

        public void windowClosing(java.awt.event.WindowEvent e)
        {
            e.getWindow().hide();
            // Don't call dispose!
        }

        HideFrameAction(MapDIM mapDim)
        {
            this.mapDim = mapDim;
        }
    }

    /**
     * Attached to detail frames built by DoubleClickAction, which are disposed when closed because
     * they are never reused.
     */
    static class DisposeFrameAction extends java.awt.event.WindowAdapter
    {
        private final MapDIM mapDim;

        public void windowClosing(java.awt.event.WindowEvent e)
        {
            e.getWindow().hide(); // Doesn't work if you dispose first...
            e.getWindow().dispose();
        }

        DisposeFrameAction(MapDIM mapDim)
        {
            this.mapDim = mapDim;
        }
    }

    private static final String DISPOSE_WINDOW = "autoDisposeWindow";
    private static final String MAP_WINDOW_NAME = "mapWindowName";

    /**
     * autoDisposeWindow defaults to true, so youHaveBeenDiscarded disposes the main frame; an
     * empty window name makes showWindow use getId() as the title.
     */
    public MapDIM()
    {
        setDescription("Display objects on a map");
        setProperty(DISPOSE_WINDOW, "true");
        setProperty(MAP_WINDOW_NAME, "");
    }

    /**
     * initSxMap must run before initMapLayers because it creates mainSxMapView, which the layers
     * are added to; turning off the City class's labels and symbols hides those on the base map,
     * and a repository error is only reported.
     */
    private void setup()
    {
        objectLayerTable = new Hashtable();
        objectTimeToLiveTable = new Hashtable();

        initSxMap();

        try {
            SxClass sc = SxClass.retrieve("City");
            sc.getLabelSpec().setIsDisplayable(false);
            sc.getSymbology().setIsDisplayable(false);
        } catch (SxRepositoryException e) {
            reporter.reportException(e);
        }

        initMapLayers();
    }

    public void setProperty(String property, String value)
    {
        // Once the frame exists its title follows this property immediately; before that,
        // showWindow reads the property when it builds the frame.
        if (property.equals(MAP_WINDOW_NAME)) {
            if (mainFrame != null) {
                mainFrame.setTitle(value);
            }
        }
        super.setProperty(property, value);
    }

    /**
     * Synchronized on this, the same monitor as sweepForTheLivingDead, so the background expiry
     * sweep and incoming products never change the two hashtables at the same time.
     */
    public synchronized void putProduct(Product prod)
    {
        showWindow(); // Re-show the window in case it was closed since the
            // last product was received.
        if (prod == null) {
            reporter.warning("Null product");

        } else if (prod instanceof ContainerProduct) {
            processProducts(prod);

        } else {
            processOneProduct(prod);
        }
    }

    /**
     * Walks nested containers depth-first in enumeration order, so every leaf product reaches
     * processOneProduct however deep it is nested.
     */
    private void processProducts(Product prod)
    {
        ContainerProduct cp = (ContainerProduct) prod;
        Product tempProduct = null;
        Enumeration e = (Enumeration) ((Product) cp).getContent();
        while (e.hasMoreElements()) {
            tempProduct = (Product) e.nextElement();
            if (tempProduct instanceof ContainerProduct) {
                processProducts(tempProduct);
            } else {
                processOneProduct(tempProduct);
            }
        }
    }

    public Enumeration getCurrentFileRefs()
    {
        return null;
    }

    /**
     * The first call builds the frame with the map in the centre and a toolbar on top; later calls
     * only show the existing frame again. setup is run from here, so the first putProduct sets
     * everything up.
     */
    private void showWindow()
    {
        if (objectLayerTable == null)
            setup();

        if (mainFrame != null) {
            mainFrame.show();
            return;
        }
        settingUp++;

        String theName = getStringProperty(MAP_WINDOW_NAME, "");
        if (theName.length() == 0)
            theName = getId();

        mainFrame = new Frame(theName);

        mainFrame.addWindowListener(new HideFrameAction(this));

        mainFrame.setBackground(Color.white);
        // setSize further down replaces this size; only the (10, 10) location remains.
        mainFrame.setBounds(new Rectangle(10, 10, 250, 150));
        mainFrame.setLayout(new BorderLayout());

        mainFrame.add(mainMapView, BorderLayout.CENTER);

        com.ofx.component.MapToolbar aMapToolbar = new com.ofx.component.MapToolbar();
        aMapToolbar.setSize(200, 65); // This doesn't seem to work...
        mainFrame.add(aMapToolbar, BorderLayout.NORTH);
        mainFrame.setSize(375, 325);

        mainFrame.show();
    }

    /**
     * Turns the DemoDB support directory into a file URL, e.g. "/opt/p/localofxdim/Data/DemoDB"
     * becomes "file:/opt/p/localofxdim/Data/DemoDB", and "C:\p\DemoDB" becomes "file:/C:\p\DemoDB"
     * and then "file:/C:/p/DemoDB".
     */
    private String buildDBURL()
    {
        File supportDirRoot = ExecGlobal.getSupportDir("localofxdim"
                + File.separator + "Data" + File.separator + "DemoDB"
                + File.separator);
        String url = (supportDirRoot.getAbsolutePath().startsWith("/") ? "file:" : "file:/")
                + supportDirRoot.getAbsolutePath();
        if (File.separatorChar != '/')
            url = url.replace(File.separatorChar, '/');

        reporter.debugMsg("Using ofx database:", url, null, null, DEBUG_KEY);
        return url;
    }

    /**
     * An invalid database or map name is reported and the viewer is still kept and used.
     */
    private void initSxMap()
    {
        String dataBase = null;
        mainMapView = new MapViewer();
        mainSxMapView = mainMapView.getSxMapViewer();
        try {
            mainSxMapView.setDBName(buildDBURL());
            mainSxMapView.setMapName("US");
            mainSxMapView.setUnits(202);
        } catch (SxInvalidNameException e) {
            reporter.reportException(e);
        }

        // Constructing DoubleClickAction already calls buildFrame, which stores a new TextArea in
        // this object's text field.
        mainSxMapView.addMouseListener(new DoubleClickAction(this));
    }
    
    /**
     * All five product layers are created together, so every category chosen in processOneProduct
     * has a layer; one paint is posted after all are added.
     */
    private void initMapLayers()
    {
        initLayer(PAMSpatialObject.LAYER_AIR);
        initLayer(PAMSpatialObject.LAYER_GROUND);
        initLayer(PAMSpatialObject.LAYER_SURFACE);
        initLayer(PAMSpatialObject.LAYER_SUBSURFACE);
        initLayer(PAMSpatialObject.LAYER_SPACE);

        mainSxMapView.postPaintEvent();
    }

    /**
     * Each layer gets its own renderer instance and is registered below the MARKER layer under the
     * name layer + "Layer", e.g. "pam_AirLayer"; a layer exception is reported and only that layer
     * is skipped.
     */
    private void initLayer(String layer)
    {
        PAMSpatialObjectRenderer renderer = new PAMSpatialObjectRenderer();
        SxMapLayer layerClass;
        try {
            layerClass = new SxClassLayer(layer);
            layerClass.setRenderer(renderer);
            mainSxMapView.addLayerBelow("MARKER", // below this layer
                    layer + "Layer", // with this name
                    layerClass); // this is the layer to add
        } catch (SxMapLayerException e) {
            reporter.reportException(e);
        }
    }

    /**
     * Products without latitude or longitude are skipped without any report; the label comes from
     * streamId, then trackId, then the product's own id.
     */
    private void processOneProduct(Product prod)
    {
        String strLat = null;
        String strLong = null;
        String strTrackNum = null;

        // The id is the streamId, else the trackId, else the product id.
        strLat = ((HasProperties) prod).getProperty("latitude");
        strLong = ((HasProperties) prod).getProperty("longitude");
        strTrackNum = ((HasProperties) prod).getProperty("streamId");
        if (strTrackNum == null) {
            strTrackNum = ((HasProperties) prod).getProperty("trackId");
            if (strTrackNum == null)
                strTrackNum = ((Identifiable) prod).getId();
        }

        //todo: fix?  put up dialog or reporter.warning instead of failing silently.
        if (strLat != null && strLong != null && strTrackNum != null) {
            double dblLat = 0;
            double dblLong = 0;
            String strCategory = null;

            // A non-numeric latitude or longitude throws NumberFormatException, which leaves
            // through putProduct.
            dblLat = (new Double(strLat)).doubleValue();
            dblLong = (new Double(strLong)).doubleValue();

            // Category matching is case-sensitive: "air" selects the air layer, but "Air", the
            // default "GROUND" or any unknown value falls to the ground layer.
            strCategory = ((HasProperties) prod).getProperty("category");
            if (strCategory == null)
                strCategory = "GROUND";
            reporter.debugMsg("Point: ", strTrackNum,
                    ",lat=" + dblLat, ",lon=" + dblLong, DEBUG_KEY);

            String layer;
            if (strCategory.equals("air")) {
                layer = PAMSpatialObject.LAYER_AIR;
            } else if (strCategory.equals("surface")) {
                layer = PAMSpatialObject.LAYER_SURFACE;
            } else if (strCategory.equals("subsurface")) {
                layer = PAMSpatialObject.LAYER_SUBSURFACE;
            } else if (strCategory.equals("space")) {
                layer = PAMSpatialObject.LAYER_SPACE;
            } else {
                layer = PAMSpatialObject.LAYER_GROUND;
            }

            // Absolute expiry time in milliseconds, computed from the product's modification date.
            long lifeTime = computeLifeTime(prod);
            
            // The renderer needs a friend or foe value.
            String strFOF = ((HasProperties) prod).getProperty("friendOrFoe");
            // Matching ignores case, so "FOE" and "foe" both give FRIEND_FOE_FOE; a missing or
            // unrecognised value stays FRIEND_FOE_UNKNOWN.
            int friendFoe = PAMSpatialObject.FRIEND_FOE_UNKNOWN;
            if (strFOF == null)
                friendFoe = PAMSpatialObject.FRIEND_FOE_UNKNOWN;
            else if (strFOF.equalsIgnoreCase("friend"))
                friendFoe = PAMSpatialObject.FRIEND_FOE_FRIEND;
            else if (strFOF.equalsIgnoreCase("foe"))
                friendFoe = PAMSpatialObject.FRIEND_FOE_FOE;
            
            boolean hasCourse = true;
            
            // Double.MAX_VALUE marks an absent property: "course" is tried first, then "heading",
            // and only if both are absent is hasCourse false.
            double course = ((HasProperties)prod).getDoubleProperty("course",Double.MAX_VALUE);
            if (course == Double.MAX_VALUE) {
                course = ((HasProperties)prod).getDoubleProperty("heading",Double.MAX_VALUE);
                if (course == Double.MAX_VALUE) {
                    hasCourse = false;
                }
            }
            
            if (hasCourse) {
                // Degrees become radians, e.g. 90 becomes about 1.5708; without a course the value
                // stays Double.MAX_VALUE and hasCourse tells the renderer to ignore it.
                course = Math.toRadians(course);
            }
            
            // Removing first keeps one map object per label, so a new report for a track moves its
            // point instead of adding a second one.
            if (objectLayerTable.containsKey(strTrackNum)) {
                removeSpatialObject(strTrackNum);
            }

            addPAMSpatialObject(strTrackNum, layer, dblLong, dblLat,
                    lifeTime, prod, friendFoe,hasCourse,course);
        }
    }

    /**
     * Removes every object whose expiry time is at or before now; for example, an expiry of
     * 1,120,000 is removed by the first sweep at or after that millisecond.
     */
    private synchronized void sweepForTheLivingDead()
    {
        long currTime = System.currentTimeMillis();
        String key = null;
        Long value = null;
        long lifeTime = 0;

        Enumeration e = objectTimeToLiveTable.keys();
        while (e.hasMoreElements()) {

            key = (String) e.nextElement();

            value = (Long) objectTimeToLiveTable.get(key);
            lifeTime = value.longValue();
            if (lifeTime <= currTime) {

                removeSpatialObject(key);
            }
        }
    }

    /**
     * Lifetime seconds times 1000 plus the modification time: 120 s modified at 1,000,000 ms gives
     * 1,120,000; a lifetime of 0 expires at the modification time and goes at the next sweep.
     */
    private long computeLifeTime(Product prod)
    {
        //need to convert lifeTime from seconds to milliseconds
        long lifeTime = prod.getLifetime() * 1000L;
        long modTime = prod.getModificationDate().getTime();
        return lifeTime + modTime;
    }

    /**
     * Starts the background thread if none is running, which also restarts it after the window was
     * hidden and shown again; the thread's priority 4 is just below Thread.NORM_PRIORITY.
     */
    private void addPAMSpatialObject(String strLabel, String layer,
            double dblLong, double dblLat, long time, Product prod,int friendFoe,boolean hasCourse,double course)
    {
        
        if (thread == null) {
            thread = new Thread(this);
            thread.setPriority(4);
            thread.start();
        }

        // The viewer takes latitude first, even though this method's parameters list longitude
        // first.
        SxDoublePoint dblPoint = mainSxMapView.convertLatLongToDB(dblLat, dblLong);
        SxPoint sxPoint = new SxPoint(dblPoint);

        SxClass classDef = mainSxMapView.getSxClass(layer);
        // The "ID_" prefix must match the object id that removeSpatialObject rebuilds when it
        // deletes the object.
        SxSpatialObject spatialObj = new PAMSpatialObject(classDef, "ID_" + strLabel);
        ((PAMSpatialObject) spatialObj).spatialObjProd = prod;
        ((PAMSpatialObject) spatialObj).lat = dblLat;
        ((PAMSpatialObject) spatialObj).lon = dblLong;
        ((PAMSpatialObject) spatialObj).layer = layer;
        ((PAMSpatialObject) spatialObj).friendFoe = friendFoe;
        ((PAMSpatialObject) spatialObj).hasCourse = hasCourse;
        ((PAMSpatialObject) spatialObj).course = course;
        spatialObj.setGeometry(sxPoint);
        spatialObj.setLabel(strLabel);

        ((SxQueryAccessInterface) mainSxMapView.getQuery()).add(spatialObj);

        // Both tables are updated together so that sweeps and replacements can find the layer and
        // expiry time for the label.
        objectLayerTable.put(strLabel, layer);
        objectTimeToLiveTable.put(strLabel, new Long(time));

        repaintLayer(layer);
    }

    /**
     * An unknown label returns early with no delete and no repaint; otherwise the map object is
     * deleted, both table entries are dropped and a repaint is requested.
     */
    private void removeSpatialObject(String label)
    {
        String objectId = "ID_" + label;
        String layer;

        layer = (String) objectLayerTable.get(label);

        if (layer != null) {
            mainSxMapView.deleteMapObject(layer, objectId);

            objectLayerTable.remove(label);
            objectTimeToLiveTable.remove(label);
        } else {
            return;
        }

        repaintLayer(layer);
    }
    
    /**
     * Only sets the shared flag and wakes run; the actual map work happens later on the background
     * thread, whichever layer changed.
     */
    private void repaintLayer(String layer) {
        synchronized (repaintSync) {
            needRepaint = true;
            repaintSync.notify();
        }

    }

    /**
     * Loops until the executive shuts down or the main frame is hidden or discarded; each pass
     * waits up to 30 ms, handles a pending repaint after a 3-second pause, and sweeps expired
     * objects first after 30 seconds and then every 29 seconds.
     */
    public void run()
    {
        long nextDeathSweep = System.currentTimeMillis() + 30000;

        try {
            while (exec.getState() != ExecGlobal.SHUTTING_DOWN 
                    && mainFrame != null && mainFrame.isVisible()) {
                synchronized (repaintSync) {
                    try {
                        repaintSync.wait(30); // Only wait long enough to recognize a hiccup
                    } catch (InterruptedException ie) {
                    }
                }
    
                // Read outside repaintSync; a request that arrives during the 3-second sleep is
                // covered by the same clear, because the flag is reset only after the sleep.
                if (needRepaint) {
                    try {
                        Thread.sleep(3000); // Avoid too-frequent repaints
                    } catch (InterruptedException ie) {
                    }
                    needRepaint = false;
                    mainMapView.clear();
                }
    
                // A sweep takes the MapDIM monitor, so it waits while putProduct is working.
                if (System.currentTimeMillis() > nextDeathSweep) {
                    sweepForTheLivingDead();
                    nextDeathSweep = System.currentTimeMillis() + 29000;
                }
            }
        } finally {
            thread = null;
        }
    }

    /**
     * Connection changes need no action for this display.
     */
    public void aSourceWasRemoved(ConnectedAgent source)
    {
    }

    public void aSourceWasAdded(ConnectedAgent source)
    {
    }

    public void aSinkWasRemoved(ConnectedAgent sink)
    {
    }

    public void aSinkWasAdded(ConnectedAgent sink)
    {

    }

    /**
     * On a double click, finds objects near the pointer in every layer and opens a detail frame
     * for each object found.
     */
    static class DoubleClickAction extends MouseAdapter
    {
        /**
         * Gives access to the outer instance's viewer and text field, since this nested class is
         * static.
         */
        private final MapDIM mapDim;

        public DoubleClickAction(MapDIM mapDim)
        {
            this.mapDim = mapDim;
            buildFrame();
        }

        /**
         * Each call puts a new TextArea in mapDim.text, so a caller must fill the text right after
         * building its frame and before the next buildFrame call; the final setBounds overrides
         * the earlier location and size.
         */
        private Frame buildFrame()
        {
            Frame dataFrame = null;
            dataFrame = new Frame();
            dataFrame.setLocation(20, 20);
            dataFrame.setSize(200, 200);
            mapDim.text = new TextArea(10, 60);
            mapDim.text.setFont(new Font("Monospaced", Font.PLAIN, 9));
            dataFrame.setBounds(new Rectangle(10, 10, 250, 150));
            dataFrame.setLayout(new BorderLayout());
            dataFrame.add("Center", mapDim.text);
            dataFrame.addWindowListener(new DisposeFrameAction(mapDim));
            return dataFrame;
        }

        /**
         * A double click searches a 10x10-pixel box around the pointer, e.g. a click at (100, 40)
         * gives (95, 35) to (105, 45), converted to map and then database coordinates to match how
         * objects were placed.
         */
        public void mouseClicked(MouseEvent e)
        {
            if (e.getClickCount() == 2) {

                SxDoublePoint upperLeft, lowerRight;
                SxMarkerLayer markLayer = mapDim.mainSxMapView.getMarkerLayer();
                Point ul, lr, scrnPt;
                scrnPt = e.getPoint();
                ul = new Point(scrnPt.x - 5, scrnPt.y - 5);
                lr = new Point(scrnPt.x + 5, scrnPt.y + 5);
                upperLeft = markLayer.convertScreenToMap(ul);
                lowerRight = markLayer.convertScreenToMap(lr);

                if (markLayer.getMapProjectionEnabled()) {
                    markLayer.convertMapToDB(upperLeft);
                    markLayer.convertMapToDB(lowerRight);
                }

                SxRectangle clickZone = new SxRectangle(upperLeft, lowerRight);
                SxQueryResultInterface stuff = null;

                stuff = mapDim.mainSxMapView.getObjectsInGeometry(PAMSpatialObject.LAYER_AIR,
                        clickZone);
                processDoubleClick(stuff.asVector());
                stuff = mapDim.mainSxMapView.getObjectsInGeometry(PAMSpatialObject.LAYER_GROUND,
                        clickZone);
                processDoubleClick(stuff.asVector());
                stuff = mapDim.mainSxMapView.getObjectsInGeometry(PAMSpatialObject.LAYER_SURFACE,
                        clickZone);
                processDoubleClick(stuff.asVector());
                stuff = mapDim.mainSxMapView.getObjectsInGeometry(PAMSpatialObject.LAYER_SUBSURFACE,
                        clickZone);
                processDoubleClick(stuff.asVector());
                stuff = mapDim.mainSxMapView.getObjectsInGeometry(PAMSpatialObject.LAYER_SPACE,
                        clickZone);
                processDoubleClick(stuff.asVector());
            }
        }

        /**
         * Null or empty results return at once; otherwise each object gets its own frame titled
         * with its product's id and filled with the product rendered as plain text with no
         * options.
         */
        private void processDoubleClick(Vector spatialObjects)
        {
            Frame objectDataFrame = null;

            if (spatialObjects == null || spatialObjects.size() == 0) {
                return;
            }

            Enumeration e;
            PAMSpatialObject space = null;

            e = spatialObjects.elements();

            while (e.hasMoreElements()) {
                space = (PAMSpatialObject) e.nextElement();
                objectDataFrame = buildFrame();

                Product prod = space.spatialObjProd;
                StringWriter sw = new StringWriter();
                Vector options = new Vector();
                objectDataFrame.setTitle("Platform: "
                        + ((Identifiable) prod).getId());

                AsPlainText renderer = new AsPlainText(options);
                renderer.visit(prod);
                renderer.writeResults(new PrintWriter(sw));

                // Fills the TextArea that buildFrame just made for this object's frame.
                mapDim.text.setText(sw.toString());
                objectDataFrame.show();
            }
        }
    }

    /**
     * Does nothing when autoDisposeWindow is false; setting mainFrame to null also makes run's
     * loop end on its next check.
     */
    public void youHaveBeenDiscarded()
    {
        // permanently remove my window from the visual field
        if (mainFrame != null
                && getBooleanProperty(DISPOSE_WINDOW, true)) {
            mainFrame.setVisible(false);
            mainFrame.dispose();
            mainFrame = null;
        }
    }
    
    // Destroy a frame hierarchy so it can be gc'ed
    protected void finalize()
    {
        // The same teardown as youHaveBeenDiscarded, but without checking autoDisposeWindow.
        if (mainFrame != null) {
            mainFrame.setVisible(false);
            mainFrame.dispose();
            mainFrame = null;
        }
    }
}
