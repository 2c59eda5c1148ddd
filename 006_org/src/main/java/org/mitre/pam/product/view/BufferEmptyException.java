/*
 * Thrown by the pool's non-blocking get when no member is free.
 */
package org.mitre.pam.product.view;

public class BufferEmptyException extends Exception {

	public BufferEmptyException() {
		super();
	}
}
