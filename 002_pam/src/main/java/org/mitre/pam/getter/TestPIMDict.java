/*
 * Produces a dictionary product that carries twelve fixed, typed test values: a name, a position,
 * a time, a source, a heading, a speed, and signed numbers of each numeric type. On the first
 * fetch it gets "testDictionary" from the executive and creates one typed attribute key per value.
 * The dictionary and the keys are cached in fields, so later fetches reuse them. Each fetch then
 * waits three seconds, builds a product bound to that dictionary and sets every value under its
 * key.
 */
package org.mitre.pam.getter;

import org.mitre.pam.interfaces.IDictionary;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.PropertyMetaData;
import org.mitre.pam.product.view.DictionaryProduct;
import org.mitre.pam.util.AttributeKey;

public class TestPIMDict extends PIMShell1 {

    /**
     * Keys created by defineDictionaryIfNeeded; each is null until the first fetch.
     */
    AttributeKey personIndex;
    AttributeKey latitudeIndex;
    AttributeKey longitudeIndex;
    AttributeKey timeIndex;
    AttributeKey observationSourceIndex;
    AttributeKey headingIndex;
    AttributeKey speedIndex;
    AttributeKey positiveIntIndex;
    AttributeKey negativeDoubleIndex;
    AttributeKey negativeLongIndex;
    AttributeKey negativeFloatIndex;
    AttributeKey negativeIntIndex;

    /**
     * A non-null dictionary marks that all the keys above have already been created.
     */
    IDictionary dict;

    public TestPIMDict() {
        setDescription("provides a canned answer for development purposes");
        setProperty("content", "<content goes here>");
        setProperty("meta_gui_group", "Test Source");
    }

    private void defineDictionaryIfNeeded() {
        // Runs the setup once per instance; any later call returns at once.
        if (dict != null) { return; }
        dict = exec.getDictionary("testDictionary", this);
        // Each key pairs a name with a PropertyMetaData type that the value set in doFetch must
        // match. For example, latitude is DOUBLE and receives the double 123.4567.
        personIndex = dict.makeAttributeKey("personName", PropertyMetaData.STRING);
        latitudeIndex = dict.makeAttributeKey("latitude", PropertyMetaData.DOUBLE);
        longitudeIndex = dict.makeAttributeKey("longitude", PropertyMetaData.DOUBLE);
        timeIndex = dict.makeAttributeKey("time", PropertyMetaData.LONG);
        observationSourceIndex = dict.makeAttributeKey("observation_source", PropertyMetaData.STRING);
        headingIndex = dict.makeAttributeKey("heading", PropertyMetaData.STRING);
        speedIndex = dict.makeAttributeKey("speed", PropertyMetaData.FLOAT);
        positiveIntIndex = dict.makeAttributeKey("positiveInt", PropertyMetaData.INTEGER);
        negativeDoubleIndex = dict.makeAttributeKey("negativeDouble", PropertyMetaData.DOUBLE);
        negativeLongIndex = dict.makeAttributeKey("negativeLong", PropertyMetaData.LONG);
        negativeFloatIndex = dict.makeAttributeKey("negativeFloat", PropertyMetaData.FLOAT);
        negativeIntIndex = dict.makeAttributeKey("negativeInt", PropertyMetaData.INTEGER);
    }

    public Product doFetch() {
        // Must run before the product is built, because the keys used below are null until it
        // does.
        defineDictionaryIfNeeded();

        try {
            Thread.sleep(3000L);
        } catch (Exception ex){}

        DictionaryProduct dp = new DictionaryProduct(getId(),
            getDescription(), dict);

        String personName               = "Jones";
        double latitude                 = +123.4567;
        double longitude                = +100.5700;
        // time and negativeLong come from two separate clock reads, so their magnitudes can differ
        // by a few milliseconds.
        long time                       = System.currentTimeMillis();
        String observationSourceName    = "eyes";
        String heading                  = "North";
        float speed                     = 5F;
        int positiveInt                 = 100;
        double negativeDouble           = -123.4567;
        long negativeLong               = -System.currentTimeMillis();
        float negativeFloat             = -5F;
        int negativeInt                 = -100;

        // Each setProperty call takes the overload for the value's Java type, matching the type
        // declared for its key.
        dp.setProperty(personIndex, personName);
        dp.setProperty(latitudeIndex, latitude);
        dp.setProperty(longitudeIndex, longitude);
        dp.setProperty(timeIndex, time);
        dp.setProperty(observationSourceIndex, observationSourceName);
        dp.setProperty(headingIndex, heading);
        dp.setProperty(speedIndex, speed);
        dp.setProperty(positiveIntIndex, positiveInt);
        dp.setProperty(negativeDoubleIndex, negativeDouble);
        dp.setProperty(negativeLongIndex, negativeLong);
        dp.setProperty(negativeFloatIndex, negativeFloat);
        dp.setProperty(negativeIntIndex, negativeInt);

        return dp;
    }
}
