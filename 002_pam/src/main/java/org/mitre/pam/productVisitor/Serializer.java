/*
 * Reads and writes objects over object streams, registering per-stream context with FileRef around
 * each call and always removing it afterwards, even on failure. unSerialize limits readable
 * classes to org.mitre and java packages; serialize attaches a product's file map from
 * AsZipFile.buildFiles before writing.
 */
package org.mitre.pam.productVisitor;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.store.FileRef;

public class Serializer {

  /** Products arrive from other hosts, so only the program's own and the Java platform's classes are read. */
  private static final ObjectInputFilter PRODUCT_CLASSES =
      ObjectInputFilter.Config.createFilter("org.mitre.**;java.**;!*");

  public static Object unSerialize(ObjectInputStream in, File rootDir) throws IOException, ClassNotFoundException {
    Object obj = null;
    // An ObjectInputStream rejects a filter once reading has begun.
    in.setObjectInputFilter(PRODUCT_CLASSES);
    FileRef.addSerialRootDir(in, rootDir);
    try {
      obj = in.readObject();
    } finally {
      FileRef.removeSerialRootDir(in);
      FileRef.removeDeserializedFiles(in);
    }

    return obj;
  }

  public static void serialize(Object obj, ObjectOutputStream out) throws IOException {
    // Non-serializable objects are skipped silently, with nothing written.
    if (!(obj instanceof Serializable)) {
      return;
    }

    if (obj instanceof Product) {
      FileRef.addSerialFileList(out,  AsZipFile.buildFiles((Product)obj, null));
    }

    try {
      out.writeObject(obj);
    } finally {
      FileRef.removeSerialFileList(out);
      FileRef.removeSerializedFiles(out);
    }
    // Reached only when writeObject succeeds.
    out.flush();
  }
}
