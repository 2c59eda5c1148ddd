package org.mitre.pam.executive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.product.view.ProductStore;
import org.mitre.pam.store.IntegrityException;
import org.mitre.pdif.eventParser.BadPDIFException;
import org.mitre.pdif.eventParser.ConnectorEnd;
import org.mitre.pdif.eventParser.ParseEvent2;
import org.mitre.pdif.eventParser.ParseEvent3;

/**
 * This implements the static elements of checkpoint and restore
 */

final
class PAMLoad {
  private ExecToEditor exec;

  private Reporter reporter;
  /**
   * Maps each id read in the current load to its attribute table. Type definitions and instances
   * share this table, so later objects can name either as their kind and inherit through
   * meta_sameAsParent.
   */
  private Hashtable idsLoaded = new Hashtable (150);
  /**
   * Set only as a side effect of loadHashtable when a javaClass attribute is read. It is reset
   * before each type definition so one type cannot pick up another's class.
   */
  private String javaClassName;

  /**
   * Constructor
   */
  public PAMLoad (ExecToEditor exec) {
    // The reporter is fetched once, here, and used for every problem found during later loads.
    this.exec = exec;
    reporter = exec.getExecAsAgent().getReporter();
  }

  /**
   * This method restores information from the passed stream
   * @param fin a stream to read from, probably the contents of an
   * executive checkpoint file
   */
  public
  void load (Reader fin) throws IntegrityException {
    try {
      ParseEvent3 pEvent = new ParseEvent3 (fin);

      // Parse and interpret the document!
      try {
        for (;;) {
          try {
            int type = pEvent.next ();
            if (type == 19) {
              // End of document
              break;
            } else if (type == 20) {
              // Object Definition
              
              String kind = pEvent.node.kind.intern ();
              String id = pEvent.node.id;
              
              // kind was interned above, so == against these literals compares content.
              if (kind == "pimType" || kind == "dimType" ||
                  kind == "jugglerType" || kind == "daemonType" ||
                  kind == "moduleType") {
                // New module type definition comming up:
                Hashtable initialAttributes = new Hashtable ();
                javaClassName = null;
                ////////////////////////
                // This is the actual parsing of attributes for this object.
                loadHashtable (pEvent, initialAttributes, null);
                ////////////////////////
                idsLoaded.put (id, initialAttributes);
                
                
                // A type with no javaClass ends the whole load, because BadPDIFException is caught
                // outside the loop. Its attributes are already in idsLoaded by then.
                if (javaClassName != null && javaClassName.length() != 0) {
                  exec.defineModuleAlias (id, javaClassName);
                } else {
                  throw new BadPDIFException ("Attempt to define new " +
                                              pEvent.node.id +
                                              " without a java class name");
                  
                }
              } else {

                
                
                // Instantiate Existing Object.
                
                if (id == null || id.equals ("")) {
                  // Objects without an id still get a unique one, so they can be declared and
                  // stored in idsLoaded.
                  id = PropertySet.generateUid ();
                }
                Hashtable initialAttributes = new Hashtable ();
                // The parent is whatever was loaded earlier in this same document under an id
                // equal to this kind. It is null if nothing matches, and meta_sameAsParent then
                // copies nothing.
                Hashtable parentAttributes = (Hashtable) idsLoaded.get (kind);
                
                ////////////////////////
                // This is the actual parsing of attributes for this object.
                loadHashtable (pEvent, initialAttributes, parentAttributes);
                ////////////////////////
                
                idsLoaded.put (id, initialAttributes);
                
                exec.declareNode (kind, id, initialAttributes);
              }
            } else if (type == 23) {
              // Connection
              ConnectorEnd c1 = pEvent.connectorEnds[0];
              ConnectorEnd c2 = pEvent.connectorEnds[1];

              // The end whose role is "to" is the destination, and connectNodes takes (from, to).
              // If neither role is "to", the event is ignored.
              if ( c1.role.equalsIgnoreCase ("to")) {
                exec.connectNodes (c2.id, c1.id);
              } else if ( c2.role.equalsIgnoreCase ("to")) {
                exec.connectNodes (c1.id, c2.id);
              }
              
            } else if (type == 24) {
              // Node deletion
              exec.deleteNode (pEvent.node.id);
            } else if (type == 25) {
              // Connection deletion
              ConnectorEnd c1 = pEvent.connectorEnds[0];
              ConnectorEnd c2 = pEvent.connectorEnds[1];

              // Same direction rule as for connections.
              if ( c1.role.equalsIgnoreCase ("to")) {
                exec.disconnectNodes (c2.id, c1.id);
              } else if ( c2.role.equalsIgnoreCase ("to")) {
                exec.disconnectNodes (c1.id, c2.id);
              }
              
            }

          } catch (IntegrityException e) {
            // A failure on one event is only a warning, and parsing goes on with the next event.
            // Parse and I/O errors stop the load.
            reporter.warning (e.toString());
          } 
        }
      } catch (BadPDIFException e) {
        reporter.reportException (e);
      }

    } catch (IOException e) {
      reporter.reportException (e);
    }

    System.currentTimeMillis();

    // Ids are only meaningful within one document, so the table is emptied even after an error.
    idsLoaded.clear();
  }


  /**
   * Reads consecutive attribute events into list. It reports parse and I/O errors itself and keeps
   * whatever was read before them.
   */
  private void loadHashtable (ParseEvent3 pEvent,
                              Hashtable list,
                              Hashtable parentAttributes) {

    try {
      // Attribute values follow the node until another event type comes up
      for (int type = pEvent.next (); type == 22; type = pEvent.next ()) {
        if (pEvent.attribute.name.startsWith ("meta_")) {
          // The parent's non-null values are copied at the point this marker appears. Attributes
          // read after it override parent values, and attributes read before it may be
          // overwritten. The writer emits the marker first.
          if (pEvent.attribute.name.equals ("meta_sameAsParent")) {
            if (parentAttributes != null) {
              Enumeration attrs = parentAttributes.keys ();
              while (attrs.hasMoreElements ()) {
                String attr = (String) attrs.nextElement ();
                Object val = parentAttributes.get (attr);
                if (val != null) {
                  list.put (attr, val);
                }
              }
            }
          } else { // Have unknown meta
            // Ignore it for now.
          }
        } else { // Not a meta attribute, insert value into list
          // Interned so the == comparisons below compare content.
          String name = pEvent.attribute.name.intern ();
          // This is generally not a factor, but beware of Module Types,
          // and/or anyone else mucking with any of these things:
          if (name == ExecGlobal.STATE ||
              name == "mementoUid" ||
              name == "mementoKind") {
            // Skip attribute, exec will manage this.
          } else if (name == "javaClass") {
            // Kept out of the table; load uses it only when defining a module type.
            javaClassName = pEvent.attribute.getValue ();
          } else if (pEvent.attribute.getValueList().size() > 1) {
            // Multi-valued attributes are stored as the whole list; single values are stored as
            // one value.
            list.put (name,pEvent.attribute.getValueList());
          } else {
            list.put (name,pEvent.attribute.getValue());
          }
        }
      }
    } catch (BadPDIFException e) {
      reporter.reportException (e);
    } catch (IOException e) {
      reporter.reportException (e);
    }

  }

  /**
   * This method validates file for processing by the PDIF parser
   * without actually processing the file
   * @param in a stream to read PDIF information from
   */

  public void validatePDIF (Reader in) throws BadPDIFException, IOException {
    System.currentTimeMillis ();
    ParseEvent2 pEvent = new ParseEvent2 (in);
    pEvent.validatePDIF ();
  }

  //---------------------------------------------------------------------------
  void loadSavedProduct (File productFile) throws IntegrityException {

    ProductStore prodStore = new ProductStore ();
    
    // With no product file, agents keep no persistent product and nothing is reported.
    if (!productFile.exists()) {
      return;
    }

    // A missing file is ignored and the agent loop still runs. Other I/O errors are reported and
    // end the restore.
    Reader productStream = null;
    try {
      productStream = new BufferedReader (new FileReader (productFile), 500);
      prodStore.load (productStream);
    } catch (FileNotFoundException e) {
      // Make shut up.
    } catch (IOException  io) {
      reporter.reportException (io);
      return;
    } finally {
      if (productStream != null) {
        try {
          productStream.close ();
        } catch (IOException e) {
          // Nothing more to do.
        }
      }
    }

    Enumeration thingsWithProduct = null;
    // Four passes, asking for active modules in the order 3, 1, 2, 0.
    for (int i = 0; i <= 3; i ++) {

      if (i == 0) {
        thingsWithProduct = exec.getListOfActiveModules (3);
      } else if (i == 1) {
        thingsWithProduct = exec.getListOfActiveModules (1);
      } else if (i == 2) {
        thingsWithProduct = exec.getListOfActiveModules (2);
      } else {
        thingsWithProduct = exec.getListOfActiveModules (0);
      }

      while (thingsWithProduct.hasMoreElements ()) {
        Agent mb = (Agent) thingsWithProduct.nextElement ();
        
        // The property holds the product uid written at save time. An unknown uid leaves the agent
        // unchanged.
        String productId = mb.getProperty ("persistentProduct");
        if (productId != null) {
          Product itsProduct = prodStore.getProduct (productId);
          if (itsProduct != null) {
            mb.setPersistentProduct (itsProduct);
          }
        }
      }
    }
  }
}
