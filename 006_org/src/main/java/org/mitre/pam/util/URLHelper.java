package org.mitre.pam.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Wrapper around URL to manage POST requests. For a POST request the query
 * part of the URL is moved into the request body.
 */
public final class URLHelper {

    private URL url;
    private String inputString;
    private String method;
    private Properties headers;

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String HEAD = "HEAD";

    /**
     * Prepare a URL request with the default "GET" method
     *
     * @param urlString the urlString to open
     */
    public URLHelper(String urlString) throws MalformedURLException {
	this(urlString, GET);
    }

    /**
     * Prepare a URL request with the given method
     *
     * @param urlString the urlString to open
     * @param method the request method, "GET" if null or empty
     */
    public URLHelper(String urlString, String method)
	throws MalformedURLException {
	if (method == null || method.length() == 0)
	    method = GET;
	else if (method.equalsIgnoreCase(POST)) {
	    // Any case of "post" is stored as the POST constant, so openConnection can test it with
	    // equals. Other methods are kept as given.
	    method = POST;
	    int ind = urlString.indexOf('?');
	    if (ind != -1) {
		inputString = urlString.substring(ind + 1);
		urlString = urlString.substring(0, ind);
	    }
	}
	this.method = method;
	url = new URL(urlString);
    }

    /**
     * Returns the URL
     */
    public URL getURL() {
	return url;
    }

    /**
     * Returns the method
     */
    public String getMethod() {
	return method;
    }

    /**
     * Returns the inputString
     */
    public String getInputString() {
	return inputString;
    }

    /**
     * Returns all the request properties, or null
     */
    public Properties getRequestProperties() {
	return headers;
    }

    /**
     * Set a new request property
     *
     * @param key the property name
     * @param value the property value
     */
    public void setRequestProperty(String key, String value) {
	if (key != null) {
	    if (headers == null)
		headers = new Properties();
	    headers.put(key, value);
	}
    }

    /**
     * Open a connection and set the method and input string. If the protocol
     * is HTTP, then the connection is an HttpURLConnection with the proper
     * method. Otherwise, the default URLConnection is used, and the method will
     * be ignored. In either case, the input string is used for the request
     * body if the request is a POST request.
     *
     * @return the url connection
     */
    public URLConnection openConnection() throws IOException {
	URLConnection conn = url.openConnection();
	// HttpURLConnection already defaults to GET, so only other methods need setting.
	if (!method.equalsIgnoreCase(GET) &&
		conn instanceof HttpURLConnection)
	    ((HttpURLConnection)conn).setRequestMethod(method);
	// Headers must be set before getOutputStream below, which connects.
	if (headers != null) {
	    Enumeration e = headers.keys();
	    while (e.hasMoreElements()) {
		// Keys are always Strings, because setRequestProperty only stores String keys.
		String key = (String)e.nextElement();
		String value = (String)headers.getProperty(key);
		conn.setRequestProperty(key, value);
	    }
	}
	if (method.equals(POST) && inputString != null &&
		inputString.length() != 0) {
	    // This must come before getOutputStream, which fails otherwise.
	    conn.setDoOutput(true);
	    PrintWriter	pw = new PrintWriter(conn.getOutputStream());
	    pw.print(inputString);
	    // Closing flushes the buffered body to the connection.
	    pw.close();
	}
	return conn;
    }
}
