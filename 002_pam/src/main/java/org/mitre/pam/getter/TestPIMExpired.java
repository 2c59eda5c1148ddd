/*
 * Reuses the complex test product and gives four of its children a one-second lifetime. It then
 * waits 1.5 seconds, so those children have expired by the time the product is returned.
 */
package org.mitre.pam.getter;

import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;

public class TestPIMExpired extends TestPIMComplex
{
    private static String DEBUG_KEYWORD = "TestPIMExpired";
    /**
     * Lifetime in seconds, stored on each child under "lifeTimeLong" as a long.
     */
    private static long LIFETIME = 1; // seconds

    public TestPIMExpired() {
        setProperty("meta_gui_group", "Test Source");
        setDescription("provides a canned product that expires 1 second after it is created");
    }

    public Product doFetch() {
        // Must come first, because the parent's doFetch is what fills bp1 to bp4.
        Product theProduct = super.doFetch();
        ((HasProperties)bp1).setProperty("lifeTimeLong", LIFETIME);
        ((HasProperties)bp2).setProperty("lifeTimeLong", LIFETIME);
        ((HasProperties)bp3).setProperty("lifeTimeLong", LIFETIME);
        ((HasProperties)bp4).setProperty("lifeTimeLong", LIFETIME);
        try { // allow enough time to expire for all elements
            Thread.sleep(1500L);
        } catch (Exception ex){}

        return theProduct;
    }
}
