/*
 * Writes a checkpoint of the executive through a PDIFWriter: first the exec options, then one
 * template node per known agent class, then every agent node, then "from"/"to" relations from each
 * sink to its sources. Agents come from two arrays of SortedHash sets. For agents in the
 * product-bearing set, the "persistentProduct" property is set to the product uid or removed
 * before the node is written, and products can be gathered into a ProductStore written to a
 * separate stream. The save overloads pick a configuration or property/value filter that decides
 * which agents and relations are written. When redundant-attribute suppression is on, idsSaved
 * lets later nodes write only the attributes that differ from an earlier node.
 */
package org.mitre.pam.executive;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Handler;
import org.mitre.pam.interfaces.IDictionary;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.PIM;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.product.view.ProductStore;
import org.mitre.pam.store.SourceSinkInfo;
import org.mitre.pam.util.SortedHash;
import org.mitre.pdif.eventParser.PDIFWriter;

/**
 * This implements the static elements of checkpoint and restore.
 */

public final
class PAMSave {
  private ExecCallbacks exec;
  private PropertySet execOptions;
  private SourceSinkInfo sourceSinkInfo;
  private SortedHash[] listOfThingsWithoutProduct;
  private SortedHash[] listOfThingsWithProduct;

  /**
   * Used while saving to report problems with Agent related data.
   */
  private Reporter reportingAgent;

  /**
   * Used to filter save only those things which have a given property.
   */
  private String filterProperty;

  /**
   * Used to filter save only those things which have a given property value.
   */
  private String filterValue;

  private String configurationName;

  /**
   * Key of the header attribute holding exec.getBuildNumber(0), written at the top of every save.
   */
  public static final String BULID_NUMBER_PREFIX = "psvsnb";

  /**
   * Null means suppression is off; otherwise it maps each id written so far in this checkpoint to
   * its property set, and it is emptied when checkPointObjects ends.
   */
  private Hashtable idsSaved; // <String, PropertySet>

  /**
   * Assigned at the start of checkPointObjects; saveNode and the saveNodeBehavior helpers write
   * through it, so they only work after that assignment.
   */
  private PDIFWriter pdifWriter;

  /**
   * Constructor
   */
  PAMSave (ExecCallbacks exec,
             Memento execOptions,
             SourceSinkInfo sourceSinkInfo,
             SortedHash[] listOfThingsWithoutProduct,
             SortedHash[] listOfThingsWithProduct) {

    this.exec = exec;
    // The memento passed in must really be a PropertySet, or this cast throws ClassCastException.
    this.execOptions = (PropertySet) execOptions;
    this.sourceSinkInfo = sourceSinkInfo;
    this.listOfThingsWithoutProduct = listOfThingsWithoutProduct;
    this.listOfThingsWithProduct = listOfThingsWithProduct;

    reportingAgent = exec.getExecAsAgent().getReporter();
  }

  /**
   * This outputs saved information to the given streams.
   * @param pout the stream to save parameterization information
   * @param prodOut the stream to save product information
   */
  void save (PDIFWriter pout,
                          PrintWriter prodOut) throws IOException {


    // Add header attribute record this files build number.
    pout.writeHeaderAttribute (BULID_NUMBER_PREFIX,
                               Integer.toString (exec.getBuildNumber (0)));

    // Objects come before connections because loading replays events in order, so nodes are
    // declared before connectNodes names them.
    checkPointObjects (pout, prodOut);
    checkPointConnections (pout);
  }

  /**
   * This saves information to the given stream.
   * @param pout the stream to save parameterization information
   */
  void save (PDIFWriter pout) throws IOException {
    // With no product stream, no products are stored and "persistentProduct" is removed from every
    // agent in the product set.
    save (pout, null);
  }

  /**
   * Any old map is emptied first; true starts a fresh map and false turns suppression off.
   */
  void setSuppressRedundantAttributes (boolean flag) {
    if (this.idsSaved != null) {
      this.idsSaved.clear ();
    }
    if (flag) {
      this.idsSaved = new Hashtable ();
    } else {
      this.idsSaved = null;
    }
  }

  /**
   * This outputs only those things which have the given property.
   * @param pout the stream to save parameterization information
   * @param property to filter save to
   * @param field value to filter save on
   */
  void save (PDIFWriter pout,
             String property, String field)
    throws IOException {

    // The filter is set only when both strings are non-empty; otherwise the fields keep whatever
    // they held before.
    if (property != null && property.length() != 0 &&
        field != null && field.length() != 0) {
      this.filterProperty = property;
      this.filterValue = field;
    }

    save (pout, null);
  }

  void saveConfiguration (PDIFWriter pout,
                          String configurationName)
    throws IOException {

    // An empty or null name leaves configurationName as it was.
    if (configurationName != null && configurationName.length() != 0) {
      this.configurationName = configurationName;
    }

    save (pout, null);
  }

  private void checkPointObjects (PDIFWriter out, PrintWriter prodOut) throws IOException {

    pdifWriter = out;

    // With suppression on, this records the options under id "exec".
    saveNode (execOptions, "exec", "exec");

    // Templates are written before agents so that their ids are already in idsSaved. For example,
    // if a template with id "X" was saved, an agent of kind "X" with the same "rate" value omits
    // "rate" and writes meta_sameAsParent instead.
    storeAgentTemplates ();

    ProductStore prodStore = null;
    if (prodOut != null) {
      prodStore = new ProductStore ();
    }

    for (int i = 0; i < listOfThingsWithProduct.length; i++) {

      Enumeration things = listOfThingsWithProduct[i].elements();
      while (things.hasMoreElements ()) {
        Agent mb = (Agent) things.nextElement ();

        // The product property is updated even for agents that the filter later skips.
        if (prodOut == null) {
          mb.removeProperty ("persistentProduct");
        } else {
          Product prod = mb.getPersistentProduct ();
          if (prod == null) {
            mb.removeProperty ("persistentProduct");
          } else {
            // The stored uid is what loadSavedProduct later looks up in its ProductStore to
            // restore the product.
            mb.setProperty ("persistentProduct", prod.getUid());
            prodStore.addToStore (prod);
          }
        }

        if (passesFilterCriteria (mb)) {
          try {
            PropertySet mem = (PropertySet) mb.getMemento ();
            saveNode (mem, mb.getKind (), mb.getId ());
          } catch (Exception e) {
            reportingAgent.reportException (e);
          }
        }
      }
    }

    // Products are stored and prodOut is closed only after every product-bearing agent has been
    // visited.
    if (prodOut != null) {
      prodStore.store (prodOut);
      prodOut.close ();
    }

    for (int i = 0; i < this.listOfThingsWithoutProduct.length; i++) {

      Enumeration things = this.listOfThingsWithoutProduct[i].elements();
      while (things.hasMoreElements ()) {
        Agent mb = (Agent) things.nextElement ();

        mb.removeProperty ("persistentProduct");

        if (passesFilterCriteria (mb)) {
          try {
            PropertySet mem = (PropertySet) mb.getMemento ();
            // These agents take their kind from the class-name lookup rather than from getKind.
            saveNode (mem, 
                      sourceSinkInfo.getNameFromJavaClass (mb.getClass ().getName ()),
                      mb.getId ());

          } catch (Exception e) {
            reportingAgent.reportException (e);
          }
        }
      }
    }

    // Clearing ends the diff scope, so the next checkpoint does not compare against nodes from
    // this one.
    if (idsSaved != null) {
      idsSaved.clear ();
    }
  }

  private void checkPointConnections (PDIFWriter out) throws IOException {

    // Sinks may be in any of the sets, so check every one:
    for (int i = 0; i < this.listOfThingsWithProduct.length; i++) {
      Enumeration items = this.listOfThingsWithProduct[i].elements();
      while (items.hasMoreElements ()) {
        Agent agent = (Agent)items.nextElement ();
        if (passesFilterCriteria (agent)) {
          // Only Sinks produce relations, one per source, and only when both ends pass the filter.
          if (agent instanceof Sink) {
            Enumeration pulls = ((ConnectedAgent)agent).getFullSourceElementEnumeration();
            while (pulls.hasMoreElements ()) {
              Agent pull = (Agent)pulls.nextElement ();
              if (passesFilterCriteria (pull)) {
                out.writeRelation (
                                   this.typeof (pull), "from", pull.getId (), 
                                   this.typeof (agent), "to", agent.getId ());
              }
            }
          }
        }
      }
    }
  }

  /**
   * Dictionaries and agents marked non-persistent are dropped first; after that a configuration
   * name takes precedence over a property filter when both are set.
   */
  private boolean passesFilterCriteria (Agent agent) {

    if (agent instanceof IDictionary) {
      // Don't bother saving dictionary. 
      return false;
    }

    // Skip agents marked as not persistent; the flag defaults to on
    if (!agent.getBooleanProperty ("meta_persistentAgent", true)) {
      return false;
    }

    if (this.configurationName != null) {
      return passesFilterCriteriaConfig (agent);
    }

    if (this.filterProperty != null) {
      return passesFilterCriteriaProperty (agent);
    }
    return true;
  }

  private boolean passesFilterCriteriaProperty (Agent agent) {

    // Example with filter "owner"="A": no owner or an empty owner is saved, "A" is saved, and "B"
    // is skipped.
    String value = agent.getProperty (this.filterProperty);
    if (value == null) {
      // Save all objects which do not have this property
      return true;
    }
    if (value.length() == 0) {
      return true;
    }
    return value.equals (this.filterValue);
  }

  private boolean passesFilterCriteriaConfig (Agent agent) {

    // Public agents are always saved, others only by their creator's configuration
    String exposure = agent.getStringProperty ("exposure", "public");
    // An empty exposure counts as public; any other non-public agent is saved only when its
    // "creator" equals configurationName.
    boolean exposurePublic = exposure.length () == 0 || exposure.equals ("public");
    if (exposurePublic) {
      return true;
    }
    return this.configurationName.equals (agent.getProperty ("creator"));
  }

  private String typeof (Object foo) {
    // Check and see which class it is derived from

    // let's consult the dictionary:
    String type = sourceSinkInfo.getNameFromJavaClass (foo.getClass ().getName ());

    // An unknown class is reported through the assert, and the relation is still written with
    // "<unknown>" as its type.
    reportingAgent.assert_ (type != null, 
                    "Exec unknown type : " , foo.getClass ().getName (),
                    null, null);
    if (type == null) {
      return "<unknown>";
    } else {
      return type;
    }
  }

  /**
   * Picks the name by interface, testing PIM, then DIM, then Handler; anything else is reported
   * and yields "<unknown>".
   */
  private String typeofOld (Object foo) {
    // Check and see which class it is derived from
    if (foo instanceof PIM) {
      return "PIM";
    } else if (foo instanceof DIM) {
      return "DIM";
    } else if (foo instanceof Handler) {
      return "juggler";
    } else {
      reportingAgent.assert_ (false, 
                      "Exec unknown old type : " , foo.getClass ().getName (),
                      null, null);
      return "<unknown>";
    }
  }

  /**
   * A key is written when its value is non-null and either there is no parent or the value differs
   * from the parent's value for that key.
   */
  private void saveNodeBehavior (PropertySet hash, PropertySet parentProperties) throws IOException {

    Enumeration e = hash.keys();

    while (e.hasMoreElements ()) {
      String key = (String) e.nextElement ();
      Object val = hash.getPropertyAsObject (key);
      if (val != null && (parentProperties == null ||
                          (!val.equals (parentProperties.getPropertyAsObject (key)
                                        )
                            )
                          )
          ) {
        pdifWriter.writeAttributeValue (key, val);
      }
    }
  }

  /**
   * Writes every entry of the add-on table with no comparison against a parent.
   */
  private void saveNodeBehavior (Hashtable hash) throws IOException {

    Enumeration e = hash.keys();

    while (e.hasMoreElements ()) {
      String key = (String) e.nextElement ();
      pdifWriter.writeAttributeValue (key, hash.get (key));
    }
  }

  private void saveNode (PropertySet pSet, String kind, String id) throws IOException {

    pdifWriter.writeNode (kind, id);

    // The parent is the earlier node whose id equals this node's kind, which matches how PAMLoad
    // resolves parent attributes by kind.
    PropertySet parentProperties = (this.idsSaved == null ?
                            null :
                            (PropertySet) this.idsSaved.get (kind)
                            );
    if (parentProperties != null) {
      pdifWriter.writeAttributeValue ("meta_sameAsParent", "true");
    }

    saveNodeBehavior (pSet, parentProperties);
    if (pSet.addOn != null) {
      saveNodeBehavior (pSet.addOn);
    }

    if (this.idsSaved != null) {
      // Recording the node by id makes it a possible parent for later nodes whose kind is this id.
      this.idsSaved.put (id, pSet);
    }
  }

  private void storeAgentTemplates () throws IOException {

    Enumeration e = sourceSinkInfo.getListOfJavaClassNames ();
    while (e.hasMoreElements ()) {
      String className = (String) e.nextElement ();
      // A class with no spare instance gives null, and storeOneTemplate writes nothing for it.
      Agent agent = sourceSinkInfo.getUnusedInstanceFromJavaClassName (className);
      storeOneTemplate (agent);
    }
  }

  private void storeOneTemplate (Agent agent) throws IOException {

    if (agent != null) {
      PropertySet memento = (PropertySet) agent.getMemento ();
      
      saveNode (memento, agent.getKind (), agent.getId ());

      // Written straight after saveNode, so it belongs to the template node; PAMLoad needs it to
      // define the module alias. It is not in the memento and so is not part of what idsSaved
      // records.
      pdifWriter.writeAttributeValue ("javaClass", agent.getClass ().getName ());
    }
  }

}
