package org.mitre.pam.product.view;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Random;

import org.mitre.pam.executive.PropertySet;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.AttributeKey;
import org.mitre.pdif.eventParser.BadPDIFException;
import org.mitre.pdif.eventParser.PDIFItem;
import org.mitre.pdif.eventParser.PDIFWriter;
import org.mitre.pdif.eventParser.ParseEvent3;
import org.mitre.pdif.eventParser.ValueList;

/**
  * The basic implementation of the product interface.  While many things are
  * known to be necessary for any product, nothing may be assumed about the
  * product's content.
  */
public abstract class ProductShell extends Observable implements Product,
PDIFItem,Serializable {

/**
 * Shared by all products and set through setExec. assert_ and reportException go through reporter,
 * so it must be set before either is reached; it is also passed into every new property set.
 */
static protected Reporter reporter;
static protected ExecCallbacks exec;
static String
  CHANGED_ID="idChanged",
  CHANGED_DESCRIPTION="descriptionChanged";
static final String PDIF_CONTENT="content";
static final String PDIF_PRODUCT="product";
public static final String TOPIC_SEPARATOR=",";

/**
 * One generator, seeded from the clock, serves every instance.
 */
static Random rand=new Random(System.currentTimeMillis());
/**
 * Assigned before any constructor body runs. Because it is transient it is not serialized, so
 * readObject assigns a fresh one.
 */
protected transient String uid=generateUid();
protected Date modificationDate;
protected PropertySet properties;

public ProductShell(String id,String description) {
  // this() must come first, because it creates the property set that setDescription and setId
  // write to. Both setters notify observers, but none can be registered yet.
  this();
  setDescription(description);
  setId(id);
  // Default lifetime, stored as the string property lifeTimeLong.
  setLifetime(259200L);
  modificationDate=new Date();
}

public ProductShell() {
  createBagOfProperties();
}

void createBagOfProperties() {
  // getKind() returns the runtime class name, even when called from a subclass constructor.
  properties=new PropertySet(getKind(),"generic",reporter);
}

private static String generateUid() {
  // Builds "bp" plus the magnitude of a random long, e.g. -42 gives "bp42". 42 and -42 give the
  // same uid, and Long.MIN_VALUE stays negative when negated, so its uid keeps a minus sign.
  long uid=rand.nextLong();
 
  return new StringBuffer("bp").append(Long.toString(uid>0?uid:-uid)).toString();
}

public String getId() { 
 String id=properties.getProperty("id");
 // Never null: a missing id reads as "".
 return id==null?"":id;
}

public String getTopic() {
 return getProperty("topic");
}

public void setTopic(String topic) {
 setProperty("topic",topic);
}

public String getDescription() {
 return properties.getStringProperty("description","");
}

/** Set a description for this entity.  A notification must be made when the description
  * is set/changed, have the observers notified
  */
public void setDescription(String description) {
 // A null description is stored as "".
 if(description==null) description="";
 properties.setProperty("description",description);
 // Notify all observers that an event has occurred with this product.
 // This will drive the property and gui updates.
 setChanged();
 // Observable notifies only after setChanged. The argument lets observers tell a description
 // change from an id change.
 notifyObservers(CHANGED_DESCRIPTION);
}

public Date getModificationDate() {
  return modificationDate;
}

public void setModificationDate(Date date) {
  modificationDate=date;
}

public void setModificationDate(long date) {
  modificationDate=new Date(date);
}

/** Most products need a method to get their content object.  This has to
  * be a sub-class responsibility because most of the important stuff in
  * a product is in the content and the content can be anything.  Even "java.lang.String"
  */
public abstract Object getContent();

public String getProperty(String propertyName) {
  return properties.getProperty(propertyName);
}

public ValueList getPropertyValues(String property) {
  return properties.getPropertyValues(property);
}

public boolean getBooleanProperty(String property,boolean defaultValue) {
  return properties.getBooleanProperty(property,defaultValue);
}

public int getIntegerProperty(String property,int defaultValue) {
  return properties.getIntegerProperty(property,defaultValue);
}

public long getLongProperty(String property,long defaultValue) {
  return properties.getLongProperty(property,defaultValue);
}

public Object getPropertyAsObject(String property) {
  return properties.getPropertyAsObject(property);
}

public double getDoubleProperty(String property,double defaultValue) {
  return properties.getDoubleProperty(property,defaultValue);
}

public String getStringProperty(String property,String defaultValue) {
  return properties.getStringProperty(property,defaultValue);
}

public boolean isProperty(String propertyName) {
  return properties.isProperty(propertyName);
}

/**
 * A null value removes the property. id and description go through their setters, so observers
 * hear of the change and an empty id is replaced.
 */
public void setProperty(String propertyName,String value) {
  if(value==null) {
   removeProperty(propertyName);
   return;
  }
  if(propertyName.equals("id")) setId(value);
   else if(propertyName.equals("description")) setDescription(value);
   else properties.setProperty(propertyName,value);
}

public void setPropertyValues(String property,ValueList value) {
  if(value==null) {
    removeProperty(property);
    return;
  }
  properties.setPropertyValues(property,value);
}

public void setProperty(String property,boolean value) {
  // Stored as text, e.g. true gives "true" and 5 gives "5".
  setProperty(property,value?"true":"false");
}

public void setProperty(String property,int value) {
  setProperty(property,Integer.toString(value));
}

public void setProperty(String property,double value) {
  setProperty(property,Double.toString(value));
}

public void setProperty(String property,long value)
{
	setProperty(property,Long.toString(value));
}

/**
 * Remove the named property value from this product.
 * @param propertyName the name or -Dx.y variable of the property to remove.
 */
public void removeProperty(String propertyName)
{
	properties.removeProperty(propertyName);
}
/**
 * If the property exists as a per-context proxy, that is if the property is fully specified
 * and we are in a container context then remove the property entirely.  If the property is not
 * full specified or the context is independent, just remove it from here.
 * @param property the property to remove
 */
public void removePropertyAndRemoteCopies(String property) {
properties.removePropertyAndRemoteCopies(property);
}

public int getCurrentDimension(String property) { return properties.getCurrentDimension(property); }

/**
 * Get properties from other object and place them on this product.
 * @param fromName the name or -Dx.y variable of the property to copy.
 * @param fromOther the other object who possesses the property to copy
 * @param newName the new name or -Dx.y variable of the property to place on this product.
 * @see org.mitre.pam.interfaces.HasProperties#getProperty
 * @see org.mitre.pam.product.view.ProductShell#setProperty
 */
public void copyPropertyFromAs(String fromName,HasProperties fromOther,String newName) {
// A value with more than one entry is copied as a list; otherwise the single value is copied, and
// a null one removes newName here.
int dimension=fromOther.getCurrentDimension(fromName);
if(dimension>1)
setPropertyValues(newName,fromOther.getPropertyValues(fromName));
else
setProperty(newName,fromOther.getProperty(fromName));
}

public void removeProperty(AttributeKey propertyKey)
	{
	properties.removeProperty(propertyKey);
	}

public void removePropertyAndRemoteCopies(AttributeKey propertyKey) {
removePropertyAndRemoteCopies(propertyKey.toString());
}

public ValueList getPropertyValues(AttributeKey propertyKey) {
  return getPropertyValues(propertyKey.toString());
}

public void setPropertyValues(AttributeKey propertyKey,ValueList values) {
  if(values==null) {
    removeProperty(propertyKey);
    return;
  }
  properties.setPropertyValues(propertyKey,values);
}

public Boolean getProperty(AttributeKey propertyKey,Boolean defaultValue) {
	return properties.getProperty(propertyKey,defaultValue);
}

public String getProperty(AttributeKey propertyKey,String defaultValue) {
	return properties.getProperty(propertyKey,defaultValue);
}

public Integer getProperty(AttributeKey propertyKey,Integer defaultValue) {
	return properties.getProperty(propertyKey,defaultValue);
}

public Long getProperty(AttributeKey propertyKey,Long defaultValue) {
	return properties.getProperty(propertyKey,defaultValue);
}

public Double getProperty(AttributeKey propertyKey,Double defaultValue) {
	return properties.getProperty(propertyKey,defaultValue);
}

public void setProperty(AttributeKey propertyKey,String value) {
  if(value==null) {
    removeProperty(propertyKey);
    return;
  }
  // Same routing as the String-named setProperty.
  if(propertyKey.getName().equals("id")) setId(value);
   else if(propertyKey.getName().equals("description")) setDescription(value);
   else properties.setProperty(propertyKey,value);
}

/**
 * The typed AttributeKey setters write straight to the property set: no null removal, no id or
 * description routing, and no notification.
 */
public void setProperty(AttributeKey propertyKey,Boolean value)
	{
	properties.setProperty(propertyKey,value);
	}

public void setProperty(AttributeKey propertyKey,Integer value) {
  properties.setProperty(propertyKey,value);
}

public void setProperty(AttributeKey propertyKey,Long value) {
  properties.setProperty(propertyKey,value);
}

public void setProperty(AttributeKey propertyKey,Double value) {
  properties.setProperty(propertyKey,value);
}

public void setProperty(AttributeKey propertyKey,boolean value) {
  properties.setProperty(propertyKey,value);
}

public void setProperty(AttributeKey propertyKey,int value) {
  properties.setProperty(propertyKey,value);
}

public void setProperty(AttributeKey propertyKey,long value) {
  properties.setProperty(propertyKey,value);
}

public void setProperty(AttributeKey propertyKey,double value) {
  properties.setProperty(propertyKey,value);
}

public boolean isProperty(AttributeKey propertyKey) {
  return properties.isProperty(propertyKey);
}


/** Return the internal UID for this object.  It is important that this object be visible
  * to external users although they shouldn't be changing it.
  */
public String getUid() {
  return uid;
}

public String getKind() { return getClass().getName(); }

/** Get a list of the properties on this product.
  * @return properties - the property keys
  */
public Enumeration getProperties() {
  return properties.getProperties();
}     

/** This method is for changing the uid by loading.  This will usually only be
  * called during a load.
  */
protected void setUid(String uid) {
  // Keeps the property set tied to the new uid.
  this.uid=uid;
  properties.setParentInfo(getKind(),uid);
}

/** Set the lifetime after which this product should expire.
  */
public void setLifetime(long life) {
  setProperty("lifeTimeLong",Long.toString(life));
}

/** Get the lifetime after which this product should expire.
  */
public long getLifetime() {
  String lifetime=getProperty("lifeTimeLong");
  // Throws NumberFormatException when lifeTimeLong is missing or not a number.
  return Long.parseLong(lifetime);
}

/** Set the product's id, a short text nickname to display for this guy
  */
public void setId(String id) {
  // The stored id is never null or empty: such an id is reported through assert_ and replaced by
  // "<no id>".
  if(id==null||id.length()==0) {
    /* This code catches products that were created with null/empty ids. */
    assert_(false,"product set with null id");
    id="<no id>";
  }
  properties.setProperty("id",id);
  // Notify all observers that an event has occurred with this product.
  // This will drive the property and gui updates.
  setChanged();
  notifyObservers(CHANGED_ID);
}

//ParseEvent3 version of PDIFSerialIn
void PDIFSerialIn(ParseEvent3 pEvent) {
  int type;

  // The uid comes from the node id before any attribute is applied.
  setUid(pEvent.node.id); 
  // Any exception is reported, not rethrown; attributes applied before it stay applied. The first
  // event that is not an attribute ends the loop and has already been consumed.
  try {
   // read the attribute value events that follow the node
   for(type=pEvent.next();type==22;type=pEvent.next()) {
    String value=pEvent.attribute.getValue();
    // A null attribute value is loaded as "".
    if(value==null) value="";
    loadPart(pEvent.attribute.name,value);
   }
  } catch(IOException e) { reportException(e);}
    catch(BadPDIFException e) { reportException(e); }
    catch(Exception e) { reportException(e); }
}

public static void setExec(ExecCallbacks exec,Reporter reporter) {
  ProductShell.exec=exec;
	ProductShell.reporter=reporter;
}

protected void reportException(Throwable e) { reporter.reportException(e); }

protected void assert_(boolean cond, String msg) { reporter.assert_(cond,msg,null,null,null); }

/**
 * Reverses storeParts: modificationDate is read back as milliseconds, and an unparsable value
 * leaves the date unchanged. Any name starting with "content" goes to loadContent. The rest go
 * through setProperty, so id and description still notify.
 */
private void loadPart(String attribute,String value) { 
long modDate;
	  if(attribute.equals("id"))
		setId(value);
	  else if(attribute.equals("description"))
		setDescription(value);
	  else if(attribute.equals("modificationDate")) {
	  	try {
	  	  modDate=Long.parseLong(value);
	  	  setModificationDate(modDate);
	  	} catch(NumberFormatException nfe) { }
	  } else if(attribute.startsWith(PDIF_CONTENT,0)) 
		loadContent(attribute,value);
	  else
		setProperty(attribute,value);
}

protected abstract void storeContent(PDIFWriter pdifOut) throws IOException;

protected abstract void loadContent(String name,String value);

public void storeRelations(PDIFWriter pdifOut) throws IOException {

}

/**
 * Writes the node, then the modification date, then each property, then the content.
 */
public void storeParts(PDIFWriter pdifOut) throws IOException {
  String property;
  ValueList values;
  Enumeration e;

  pdifOut.writeNode(getKind(),getUid());
  // modificationDate must be set first: the no-arg constructor leaves it null.
  pdifOut.writeAttributeValue("modificationDate",getModificationDate().getTime());
  for(e=getProperties();e.hasMoreElements();) {
    property=(String)e.nextElement();
    if(property==null) assert_(false,"ProductShell.storeParts with null property "+getId());
    values=getPropertyValues(property);
    if(values==null) assert_(false,"ProductShell.storeParts with null property value "+getId());
    if(values!=null) pdifOut.writeAttributeValue(property,values);
  }  
  storeContent(pdifOut);
}

/**
 * It is a convenience method. Copy the modification date and the properties
 * (except mementoUid) of this product into the other product.
 * This is an internal method. clones use the other methods.
 */
  protected void cloneTo(ProductShell clone) {
  String attr,value;
  Enumeration attrs;

  // The clone shares this Date instance rather than a copy.
  clone.modificationDate=modificationDate;
  if(!(properties.size()>0)) return;
  for(attrs=properties.getProperties();attrs.hasMoreElements();) {
    attr=(String)attrs.nextElement();
    value=properties.getProperty(attr);
    // mementoUid is never copied.
    if(!attr.equals("mementoUid")) clone.setProperty(attr,value);
  }

}

/**
 * Clone a product, yet refer to the content of the product.
 */
public Product cloneWithFirstLevelReferences() {
  return cloneWithFirstLevelReferences(getId(),getDescription());
}

public abstract Product cloneWithFirstLevelReferences(String newId,String newDescription);

public abstract Product cloneShallow(String newId,String newDescription);

/**
 * Clone a product, but don't refer to the content of the product.
 */
public Product cloneShallow() {

  return cloneShallow(getId(),getDescription());
}

public abstract Product cloneDeeper(String newId,String newDescription);

public Product cloneDeeper() {
  return cloneDeeper(getId(),getDescription());
}

/**
 * The "apply" method is part of the visitor pattern implementation used to
 * walk the product tree.  ProductShell implements the Visitee side of this
 * pattern.
 */
public void apply(ProductFilter filter) {

  // Allow the filter to return false to abort traversal.
  if(!filter.filter(null,this)) { 
    return;
  }
 
  // Have the filter visit the children.
  // Dispatch to the subclass implementations of mapply, giving each a 
  // chance to evaluate and apply the filter to their children.
  mapply(filter);
}

// Dispatcher method to help implement the Visitor pattern for product traversal.  
// This method needs to be sub-classed and each class needs to know how to traverse
// into their children.
// The method should return false to abort any further traversal.
protected abstract boolean mapply(ProductFilter filter);

private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
in.defaultReadObject();
// A deserialized product gets a uid different from its source's.
uid=generateUid();
}

public String toString() {
  String id;

  id=getId();
  if(id==null) return super.toString();
  // An id of abc gives: Product "abc".
  return new StringBuffer("Product \"").append(id).append("\"").toString();
}
/**
 * For products contained within other products, get the root of the containment tree.
 * @return the product that is the complete product to retain.
 */
public abstract Product getRoot();
public abstract boolean canContainProducts();
public abstract void decrementUsage(Object user);
public abstract double getSizeInBytesAsDouble();
public abstract void incrementUsage(Object user);
public abstract Enumeration getRelatedPDIFItems();

}
