package org.mitre.pam.putter;

import COM.TIBCO.rv.RvException;
import COM.TIBCO.rv.RvOpaque;
import COM.TIBCO.rv.RvSender;
import COM.TIBCO.rv.RvSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.mitre.pam.productVisitor.Serializer;

/**
 *
 * Title: PutTIBCO
 *
 * Description:
 *
 * A PutTIBCO object is a representation of a process to evaluate
 * and send a Product via TIBCO. The product is serialized to a byte
 * stream before being sent as an opaque TIBCO message. We also incorporate
 * a compression algorithm, with the possibility of using varying levels of
 * compression. Level 0 indicates no compression at all.
 *
 */

public class PutTIBCO extends DictionaryBaseDIM
{
   /**
    * Property keys and defaults; the port stays a string until sendByteArray parses it.
    */
   protected static final String DAEMON_HOST = "daemonHost";
   protected static final String DEFAULT_HOST = "localhost";
   protected static final String DAEMON_PORT = "daemonPort";
   protected static final String DEFAULT_PORT = "7600";
   protected static final String SUBJECT_NAME = "subjectName";
   protected static final String DEFAULT_SUBJECT = "";
   protected static final String COMPRESSION_LEVEL = "compressionLevel";
   protected static final String DEFAULT_COMPRESSION_LEVEL = "0";

   public PutTIBCO()
   {
      setProperty(DAEMON_HOST, DEFAULT_HOST);
      setProperty(DAEMON_PORT, DEFAULT_PORT);
      setProperty(SUBJECT_NAME, DEFAULT_SUBJECT);
      setProperty(COMPRESSION_LEVEL, DEFAULT_COMPRESSION_LEVEL);

      setDescription("Send TIBCO messages");
      metaStringInfo(DAEMON_HOST, DEFAULT_HOST,
                     "the host that will receive data");
      metaStringInfo(DAEMON_PORT, DEFAULT_PORT,
                     "the port number that the host will be listenting on");
      metaStringInfo(SUBJECT_NAME, DEFAULT_SUBJECT,"the TIBCO subject");
      metaStringInfo(COMPRESSION_LEVEL, DEFAULT_COMPRESSION_LEVEL,
                     "the level of compression (0 - 9) to use, level 0 is uncompressed");
   }

   /**
    * The object is serialized through a Deflater into memory and sent as one opaque message. Level
    * 0 still produces zlib framing, so receivers must always inflate.
    */
   protected void sendObject(Object obj)
   {
      // get the compression level from the properties
      int compressionLevel =
         Integer.parseInt(getProperty(COMPRESSION_LEVEL));

      // check appropriateness of the compression level
      if (compressionLevel < 0 || compressionLevel > 9)
      {
         warning("Illegal compression level: "
                 + compressionLevel + ", setting to 0");
         compressionLevel = 0;
      }

      try
      {
         // create the byte stream
         ByteArrayOutputStream bos = new ByteArrayOutputStream();

         // create the output stream with the specified compression
         DeflaterOutputStream dos = new DeflaterOutputStream
            (bos, new Deflater(compressionLevel));

         // create the object stream to send objects over
         ObjectOutputStream out = new ObjectOutputStream(dos);

         // serialize and flush the Product
         Serializer.serialize(obj, out);
         // Closing finishes the deflate stream; the bytes must be taken after close or the
         // compressed data is incomplete.
         out.flush();
         out.close();

         // this is necessary to handle the compression output stream
         byte[] b = bos.toByteArray();

         // send the compressed product as a TIBCO message
         sendByteArray(b);
      }
      catch (IOException ioe)
      {
         reportException(ioe);
      }
   }

   /**
     Sends the byte array via TIBCO.
     @param b - contains a byte stream representation of the Product
    */
   protected void sendByteArray(byte[] b)
   {
      if (b == null) return;

      // get the host, port and subject names from the properties
      String daemonHost = getProperty(DAEMON_HOST);
      String daemonPort = getProperty(DAEMON_PORT);
      String subjectName = getProperty(SUBJECT_NAME);

      // new Integer throws NumberFormatException for a non-numeric port, which the catch below
      // does not handle.
      try
      {
         // create the TIBCO session
         RvSession session = new RvSession(daemonHost, new Integer(daemonPort));

         // create the TIBCO object
         RvOpaque message = new RvOpaque(b);

         // create a sender on the subject and send to it
	 RvSender sender = session.newSender(subjectName);
	 sender.send(message);

	 // close down the session
	 session.term();
      }
      catch (RvException rve)
      {
         reportException(rve);
      }
   }
}
