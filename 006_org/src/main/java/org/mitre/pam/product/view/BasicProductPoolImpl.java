/*
 * Hands out a fixed set of BasicProducts one at a time, setting each handed-out product's usage
 * count to 1. Each product keeps its own count. When decrementUsage brings the count to zero, it
 * calls returnToPool, which stores the product as nextAvailable and wakes a waiting getBlocking.
 * Getters use nextAvailable first and otherwise scan the members for a count of zero. After
 * dispose, returned products are unlinked from the pool and their slots set to null.
 */
package org.mitre.pam.product.view;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductPool;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.alarm.AlarmReporter;

public class BasicProductPoolImpl implements ProductPool {

	Object key;
	BasicProduct[] members;
	BasicProduct nextAvailable;
	private static BufferEmptyException BEE = new BufferEmptyException();

	static Reporter reporter = new AlarmReporter("product pool");
	static String DEBUG = "product pool";

	boolean wasDisposed;
	
	BasicProductPoolImpl(Object key, Product[] members) {
		
		if (members.length < 1) {
			throw new IllegalArgumentException("Number of products in pool should be >= 1, request was: "+members.length);
		}
		this.key = key;
		
		this.members = new BasicProduct[members.length];
		for (int i = 0; i < members.length; i++) {
			BasicProduct p = (BasicProduct) members[i];
			p.poolParent = this;
			this.members[i] = p;
		}
			
	}
	
	public String toString() {
		return "BasicProductPool " + key.toString() +" with "+members.length+" members";
	}

	public synchronized Product getBlocking(Object originator) throws InterruptedException {
		if (wasDisposed) throw new RuntimeException("Call to getBlocking() after pool was disposed");
		// One wait runs each time around. On the first pass countDown drops to 5 and the debug
		// message is logged. On the sixth pass it reaches 0 and the call fails, so it waits at
		// most five times for 10 s each, about 50 s.
		int countDown = 6;
		while (nextAvailable == null) {
			if (wasDisposed) throw new RuntimeException("Pool was disposed during getBlocking()");
			countDown--;
			scanForNextAvailable();
			if (nextAvailable != null) break;
			if (countDown == 5)
				reporter.debugMsg("blocking for product availability for", originator, null, null, DEBUG);
			if (countDown <= 0) {
				// Go Ahead and Fail
				reporter.error("Blocked too long on request from "+originator);
				throw new InterruptedException("couldn't wait any longer");
			}
			try {
				wait(10000);
			} catch (InterruptedException e) {
				// Interrupts are swallowed and the loop carries on, unless the executive is
				// shutting down.
				if (ExecGlobal.getExec().getState() == ExecGlobal.SHUTTING_DOWN) throw e;
			}
		}
	
		BasicProduct hold = nextAvailable;
		nextAvailable = null;

		cleanIt(hold);		
		reporter.debugMsg(" get nextAvail, product:",hold, "for", originator, DEBUG);
		// Set to 1 rather than incremented, because the chosen product had a count of zero.
		hold.usageInPool = 1;
		return hold;
	}
	
	public synchronized Product getWithoutBlocking(Object originator) throws BufferEmptyException {
		if (wasDisposed) throw new RuntimeException("Call to getWithoutBlocking() after pool was disposed");
		if (nextAvailable == null) {
			scanForNextAvailable();
			// The same static exception instance is thrown every time.
			if (nextAvailable == null) throw BEE;
		}
	
		BasicProduct hold = nextAvailable;
		nextAvailable = null;
	
		cleanIt(hold);				
		reporter.debugMsg(" got nonblocking, product:",hold, "for", originator, DEBUG);
		hold.usageInPool = 1;
		return hold;
	}
	
	private void scanForNextAvailable() {
		
		for (int i = 0; i < members.length; i++) {
			if (members[i] != null) {
				// Null slots are products removed after dispose. The first member with a count of
				// zero wins.
				if (members[i].usageInPool == 0) {
					nextAvailable = members[i];
					return;
				}
			}
		}
	}

	private void cleanIt(Product p) {
		// stamp the product with the time it was handed out
		p.setModificationDate(System.currentTimeMillis());
	}

	/**
	 * Called by BasicProduct.decrementUsage while it holds the product's lock, once the count
	 * reaches zero. notify wakes a single waiting getter.
	 */
	synchronized void returnToPool(BasicProduct p) {
		if (wasDisposed) {
			p.poolParent = null;
			for (int i = 0; i < members.length; i++) {
				if (members[i] == p) members[i] = null;
			}
		}
		else {
			nextAvailable = p;
			notify();
		}
	}

	public void doneWithProduct(Object originator, Product p) {
		// The pool keeps no count of its own. A decrement to zero is what returns the product.
		p.decrementUsage(originator);
	}
	
	public void dispose() {
		wasDisposed = true;
		// The pool is removed from the factory's map under its key, so it is no longer found
		// there.
		ProductFactoryImpl.productPools.remove(key);
	}
		
}
