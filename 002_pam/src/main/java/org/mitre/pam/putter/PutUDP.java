package org.mitre.pam.putter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.mitre.pam.productVisitor.Serializer;

/**
 *
 * Title: PutUDP
 *
 * A PutUDP object is a representation of a process to evaluate
 * and send a Product via UDP. The product is serialized to a byte stream
 * before being sent. We also incorporate a compression algorithm, with the
 * possibility of using varying levels of compression. Level 0 indicates no
 * compression at all.
 * Important: a UDP datagram is limited to 64K of data. Before trying to send a UDP datagram
 *  the byte array will be checked to make certain it is no larger than 64900 bytes. 
 *  If it is not then an assertion will be generated.
 *
 */

public class PutUDP extends DictionaryBaseDIM
{
   /**
    * Property keys and defaults; the port is parsed only when a datagram is sent.
    */
   protected static final String DESTINATION_HOST = "destinationHost";
   protected static final String DEFAULT_HOST = "localhost";
   protected static final String DESTINATION_PORT = "destinationPort";
   protected static final String DEFAULT_PORT = "7502";
   protected static final String COMPRESSION_LEVEL = "compressionLevel";
   protected static final String DEFAULT_COMPRESSION_LEVEL = "0";
   public PutUDP()
   {
      setProperty(DESTINATION_HOST, DEFAULT_HOST);
      setProperty(DESTINATION_PORT, DEFAULT_PORT);
      setProperty(COMPRESSION_LEVEL, DEFAULT_COMPRESSION_LEVEL);

      setDescription("Send UDP datagram");
      metaStringInfo(DESTINATION_HOST, DEFAULT_HOST,
                     "the host that will receive data");
      metaStringInfo(DESTINATION_PORT, DEFAULT_PORT,
                     "the port number that the host will be listenting on");
      metaStringInfo(COMPRESSION_LEVEL, DEFAULT_COMPRESSION_LEVEL,
                     "the level of compression (0 - 9) to use, level 0 is uncompressed");
   }

   /**
    * The object is serialized through a Deflater into memory and sent as a single datagram. Level
    * 0 still adds zlib framing, so receivers must always inflate.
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
         // Closing finishes the deflate stream; the bytes must be taken after close or the data is
         // incomplete.
         out.flush();
         out.close();

         // this is necessary to handle the compression output stream
         byte[] b = bos.toByteArray();

         // send the compressed product as a UDP message
         sendByteArray(b);
      }
      catch (IOException ioe)
      {
         reportException(ioe);
      }
   }

   /**
     Sends the byte array via UDP.
     If the byte array is larger than 64900 bytes, then an assertion will be generated
     because you can not send more than 64K inside of a UDP datagram.
     @param b - contains a byte stream representation of the Product
    */
   protected void sendByteArray(byte[] b)
   {
      if (b == null) return;

      // 64900 stays under the 65507-byte IPv4 UDP payload limit.
      assert_(b.length <= 64900, 
             "PutUDP: Product too large to fit in a single UDP datagram!  Unable to send UDP datagram!", 
             null, null, null);
      // This return ensures nothing over 64900 bytes is sent, whatever assert_ does.
      if(b.length > 64900) return;

      // get the host and port from the properties
      String destinationHost = getProperty(DESTINATION_HOST);
      String destinationPort = getProperty(DESTINATION_PORT);

      // Unknown hosts, a non-numeric port and socket errors all end up in the catch below and are
      // reported.
      try
      {

         // create the InetAddress
         InetAddress ia = InetAddress.getByName(destinationHost);

         // create the UDP object
         DatagramPacket dp = new DatagramPacket(b ,b.length ,ia ,Integer.parseInt(destinationPort));

         // create a sender to send to it
         DatagramSocket ds = new DatagramSocket();

         try
         {
            ds.send(dp);
         }
         finally
         {
            ds.close();
         }
      }
      catch (Exception e)
      {
         reportException(e);
      }
   }
}
