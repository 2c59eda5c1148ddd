import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Properties;

/**
* This class reads properties just like the java.util.Properties which it
* extends, but continues to use spaces in values.
*/

public class PropertyWithSpace extends Properties
{
  /**
   * Unlike Properties.load, there are no escapes, line continuations, ':' separators or trimming.
   * "name = a b" stores key "name " and value " a b". A later duplicate key overwrites an earlier
   * one.
   */
  public synchronized void load(InputStream in) throws IOException
  { 
    LineNumberReader linesIn = new LineNumberReader(new InputStreamReader(in));
    String oneLine = null;

    while ((oneLine = linesIn.readLine()) != null) {
      if (oneLine.length() == 0) continue;   // blank line
      if (oneLine.charAt(0) == '#' || oneLine.charAt(0) == '!') continue;

      // Splitting on the first '=' lets values contain '='; lines without one are dropped.
      int delimiterPos = oneLine.indexOf('=');
      if (delimiterPos < 0) continue;   // no property to read
      String attribute = oneLine.substring(0,delimiterPos);
      String value = oneLine.substring(delimiterPos+1);
      put(attribute, value);
    }
  }
}
