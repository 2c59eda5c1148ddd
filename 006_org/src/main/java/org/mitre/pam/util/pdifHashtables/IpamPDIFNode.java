package org.mitre.pam.util.pdifHashtables;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.executive.PropertySet;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.MetaData;
import org.mitre.pam.util.PAMDate;
import org.mitre.pdif.eventParser.ValueList;

/**
 * Node whose owner is stored URL-encoded and whose "meta_attr_" attributes can be diverted into a
 * metadata table.
 */
public class IpamPDIFNode extends PDIFNode

{

  public static String EXPOSURE_VERB = "exposure";
  public static String EXPOSURE_PRIVATE = "private";
  public static String EXPOSURE_PUBLIC = "public";
  public static String ENABLED = "enabled";
  public static String OWNER = "creator";
  public static final String LAST_MOD_VERB = "bert_lastModified";

  protected boolean useMetaData;
  protected Hashtable metaData;

  static String lastTestedOwner = null;
  static String lastTestedCodedOwner = null;
  static String lastSetOwner = null;
  static String lastSetCodedOwner = null;

  public boolean hasInputs()
  {
    return getBooleanProperty("meta_hasInputs", false);
  }

  public boolean hasOutputs()
  {
    return getBooleanProperty("meta_hasOutputs", false);
  }

  public boolean hasSchedule()
  {
    return getBooleanProperty("meta_hasSchedule", false);
  }

  public boolean isEnabled()
  {
    return getBooleanProperty(ENABLED, false);
  }

  public boolean isPublic()
  {
    return getStringProperty(EXPOSURE_VERB, "").equals(EXPOSURE_PUBLIC);
  }

  public boolean isOwned()
  {
    // Reference comparison against the default value passed in.
    return getStringProperty(OWNER, "") != "";
  }

  public boolean isOwnedBy(String testOwner)
  {
    // These cache fields are static and shared by every node. They re-encode only when a different
    // String instance is passed.
    if (lastTestedOwner != testOwner) {
      lastTestedCodedOwner = java.net.URLEncoder.encode(testOwner);
      lastTestedOwner = testOwner;
    }

    String owner = getOwner();

    return (owner.equals(lastTestedCodedOwner));
  }

  public void setOwner(String owner)
  {
    if (lastSetOwner != owner) {
      lastSetCodedOwner = java.net.URLEncoder.encode(owner);
      lastSetOwner = owner;
    }

    setProperty(OWNER, lastSetCodedOwner);
  }

  public IpamPDIFNode(String type, String id, Reporter reporter)
  {
    super(type, id, new PropertySet(type, id, reporter));
  }

  public IpamPDIFNode(String type, String id, HasProperties hasProperties)
  {
    super(type, id, hasProperties);
  }

  private String getOwner()
  {
    return getStringProperty(OWNER, "");
  }

  public void touch( )
  {
    setProperty(LAST_MOD_VERB, new PAMDate().toString());
  }

  /** This variant of setting the values ignores "mementoUid", "mementoKind" and any
   * property that starts with "cache.".  Properties starting with "meta_attr_" are not
   * stored as attributes; when metadata is in use they are put into the metadata table.
   *
   * @param propertyName The name of the property to set.
   * @param values The set of values to install into that property.
   */
  public void setPropertyValues(String propertyName, ValueList values)
  {
    if ("mementoUid".equals(propertyName))
      return;

    if ("mementoKind".equals(propertyName))
      return;

    if (propertyName.startsWith("cache."))
      return;

    // When metadata is off, these attributes are dropped entirely and are not stored as ordinary
    // properties either.
    if (propertyName.startsWith("meta_attr_"))
    {
      if (useMetaData)
      {
        if (metaData == null)
          metaData = new Hashtable(30);

        // The prefix is stripped, e.g. "meta_attr_color" becomes key "color". A later value for
        // the same key replaces the earlier one.
        String prop = propertyName.substring("meta_attr_".length());
        metaData.put(prop, new MetaData(prop, values));
      }
      return;
    }

    super.setPropertyValues(propertyName, values);
  }


  /** Turns on metadata use and copies the "meta_attr_" attributes already
   * stored on this node into its metadata.
   */
  public void buildMetaDataFromExistingAttributes()
  {
    // Set first, so any later "meta_attr_" values also go to the table instead of being dropped.
    useMetaData = true;

    if (metaData == null)
      metaData = new Hashtable(30);

    Enumeration e = getProperties();
    while (e.hasMoreElements())
    {
      String attr = (String) e.nextElement();
      if (attr.startsWith("meta_attr_"))
      {
        String prop = attr.substring("meta_attr_".length());
        metaData.put(prop, new MetaData(prop, getPropertyValues(attr)));
      }
    }
  }

  /**
   * Unlike setPropertyValues, this single-value path stores "meta_attr_" names as ordinary
   * properties.
   */
  public void setProperty(String propertyName, String value)
  {
    // ignore these properties
    if ("mementoUid".equals(propertyName))
      return;

    if ("mementoKind".equals(propertyName))
      return;

    if (propertyName.startsWith("cache."))
      return;

    super.setProperty(propertyName, value);
  }

  public void setUseMetadata(boolean flag)
  {
    this.useMetaData = flag;
  }
}
