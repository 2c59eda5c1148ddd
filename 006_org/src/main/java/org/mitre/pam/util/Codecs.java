package org.mitre.pam.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.StringTokenizer;

/**
 * Encoders and decoders shared by the mail, web and map code: base64, uudecode, URL decoding and
 * path encoding, HTML encoding, and earth coordinates in "DD.MM.SSh" form.
 */
public class Codecs
{
    public static String base64Encode(String s)
    {
        return new String(base64Encode(s.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
    }

    public static byte[] base64Encode(byte[] data)
    {
        return Base64.getEncoder().encode(data);
    }

    public static String base64Decode(String s)
    {
        return new String(base64Decode(s.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
    }

    public static byte[] base64Decode(byte[] data)
    {
        return Base64.getMimeDecoder().decode(data);
    }

    /**
     * Decodes one uuencoded line: a length character, then four characters for each three
     * bytes. Throws IllegalArgumentException for a line that is not uuencoded.
     */
    public static byte[] uudecode(byte[] line)
    {
        if (line.length == 0) throw new IllegalArgumentException("empty line");
        for (int i = 0; i < line.length; i++)
        {
            if (line[i] < ' ' || line[i] > '`') throw new IllegalArgumentException("not a uuencoded line");
        }
        int count = (line[0] - ' ') & 0x3f;
        if (line.length - 1 < (count + 2) / 3 * 4) throw new IllegalArgumentException("uuencoded line too short");
        ByteArrayOutputStream out = new ByteArrayOutputStream(count);
        for (int i = 1; out.size() < count; i += 4)
        {
            int a = (line[i] - ' ') & 0x3f, b = (line[i + 1] - ' ') & 0x3f;
            int c = (line[i + 2] - ' ') & 0x3f, d = (line[i + 3] - ' ') & 0x3f;
            out.write((a << 2) | (b >> 4));
            if (out.size() < count) out.write(((b << 4) | (c >> 2)) & 0xff);
            if (out.size() < count) out.write(((c << 6) | d) & 0xff);
        }
        return out.toByteArray();
    }

    /** Decodes %XX escapes and '+'; null for a malformed string. */
    public static String URLdecode(String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException | IllegalArgumentException e)
        {
            return null;
        }
    }

    public static String HTMLEncode(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Escapes what may not stand in a URL path as %XX of its UTF-8 bytes; '/' stays. */
    public static String urlPathEncode(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for (byte b : s.getBytes(StandardCharsets.UTF_8))
        {
            char c = (char) (b & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "/-_.!~*'()".indexOf(c) >= 0)
                sb.append(c);
            else
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
        }
        return sb.toString();
    }

    /**
     * Degrees from "DD.MM.SSh", e.g. "40.30.00N" is 40.5 and "75.00.00W" is -75; S and W are
     * negative. The hemisphere letter must fit the kind of coordinate.
     */
    public static double convertEarthCoordinateToDegrees(String coordinate, boolean isLatitude)
        throws NumberFormatException
    {
        String s = coordinate.trim().toUpperCase();
        double sign = 1;
        char h = s.length() > 0 ? s.charAt(s.length() - 1) : ' ';
        if (Character.isLetter(h))
        {
            if ((isLatitude ? "NS" : "EW").indexOf(h) < 0) throw new NumberFormatException("bad hemisphere in " + coordinate);
            if (h == 'S' || h == 'W') sign = -1;
            s = s.substring(0, s.length() - 1);
        }
        StringTokenizer st = new StringTokenizer(s, ".");
        if (!st.hasMoreTokens()) throw new NumberFormatException("empty coordinate");
        double degrees = 0, unit = 1;
        for (int i = 0; i < 3 && st.hasMoreTokens(); i++, unit *= 60)
        {
            degrees += Integer.parseInt(st.nextToken()) / unit;
        }
        if (st.hasMoreTokens()) throw new NumberFormatException("bad coordinate " + coordinate);
        return sign * degrees;
    }
}
