package org.mitre.pam.getter.search.excite;

import java.io.IOException;
import java.util.Vector;

/**
 * Fetches one newstracker page. Call getNow before reading getStories.
 */
interface GetNewsTracker {

    // if getNow() has not been called, then stories is empty
    public Vector getStories();

    public void getNow() throws IOException, Exception;

}
