package org.mitre.pam.interfaces;

import java.util.Date;

/**
 * The Product is the interface used to represent data in the PAM system.
 */
public interface Product extends Summary, Nameable, HasKeyedProperties
{
    /**
     * Keys for the keyed properties a Product carries. Code that looks a property up uses this
     * exact string, so changing a value here stops it from finding properties stored under the old
     * string. Interface fields are implicitly final, so these cannot be reassigned.
     */
    public static String PROPERTY_ROOT                      = "root";
    public static String PROPERTY_SUPPORT_COMPONENT         = "supportComponent";    
    /**
     * The key string is "lifeTimeLong", which differs from the constant's name; always refer to it
     * through the constant rather than retyping the spelling.
     */
    public static String PROPERTY_LIFETIME                  = "lifeTimeLong";
    public static String PROPERTY_TOPIC                     = "topic";
    /**
     * Unlike its neighbours, this is a prefix rather than a complete key, and it has no PROPERTY_
     * in its name.
     */
    public static String PRODUCT_PREFIX                     = "product_";
    /**
     * The stored key starts with "dbg", which the constant's name leaves out.
     */
    public static String PROPERTY_USED_BY_AGENT             = "dbgUsedByAgent";
    public static String PROPERTY_ID                        = "id";
    public static String PROPERTY_DESCRIPTION               = "description";
    /**
     * The modification date changes only when the product is modified through this interface;
     * changing the content directly leaves it as it was.
     */
    public static String PROPERTY_MODIFICATION_DATE         = "modificationDate";              
    
    /**
     * Returns the date at which the product was last modified.
     * Note that modfying a product using the Product interface will change the modification date, but modifying
     * the product in other ways (e.g. by getting at the content directly) will not.
     *
     * @return this product's modification date
     */
    public Date getModificationDate();

    /**
     * Set the modification date to the input Date.
     *
     * @param newDate the new date
     */
    public void setModificationDate( Date newDate );

    /**
     * Sets the last modified date to the input long (or millisecond) date
     *
     * @param newMilli the new date
     */
    public void setModificationDate( long newMilli );

    /**
     * This determines the lifetime of the given node.
     *
     * @return the product's lifetime
     */
    public long getLifetime();


    /**
     * Gets the data in the Product.
     * Do not rely on the static type of the data returned by this call -
     * Instead, use findComponent to determine if a particular
     * capability is supported, or cast based on the global conventions of
     * the PAM.  In particular, always assume that the result may
     * be null - always test for this condition
     *
     * @return the data in the Product
     * @see #findComponent
     */
    public Object getContent();


    /**
     * Get a unique identifier for this Product.
     *
     * @return String the unique identifier
     */
    public String getUid();


    /**
     * Gets the topic for this Product.  The topic of a Product is a
     * free-format description of the type of data in that Product.
     * Topics are especially important for text-oriented data flows
     * where subgraphs that correspond to Product Trees look for incoming
     * Products with particular topics.
     *
     * @return the topic of this Node
     */
    public String getTopic();

    /**
     * Gets an approximation for the size of this product
     * @return a double representing an approximation of the number
     *         of bytes in this product's content
     */
    public double getSizeInBytesAsDouble();

    /**
     * Set a free-format description of the type of data in that Product.
     *
     * @param newTopic the topic string for this Product
     */
    public void setTopic( String newTopic );


    /**
     * Deep-clone this Product and all of its descendants, but
     * just leave the internal Product pointers valid as they
     * were at the top level only
     *
     * @return the deep-cloned product
     */
    public Product cloneWithFirstLevelReferences();
    
    
    /**
     * Deep-clone this Product and all of its descendants, but
     * just leave the internal Product pointers valid as they
     * were at the top level only
     *
     * @return the deep-cloned product
     */
    public Product cloneWithFirstLevelReferences( String suffixToAppendToObjectId, String suffixToAppendToTopic );

    
    /**
     * Clone and update the UIDs and suffixentially translate the content
     * WARNING!!! - use with care - if the content is mutable it may be destructive.
     * For example if the content is a cell array, it is often the case that one
     * cell references others, so they all have to be updated.  Make sure your
     * sub-products have not already been processed by a product filter.
     */
    public Product cloneShallow( String suffixToAppendToObjectId, String suffixToAppendToTopic );
    
    
    /**
     * Clone and update the UIDs and append "_Shallow" to the topic (if the topic is
     * present). Translate the UIDs in the content
     * WARNING!!! - use with care - if the content is mutable it may be destructive.
     * For example if the content is a cell array, it is often the case that one
     * cell references others, so they all have to be updated.  Make sure your
     * sub-products have not already been processed by a product filter.
     */
    public Product cloneShallow();
    
    
    /**
     * Perform setUniquiferSuffix() and getProductFactory().getContainerCopy()
     * for all subProducts.  Translate the UIDs in the content.
     * WARNING!!! - use with care - if the content is mutable it may be destructive.
     * For example if the content is a cell array, it is often the case that one
     * cell references others, so they all have to be updated.  Make sure your
     * sub-products have not already been processed by a product filter.
     */
    public Product cloneDeeper( String suffixToAppendToObjectId, String suffixToAppendToTopic );
    
    
    /**
     * Perform setUniquiferSuffix() and getProductFactory().getContainerCopy()
     * for all subProducts. Change the topic by appending "_Deep" (if there is a topic).
     * Translate the UIDs in the content.
     * WARNING!!! - use with care - if the content is mutable it may be destructive.
     * For example if the content is a cell array, it is often the case that one
     * cell references others, so they all have to be updated.  Make sure your
     * sub-products have not already been processed by a product filter.
     */
    public Product cloneDeeper();


    /**
     * Runs the given {@link ProductFilter} on this product and its contents.
     * Useful for things like hiding or summarization.
     *
     * @param theFilter - a {@link ProductFilter} object to run on each product
     */
    public void apply( ProductFilter theFilter );



    /**
     * Sets the description of the product.
     */
    public void setDescription( String newDescription );


    /**
     * Tells the product than an attached object is using it.
     *
     * @param user the attached object
     */
    public void incrementUsage( Object user );

    /**
     * Tells the product that an attached object is no longer using it.
     *
     * @param user the attached object
     */
    public void decrementUsage( Object user );
    
    /**
     * Returns true if this product can contain other products, false otherwise.
     * For example, this method should return true if the implementing object is
     * a ContainerProduct, and false for a normal Product.
     */
    public boolean canContainProducts();
    
    
    /**
     * Returns the root of the container hierarchy if the product is a component parent.
     * A normal product with no parent returns a reference to itself.
     */
    public Product getRoot();
}
