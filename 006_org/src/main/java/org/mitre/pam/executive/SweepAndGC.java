package org.mitre.pam.executive;

import java.io.File;
import java.util.Enumeration;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.store.FileRefList;
import org.mitre.pam.util.SortedHash;

/**
 * This is a garbage collector (GC) for the Executive.  It runs the
 * Java-implemented GC, records memory statistics and marks the file
 * references that are still held by agents' persistent products.
 * <p>
 * This class uses the garbage collector provided by the JVM on
 * which it runs.
 *
 * @see Executer
 * @see Executive
 */
final class SweepAndGC {
  SortedHash[] listOfThingsWithProduct;
  ExecCallbacks exec;
  static File tempFile = new File("pamTempFile");
                       
  /**
   * Make a garbage collecting GC for the Executive. 
   * No error detection or funny argument handling so the executer
   * had better be set right when this GC is called.
   *
   * @param listOfThingsWithProduct         fully constructed array of SortedHash tables 
   *                                            holding the Agents
   * @param exec                                    the exec API with which we make our
   *                                            callbacks for monitoring
   */
  public SweepAndGC(SortedHash[] listOfThingsWithProduct, 
                    ExecCallbacks exec) {
    // The array is kept by reference, so sweep walks whatever tables it holds at that time.
    this.listOfThingsWithProduct = listOfThingsWithProduct;
    this.exec = exec;
  }
  
  /**
   * The sweep garbage collection hook.  
   * 
   * Runs finalization and GC, records the memory figures as properties
   * of the exec agent, then marks the file references still in use.
   */
  public void sweep() {
    // START_GC and END_GC bracket the whole sweep, including the file-ref marking.
    exec.update(null, ExecGlobal.START_GC);
    Runtime runtime = Runtime.getRuntime();
    // Free and total memory are read before finalization and GC. Used after GC is total minus free
    // after; for example, 64 MB total with 40 MB free gives 24 MB.
    long freeBefore = runtime.freeMemory();
    long totalMem = runtime.totalMemory();
    runtime.runFinalization();
    runtime.gc();
    long freeAfter = runtime.freeMemory();
    Agent execAgent = exec.getExecAsAgent();
    execAgent.setProperty("memFreeBefore",freeBefore);
    execAgent.setProperty("memFreeAfter",freeAfter);
    execAgent.setProperty("memTotal",totalMem);
    Reporter reporter = execAgent.getReporter();
    if (reporter.isDebugKey("logGC")) {
      reporter.log("memory\ttotal = " + totalMem + "\tfree before gc = " + freeBefore + "\tfree after gc = " + freeAfter + "\tused after gc = " + (totalMem - freeAfter));
    }
    
    // Marking runs after the GC and before END_GC.
    markUsedFileRefs();
    exec.update(null,ExecGlobal.END_GC);
  }

  private void markProduct(Product p,String agentId) {
    if (p == null) {
      return;
    }
    Object content = p.getContent();
    if (content == null) {
      return;
    }
    if (content instanceof FileRef) {
      ((FileRef)p.getContent()).mark();
    }
    else if (content instanceof Enumeration) {
      // Each element must be a Product. Nested enumerations are walked recursively, and content of
      // any other type is skipped.
      for (Enumeration e = (Enumeration)p.getContent(); e.hasMoreElements(); ) {
        markProduct((Product)e.nextElement(),agentId);
      }
    }
  }
    
  public void markUsedFileRefs() {
    // The token is advanced before any mark() call in this pass.
    FileRefList.advanceHoldToken();
    for (int i = 0; i < listOfThingsWithProduct.length; i++) {
      SortedHash list = listOfThingsWithProduct[i];
      for (Enumeration e = list.elements(); e.hasMoreElements(); ) {
        Agent c = (Agent)e.nextElement();
        // Only each agent's persistent product is walked.
        markProduct(c.getPersistentProduct(), c.getId());
      }
    }
  }
}
