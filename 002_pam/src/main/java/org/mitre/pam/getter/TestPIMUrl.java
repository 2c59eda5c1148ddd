/*
 * Variant of the single-product test source that parses its content property into a URL, so the
 * parent's doFetch takes its URL branch.
 */
package org.mitre.pam.getter;

import java.net.MalformedURLException;

public class TestPIMUrl extends TestPIM1
{
    public TestPIMUrl() {
        setDescription("Creates a URL product");
        setProperty(CONTENT, "http://www.products.example");
        metaStringInfo(CONTENT, "http://www.products.example", "This becomes the content of the product as a URL");
        setProperty("meta_gui_group", TEST_CATEGORY);
    }

    protected Object makeContent() {
        String content = getProperty(CONTENT);
        java.net.URL url = null;
        try {
            url = new java.net.URL(content);
        } catch (MalformedURLException mue) {
            reporter.reportException(mue);
        }
        return url;
    }
}
