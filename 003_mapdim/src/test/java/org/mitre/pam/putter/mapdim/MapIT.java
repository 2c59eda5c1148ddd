/*
 * Integration tests of the map delivery module in a running executive. Four products with content
 * properties are pulled every 3 seconds through a property extractor into the map node. The tests
 * read the map viewer's objects by layer through a private field of the live agent. They check
 * layers, friend-or-foe, replacement of a moved label, expiry, and the details window a double
 * click opens. The executive is started in this JVM, so ExecGlobal reaches its agents directly.
 */
package org.mitre.pam.putter.mapdim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.IPAM;
import org.mitre.pam.PamRun;
import org.mitre.pam.Ui;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToMonitor;

import com.ofx.geometry.SxDoublePoint;
import com.ofx.geometry.SxPoint;
import com.ofx.geometry.SxRectangle;
import com.ofx.mapViewer.SxMapViewer;

/**
 * putOnLocalMap (MapDIM) in a running executive, under Xvfb: products with a position appear on
 * the map window's layers, a newer position of a label replaces the old, expired ones go, and a
 * double click opens a product's details.
 */
class MapIT
{
    static PamRun files;
    static SxMapViewer viewer;

    /**
     * The content is semicolon-separated name:value pairs, split by the extractor node whose
     * lineSeparator is ";".
     */
    static String product(String id, String props)
    {
        return "(getPIM1 " + id + " (content \"" + props + "\"))";
    }

    @BeforeAll
    static void start() throws Exception
    {
        files = new PamRun("map");
        String nodes = product("boat", "latitude:42.36;longitude:-71.06;category:surface;friendOrFoe:friend")
            + product("jet", "latitude:39.95;longitude:-75.16;category:air;friendOrFoe:foe;course:90")
            + product("brief", "latitude:38.90;longitude:-77.03;lifeTimeLong:1")
            + product("nowhere", "category:air")
            + " (PassThru pull (schedule periodic) (period 3)) (extractProperties ex (lineSeparator \";\")) (putOnLocalMap map)";
        String wires = "(PassThru.from pull (extractProperties.to ex)) (extractProperties.from ex (putOnLocalMap.to map))";
        for (String id : new String[] { "boat", "jet", "brief", "nowhere" }) wires += " (getPIM1.from " + id + " (PassThru.to pull))";
        // Started in-process without windows for the executive itself; the map module still opens
        // its own frame.
        IPAM.main(new String[] { "-nogui", files.file(files.config(nodes, wires)).getPath() });
        // The frame's title is the node id "map"; waiting for it ensures the agent exists before
        // it is looked up.
        Ui.window(Frame.class, f -> "map".equals(f.getTitle()), 60);
        Object map = ((ExecToMonitor) ExecGlobal.getExec()).getActiveAgent("map");
        // Reads the agent's private viewer field so the tests can query its layers.
        viewer = Ui.field(map, "mainSxMapView");
    }

    static Vector on(String layer)
    {
        // The rectangle covers longitudes -180 to 180 and latitudes -90 to 90, so every placed
        // object is returned.
        return viewer.getObjectsInGeometry(layer, new SxRectangle(new SxDoublePoint(-180, -90), new SxDoublePoint(180, 90))).asVector();
    }

    static SxDoublePoint where(PAMSpatialObject o)
    {
        return ((SxPoint) o.getGeometry()).getLocation();
    }

    @Test
    void productsAppearOnTheirLayersAndPositionsReplaceOldOnes() throws Exception
    {
        assertTrue(java.nio.file.Files.readString(java.nio.file.Path.of("0checkpts/log.txt")).contains("loading SpatialXMap (1.0.0)"));
        // Object counts are polled because products arrive only after the 3-second pull has fed
        // the extractor.
        files.await("the boat and the jet", 30, () -> on(PAMSpatialObject.LAYER_SURFACE).size() == 1 && on(PAMSpatialObject.LAYER_AIR).size() == 1);
        PAMSpatialObject jet = (PAMSpatialObject) on(PAMSpatialObject.LAYER_AIR).get(0);
        assertEquals(PAMSpatialObject.FRIEND_FOE_FOE, jet.friendFoe);
        // x is the longitude from the jet's content.
        assertEquals(-75.16, where(jet).x, 1e-9);

        Agent boat = ((ExecToMonitor) ExecGlobal.getExec()).getActiveAgent("boat");
        // Changes the content at its source; the next pull carries the new position to the map.
        boat.setProperty("content", "latitude:41.00;longitude:-70.00;category:surface;friendOrFoe:friend");
        // Exactly one object at x -70.0 shows that the newer position replaced the old one instead
        // of adding a second object.
        files.await("the boat moved", 30, () -> on(PAMSpatialObject.LAYER_SURFACE).size() == 1
            && where((PAMSpatialObject) on(PAMSpatialObject.LAYER_SURFACE).get(0)).x == -70.0);
        assertTrue(on(PAMSpatialObject.LAYER_AIR).stream().noneMatch(o -> "nowhere".equals(((PAMSpatialObject) o).getLabel())),
            "a product without a position is not shown");
    }

    @Test
    void expiredProductsGo() throws Exception
    {
        // The brief product, which has no category, is expected on the ground layer and gone after
        // its one-unit lifeTimeLong, within 70 seconds.
        files.await("the brief one shown", 30, () -> on(PAMSpatialObject.LAYER_GROUND).size() == 1);
        files.await("the brief one gone", 70, () -> on(PAMSpatialObject.LAYER_GROUND).isEmpty());
    }

    @Test
    void doubleClickOpensTheProductsDetails() throws Exception
    {
        files.await("the jet", 30, () -> on(PAMSpatialObject.LAYER_AIR).size() == 1);
        SxDoublePoint jet = where((PAMSpatialObject) on(PAMSpatialObject.LAYER_AIR).get(0));
        double scale = Math.max(60.0 / viewer.getWidth(), 26.0 / viewer.getHeight());
        // Maps the jet's position to pixels: with a 600 by 260 viewer the scale is 0.1, so -75.16,
        // 39.95 gives x 508 and y 100 after truncation.
        int x = (int) ((jet.x + 126) / scale), y = (int) ((50 - jet.y) / scale);
        // A click count of 2 makes the event a double click on the jet.
        viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 2, false));
        Ui.window(Frame.class, f -> "Platform: jet".equals(f.getTitle()), 10);
    }
}
