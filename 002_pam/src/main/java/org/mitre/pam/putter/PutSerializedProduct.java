/*
 * Sends each product to a remote listener as a deflate-compressed Java object stream, over one new
 * TCP connection per product. putProduct checks the port and host, clamps the compression level,
 * chains the socket stream through a buffer, a DeflaterOutputStream and an ObjectOutputStream, and
 * hands the object stream to Serializer. Failures are reported, not thrown, and the finally block
 * closes the stream, then the socket, then the Deflater.
 */
package org.mitre.pam.putter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.mitre.pam.getter.remote.SerializedConstants;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.productVisitor.Serializer;

public class PutSerializedProduct extends DIMShell1 implements SerializedConstants {

    protected static final String DESTINATION_HOST = "destinationHost";
	protected static final String DEFAULT_HOST = "localhost";
    protected static final String DESTINATION_PORT = "destinationPort";
    protected static final String COMPRESSION_LEVEL = "compressionLevel";
	protected static final int DEFAULT_COMPRESSION_LEVEL = 0;

	private static final String DEBUG_KEY = "PutSerializedProduct";

	public PutSerializedProduct() {
 		setDescription("Send Serialized Products");

 		metaStringInfo(DESTINATION_HOST, DEFAULT_HOST, "the host that will receive data");
 		metaIntegerInfo(DESTINATION_PORT, 19099, "the port number that the host will be listening on");
 		metaIntegerInfo(COMPRESSION_LEVEL, DEFAULT_COMPRESSION_LEVEL, "the level of compression (0 - 9) to use, level 0 is uncompressed");
   	}

	public void putProduct(Product prod) {
		int destinationPort = getIntegerProperty(DESTINATION_PORT, 0);
		// A missing port falls back to 0 and is rejected here, even though the metadata advertises
		// 19099.
		if (destinationPort <= 0) {
			reporter.error("Invalid destinationPort: " + getProperty(DESTINATION_PORT));
			return;
		}
		String destinationHost = getStringProperty(DESTINATION_HOST,
		                                           "");
		if (destinationHost.length() == 0) {
			reporter.error("Unspecified destinationHost");
			return;
		}

		int compressionLevel = getIntegerProperty(COMPRESSION_LEVEL, DEFAULT_COMPRESSION_LEVEL);
		// check for illegal compression level setting
		if ((compressionLevel < 0) || (compressionLevel > 9)) {
		     warning("Illegal compression level: " + compressionLevel + ", setting to 0");
			 compressionLevel = DEFAULT_COMPRESSION_LEVEL;
		}


		Socket s = null;
		ObjectOutputStream out = null;
		Deflater deflater = null;

		try {
			s = new Socket(destinationHost, destinationPort);
			reporter.debugMsg("Send product to listener", s, null, null, DEBUG_KEY);
			OutputStream os = new BufferedOutputStream(s.getOutputStream());
			deflater = new Deflater(compressionLevel);
			DeflaterOutputStream dos = new DeflaterOutputStream(os, deflater);
			out = new ObjectOutputStream(dos);
			Serializer.serialize(prod, out);
		}  catch (IOException ioe) {
			reporter.reportException(ioe);
		} finally {
			if (out != null) {
				try {
				  // Closing the object stream finishes the deflate stream and flushes the buffer
				  // to the socket; without it the trailing compressed data would not be sent.
				  out.close();
				} catch (java.io.IOException e) {
					reporter.reportException(e);
				}
			}
			if (s != null) {
				try {
				  s.close();
				} catch (java.io.IOException e) {
				}
			}
			if (deflater != null) {
				// DeflaterOutputStream does not end a Deflater passed in by the caller, so end is
				// called here to release its native memory.
				deflater.end();
			}
		}		
	}
}
