package org.mitre.pam.aggregator;

import java.awt.Polygon;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.util.Codecs;
import org.mitre.pdif.eventParser.ValueList;

/**
 * Pass products whose lat/lons are inside or outside a specified polygon region.
 *
 * The co-ordinate conversions follow those described by Snyder:
 * John P. Snyder, 1987,  Map projections - a working manual, Professional Paper 1395,
 *      United States Department of the Interior, 371 pages, 33 Figures.
 * Specifically, these are described in sections 23, 24 :
 *   Conformal:  pp. 251-253
 *   Center rotation: pp. 255-256
 *   (equations  23-9, 23-11, 23-12, 24-4, 24-5 and 24-6.)
 *
 */
public class PointInsidePolygon extends NoSchedBase
{
    /**
     * Product properties holding one point's coordinates, in the same "CC.MM.SSh" text form as the
     * polygon vertices.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDES = "latitudes";
    public static final String LONGITUDES = "longitudes";
    public static final String CENTER_LATITUDE = "centerLatitude";
    public static final String CENTER_LONGITUDE = "centerLongitude";
    public static final String REGION = "region";
    /**
     * Entry i of each array is one vertex, so both arrays must stay the same length. Together they
     * form the rectangle 32N-40N by 67W-75W.
     */
    private static final String[] DEFAULT_LATS = {"40.00.00N",  "40.00.00N",  "32.00.00N",  "32.00.00N"};
    private static final String[] DEFAULT_LONGS= {"75.00.00W", "67.00.00W",  "67.00.00W", "75.00.00W"};

    private static final String INSIDE = "inside";
    private static final String OUTSIDE = "outside";
    private static final String[] REGION_CHOICE = {INSIDE, OUTSIDE};

    private static final String DEBUG_KEY = "PointInsidePolygon";

    // Conformal latitude series coefficients
    private static final double CONFORMAL_COEF_0 = 0.99327733;
    private static final double CONFORMAL_COEF_1 = 0.00666251;
    private static final double CONFORMAL_COEF_2 = 0.00005909;
    private static final double CONFORMAL_COEF_3 = 0.00000056;

    private static final double EARTH_RADIUS = 3962.91422;
    /**
     * This is the 2R factor of the stereographic formulas in convertLatLongToXY. Projected x/y
     * come out in the same unit as EARTH_RADIUS.
     */
    private static final double twoE = 2 * EARTH_RADIUS;

    /**
     * Constructor sets properties for a default 4-sided polygon
     */
    public PointInsidePolygon()
    {
	ValueList latitudesList = new ValueList(DEFAULT_LATS);
	ValueList longitudesList = new ValueList(DEFAULT_LONGS);
	setPropertyValues(LATITUDES, latitudesList);
	setPropertyValues(LONGITUDES, longitudesList);
	// The default center (36N, 71W) sits midway between the default vertices, so the projection is
	// centred on the region.
	setProperty(CENTER_LATITUDE, "36.00.00N");
	setProperty(CENTER_LONGITUDE, "71.00.00W");
	setProperty(REGION, INSIDE);

	setDescription("Passes a product if it has latitude & longitude metadata inside a specified polygon");
	metaMultiStringInfo(LATITUDES, latitudesList, "The latitudes of the polygon points");
	metaMultiStringInfo(LONGITUDES, longitudesList, "The longitudes of the polygon points");
	metaStringInfo(CENTER_LATITUDE, "36.00.00N", "The latitude of the center of the polygon");
	metaStringInfo(CENTER_LONGITUDE, "71.00.00W", "The longitude of the center of the polygon");
        metaEnumerationInfo(REGION, INSIDE, "The region indicator of either inside or outside the polygon", REGION_CHOICE);
    }

    /**
     * Returns the set of products that are inside or outside the defined region
     */
    protected Product buildProduct(Product inProduct)
	throws IllegalArgumentException
    {
	if (inProduct == null)
	{
	    return null;
	}

	// A fresh filter is built for each input product, so the polygon is rebuilt from the current
	// properties every time. Property changes take effect on the next product.
	VectorProduct vp = new VectorProduct(getId (), getDescription ());
	// Construction can throw IllegalArgumentException for a bad region, or NumberFormatException
	// (a subclass of it) for bad vertex or center strings. Neither is caught here.
	FilterProducts filter = new FilterProducts(reporter, vp);
	inProduct.apply(filter);

	// If there are no elements in the vector product we don't want to pass an empty vector product,
	// so we'll return null if the size of the vector is zero.
	if (vp.size () == 0)
	{
	    return null;
        }
        // As long as there are elements we'll return the product
        else
	{
	    // A single match is returned on its own rather than wrapped in a one-element container.
	    if (vp.size() == 1)
	    {
		// don't have containers with only one element
		return vp.elementAt (0);
            }
	    else
	    {		
		return vp;
	    }
	}
    }

    /**
     * Conversion from string representation of earth coordinates
     * in "CC.MM.SSh" format form (i.e., 75.0.0W) to numeric degrees
     *
     * @param deg String representation of degrees - should be in 00.00.00 form -- all zeros are OK
     * @param isLatitude true if boolean is a latitude, false if a longitude
     * @exception NumberFormatException if invalid input string value
     */
    public static double convertStringToDegrees(String deg, boolean isLatitude)
	throws NumberFormatException
    {
	return Codecs.convertEarthCoordinateToDegrees(deg, isLatitude);
    }


    /**
     * Convert degrees and minutes to radians
     *
     * @param degrees The number of degrees - note minutes are expressed as a fraction of a degree
     * @return The number of resulting radians
     */
    private static double convertDegreesToRadians (double degrees)
    {
	return Math.PI * degrees / 180.0;
    }


    /**
     * ProductFilter implementation.  Here, it is tested whether the lat/lons are inside or outside
     * the defined region for a particular instance of this module.
     *
     */
    class FilterProducts implements ProductFilter
    {
	/**
	 * Scratch arrays shared by buildPolygon and pointInsideRegion; every call overwrites them.
	 */
	double [] pointLatLong = new double[2];
	int [] pointXYInt = new int[2];

	Polygon regionPoly;
	boolean  inside;
	ContainerProduct container;
	Reporter reporter;

	private double [] centerLatLong = new double[2];

        // Conversion support variables
	double sinCenterLat;
	/**
	 * Set in buildPolygon and read by convertLatLongToXY, so the polygon must be built before any
	 * point is projected.
	 */
	double cosCenterLat;


	FilterProducts (Reporter reporter, ContainerProduct container)
	{
	    super ();
	    this.reporter = reporter;
	    this.container = container;

	    String region = getProperty(REGION);

	    // The match ignores case. Any other value rejects construction of the filter.
	    if (region.equalsIgnoreCase(INSIDE))
	    {
		inside = true;
	    }
	    else if (region.equalsIgnoreCase(OUTSIDE))
	    {
		inside = false;
	    }
	    else
	    {
		throw new IllegalArgumentException("region must be 'inside' or 'outside'");
	    }

	    // Besides the polygon, this fills centerLatLong and the center sine and cosine that
	    // pointInsideRegion relies on.
	    regionPoly = buildPolygon();
	}


	/**
	 * Convert a geographic latitude from an Earth model to a corresponding sphere latitude,
	 * see Snyder pp. 45.
	 *
	 * @param  geoLat The geographic latitude
	 * @return The sphere latitude
	 */
	private double convertGeoLatToConLat (double geoLat)
	{
	    // Example: 45 degrees geographic becomes about 44.81 degrees. 0 stays 0, and the sign of
	    // the input is kept.
	    double sinGeoLat    = Math.sin (geoLat);
	    double sinSquared   = sinGeoLat * sinGeoLat;
	    double sinToTheFourth   = sinSquared * sinSquared;
	    double sinToTheSixth    = sinToTheFourth * sinSquared;

	    // The four coefficients sum to 0.99999949, just under 1, and |sin| <= 1. So the asin
	    // argument stays within [-1, 1] and never yields NaN.
	    return Math.asin ((CONFORMAL_COEF_0
			       +
			       (CONFORMAL_COEF_1 * sinSquared)
			       +
			       (CONFORMAL_COEF_2 * sinToTheFourth)
			       +
			       (CONFORMAL_COEF_3 * sinToTheSixth)) * sinGeoLat);
	}


	/**
	 * Convert spherical latitudes and longitudes to XY coordinates relative to the center.
	 * See Snyder pp. 255-256.
	 *
	 */

	private double [] convertLatLongToXY (double [] latLong, double [] centerLatLong)
	{
	    double [] xY = new double [2];
	    double cosLat = Math.cos (latLong [0]);
	    double sinLat = Math.sin (latLong [0]);
	    double cosDeltaLong = Math.cos (latLong [1] - centerLatLong [1]);
	    // The denominator is 1 plus the cosine of the angular distance from the center. The center
	    // itself maps to (0, 0). At the antipode the denominator reaches 0 and x/y grow without
	    // bound.
	    double denominator = 1.0 + (sinLat * sinCenterLat) + (cosLat * cosCenterLat * cosDeltaLong);

	    xY [0] = (twoE * Math.sin (latLong [1] - centerLatLong [1]) * cosLat) / denominator;
	    xY [1] = (twoE * ((sinLat * cosCenterLat) - (cosDeltaLong * cosLat * sinCenterLat))) / denominator;

	    return xY;
	}


	/**
	 * Convert the latitudes and longitudes of the polygon to XY pairs that express locations
	 * relative to the center lat and long, after those first have been converted from the Earth
	 * model to Spherical.
	 *
	 * See Snyder pp. 255-256, especially his Equations (24-4), (24-5) & (24-6)
	 *
	 * @return The polygon in the equivalent radial location coordinates
	 */
	private Polygon buildPolygon () throws NumberFormatException
	{
	    Polygon p = new Polygon();

	    ValueList latitudesList = getPropertyValues(LATITUDES);
	    ValueList longitudesList = getPropertyValues(LONGITUDES);
	    String center_lat = getProperty(CENTER_LATITUDE);
	    String center_long = getProperty(CENTER_LONGITUDE);
	    // Vertex i pairs latitude i with longitude i. Throwing NumberFormatException keeps the
	    // type consistent with the parse failures below.
	    if (latitudesList.size() != longitudesList.size())
	    {
		throw new NumberFormatException("unequal number of latitudes and longitudes");
	    }
	    if (latitudesList.size() < 3)
	    {
		throw new NumberFormatException("must have at least 3 latitude/longitude pairs");
	    }


	    double center_lat_degs = convertStringToDegrees(center_lat, true);
	    double center_long_degs = convertStringToDegrees(center_long, false);
	    double center_lat_rads = convertDegreesToRadians(center_lat_degs);
	    double center_long_rads = convertDegreesToRadians(center_long_degs);

	    // Only latitudes are made conformal; longitudes stay geographic.
	    double conformal_center_lat = convertGeoLatToConLat (center_lat_rads);
	    centerLatLong [0] = conformal_center_lat;
	    centerLatLong [1] = center_long_rads;

            // Need these for repeated use in later computations
	    sinCenterLat = Math.sin (centerLatLong [0]);
	    cosCenterLat = Math.cos (centerLatLong [0]);

	    for (int i = 0; i < latitudesList.size(); i++) {
		String point_lat = (String) latitudesList.elementAt(i);
		String point_long = (String) longitudesList.elementAt(i);

		
		double lat_degs = convertStringToDegrees(point_lat, true);
		double long_degs = convertStringToDegrees(point_long, false);
		double lat_rads = convertDegreesToRadians(lat_degs);
		double long_rads = convertDegreesToRadians(long_degs);

		double conformal_lat = convertGeoLatToConLat (lat_rads);
		pointLatLong [0] = conformal_lat;
		pointLatLong [1] = long_rads;

		double [] pointXY = convertLatLongToXY (pointLatLong, centerLatLong);

		// Polygon holds int vertices, so values are rounded half away from zero: 2.5 becomes 3,
		// -2.5 becomes -3, 2.4 becomes 2. Test points are rounded the same way in
		// pointInsideRegion, so both sit on one grid.
		for (int j = 0; j < 2; j++)
		{
		    if (pointXY [j] >= 0.0)
		    {
			pointXYInt [j] = (int)(pointXY [j] + 0.5);
		    }
		    else
		    {
			pointXYInt [j] = (int)(pointXY [j] - 0.5);
		    }
		}

		// Vertices are joined in list order, and the last closes back to the first. A
		// self-crossing order changes which areas count as inside.
		p.addPoint(pointXYInt [0], pointXYInt [1]);
	    }
	    return p;
	}


	/**
         * Test whether the point is inside the region, using the projected
	 * polygon's containment test.
	 */
	private boolean pointInsideRegion(Product inProduct)
	{
	    reporter.debugMsg("Check point: ", ((Identifiable)inProduct).getId( ), null, null, DEBUG_KEY);
	    String point_lat = ((HasProperties)inProduct).getProperty(LATITUDE);
	    String point_long = ((HasProperties)inProduct).getProperty(LONGITUDE);

	    // Products with missing or unparsable coordinates never pass, in outside mode as well as
	    // inside mode.
	    if ((point_lat == null) || (point_long == null))
	    {
		reporter.debugMsg("no lat/lon in product", null, null, null, DEBUG_KEY);
		return false;
	    }

	    double lat_degs;
	    double long_degs;
	    try
	    {
		lat_degs = convertStringToDegrees(point_lat, true);
		long_degs = convertStringToDegrees(point_long, false);
	    }
	    catch (NumberFormatException nfe)
	    {
		reporter.reportException(nfe);
		return false;
	    }

	    if (reporter.isDebugKey(DEBUG_KEY))
	    {
		reporter.log("point lat=" + lat_degs + ",lon=" + long_degs);
	    }

	    double lat_rads = convertDegreesToRadians(lat_degs);
	    double long_rads = convertDegreesToRadians(long_degs);

	    double conformal_lat = convertGeoLatToConLat (lat_rads);
	    pointLatLong [0] = conformal_lat;
	    pointLatLong [1] = long_rads;

	    // The point is projected about the same center as the polygon, so both share one plane.
	    double [] pointXY = convertLatLongToXY (pointLatLong, centerLatLong);

	    for (int i = 0; i < 2; i++)
	    {
		if (pointXY [i] >= 0.0)
		{
		    pointXYInt [i] = (int)(pointXY [i] + 0.5);
		}
		else
		{
		    pointXYInt [i] = (int)(pointXY [i] - 0.5);
		}
	    }

	    // java.awt.Polygon uses the even-odd rule. A point lying exactly on an edge may count as
	    // either side.
	    boolean within = regionPoly.contains(pointXYInt[0], pointXYInt[1]);

	    // Return true if the test point is inside the region and we are testing for inside,
	    // or the test point is outside the region and we are testing for outside.
	    // Otherwise, return false.
	    return ((inside == within) ? true : false);
	}


	/**
	 * The filter is used to pick out the subset of products that are inside
	 * (or, outside) the polygon region.  For a product that is inside, the
	 * product is added to the container (i.e., the vector product passed into
	 * the ctor).  For all others, they fall on the floor.
	 *
	 * @return true (allows iteration to continue)
	 **/
	public boolean filter(ContainerProduct parent, Product productToTest)
	{
	    // Only BasicProduct items are tested. Others are neither added nor stop the traversal.
	    if (productToTest instanceof BasicProduct)
	    {
		if (pointInsideRegion(productToTest))
		{
		    container.addElement(productToTest);
		    reporter.debugMsg("point IN region", null, null, null, DEBUG_KEY);
		}
		else
		{
		    reporter.debugMsg("point *NOT* near region", null, null, null, DEBUG_KEY);
		}
	    }
	    return true;
	}


    }

}
