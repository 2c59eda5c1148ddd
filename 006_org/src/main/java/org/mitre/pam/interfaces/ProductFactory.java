package org.mitre.pam.interfaces;

import java.net.URL;
import java.util.Vector;

import org.mitre.pam.store.FileRef;

/**
 * The makeProduct overloads differ only in the type of the content argument (String, URL, FileRef
 * or byte[]). A bare null content would match all four, so the compiler rejects it unless it is
 * cast to one of them. Topic may be null in every factory method.
 */
public interface ProductFactory
{
    /**
     * Creates and returns a Product
     *
     * @param uid the uid of the new Product
     * @param topic a topic for the product (may be null)
     * @param content the content of the Product
     * @return the created Product
     */
    public Product makeProduct( String uid, String topic, String content );


    /**
     * Creates and returns a Product
     *
     * @param uid the uid of the new Product
     * @param topic a topic for the product (may be null)
     * @param content the content of the Product
     * @return the created Product
     */
    public Product makeProduct( String uid, String topic, URL content );


    /**
     * Creates and returns a Product
     *
     * @param uid the uid of the new Product
     * @param topic a topic for the product (may be null)
     * @param content the content of the Product
     * @return the created Product
     */
    public Product makeProduct( String uid, String topic, FileRef content );


    /**
     * Creates and returns a Product
     *
     * @param uid the uid of the new Product
     * @param topic a topic for the product (may be null)
     * @param content the content of the Product
     * @return the created Product
     */
    public Product makeProduct( String uid, String topic, byte[] content );


    /**
     * Creates and returns an empty ContainerProduct
     *
     * @param uid the uid of the new Product
     * @param topic a topic for the product (may be null)
     * @return the created Product
     */
    public ContainerProduct makeVectorProduct( String uid, String topic );


    /**
     * Creates and returns a ContainerProduct
     *
     * @param uid the uid of the new Product
     * @param topic a topic for the product (may be null)
     * @param subProds a Vector of sub-Products to put init it
     * @return the created Product
     */
    public ContainerProduct makeVectorProduct( String uid, String topic, Vector subProds );


    /**
     * Creates and returns a ProductPool
     *
     * @param whatToPout
     * @param whereToPut
     * @return the created ProductPool
     */
    public ProductPool makeProductPool( Object whatToPout, Product[] whereToPut );

}
