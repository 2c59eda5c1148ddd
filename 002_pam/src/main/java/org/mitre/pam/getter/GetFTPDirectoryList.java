package org.mitre.pam.getter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.util.FTP;

/** Gets the listing of an FTP directory and wraps the URL of each file
* in a product.
*
* @ingroup GetterGroup
*/
public class GetFTPDirectoryList extends PIMShell1 
{
  // These are the character positions in each line.
  // Determined by looking at the Unix directory listing:
  // -rw-rw-rw-   1 root     root           66 Mar 16 07:28 zfooooooo　　　　\n
  // drwxrwxrwx   2 root     root         8192 Mar 16 07:28 zfoofoo
  // -rw-rw-rw-   1 root     root           85 Mar 16 07:28 zfooo一二三foo
  // -rw-rw-rw-   1 root     root           98 Mar 16 08:49 zfooooo
  // listing: drwxr-xr-x   3 ftpuser  Staff         512 Apr 26 16:45 xxns
  // also         -rw-r--r--   1 root       1024160256 Apr 16 14:26 pop-test.tar
  // also         drwxrwsr-x    2 ftp      99           1024 Apr 23 08:00 pub

  protected static final int[] UNIX_FORMAT = 
   { 10,40,44,47,53 };  
  /**
   * Character offsets that must all be spaces for a line to match the first Windows layout.
   */
  protected static final  int[] WINNT_FORMAT =
   { 8,17,29,38 };
  /**
   * Offsets for the second Windows layout. The last one, 58, is the space just before the file
   * name, which createProductFromWinNT2 reads from column 59.
   */
  protected static final  int[] WINNT_FORMAT2 =
   { 12,14,23,45,58 };
   // The position of the space before the file name in the
   // UNIX_FORMAT array is 53.
  protected static final  int MIN_UNIX_LENGTH = 54;
  /**
   * One past the last WINNT_FORMAT offset (38), so charAt cannot run past the line. It is also
   * where createProductFromWinNT starts the file name.
   */
  protected static final  int MIN_WINNT_LENGTH = 39;

  protected static final  String PASSWORD = "password";
  protected static final  String USER = "user";
  protected static final  String FTP_URL = "ftpUrl";
  protected static final  String INITIAL_URL = "ftp://x.y.z/rootDir";

  /**
   * Set by each doFetch and read by the createProductFrom methods when they build the file URLs.
   */
  private String host, path;

  public GetFTPDirectoryList() 
  {
    super();
    setDescription("Get an FTP directory listing");
    setProperty(PASSWORD, "<ftp password here>");
    metaStringInfo(FTP_URL, INITIAL_URL,  "ftp source address in URL form, such as: ftp://x.y.z/rootDir");
    metaStringInfo(USER, "anonymous", "ftp user name");
    metaSetIsPassword(PASSWORD, "ftp password");
  }

  public Product doFetch() 
  {
    String url = getStringProperty(FTP_URL, INITIAL_URL);

    if (!url.startsWith("ftp://"))
    {
      reportException(new IllegalArgumentException ("Invalid FTP URL: " + url));
      return null;
    }

    int pos = url.indexOf('/', 6);
    if (pos == -1)
    {
      host = url.substring(6);
      path = "/";
    }
    else
    {
      host = url.substring(6, pos);
      path = url.substring(pos);
    }

    String user = getStringProperty(USER, "anonymous");
    String password = getStringProperty(PASSWORD, "");

    FTP ftp = new FTP (host, user, password, reporter);
    String[] fileList = null;

    try 
    {
      ftp.connect();
      String[] responses = ftp.sendCommand( "CWD", path);
      // Only the first character of the first reply line is tested, so any 2xx reply counts as
      // success. A failed CWD returns null directly, while a failed LIST throws into the catch
      // below. Either way, the finally block still closes the connection.
      if (responses[0].charAt(0) != '2')
      {
          reporter.log("Failed to change to destination directory: " + path);
          reporter.reportException(new IOException (responses[0]));
        return null;
      }

      responses = ftp.sendCommand("LIST");
      if (responses[0].charAt(0) != '2')
      {
        throw new IOException ("Failed to get directory listing from " + url 
				  + ": " + responses[0]);
      }

      fileList = ftp.getData();
    }
    catch (IOException ioe)
    {
      reporter.reportException (ioe);
      return null;
    }
    finally
    {
      // The connection is closed on every path, and errors while closing are ignored.
      if (ftp.isConnected())
      {
        try
        {
          ftp.close();
        }
        catch (IOException ioe) {}
      }
    }

    if (fileList != null && fileList.length != 0)
    {
      // First determine what kind of format the directory list is in.

      if( isUnixFormat(fileList) )
        return createProductFromUnix (fileList);

      if( isWinNTFormat(fileList) )
        return createProductFromWinNT (fileList);

      if( isWinNTFormat2(fileList) )
        return createProductFromWinNT2 (fileList);

      reporter.assert_( false,
                      "Directory format from ", host,
                      " is unknown,\n Send 0checkpts/log.txt file to software maintainer(s)", null);
      reportUnknownFormat(fileList);
    }
    else
    {
      reportException (new IllegalArgumentException ("Unable to get directory list from " + url));
    }

    return null;
  }

  protected boolean isUnixFormat (String[] list)
  {
    // A leading "total" line is the block-count summary from ls, so it is left out of the column
    // checks. A listing holding only that line passes and yields an empty container.
    if( list[0].startsWith("total"))
    {
      for (int x = 1; x < list.length; ++x)
      {
        // The length check comes first so that charAt at offset 53 cannot throw.
        if( list[x].length() < MIN_UNIX_LENGTH )
          return false;
        for (int y = 0; y < UNIX_FORMAT.length; ++y)
        {
          if( list[x].charAt(UNIX_FORMAT[y]) != ' ' )
            return false;
        }
      }
      return true;
    }
    else
    {
      for (int x = 0; x < list.length; ++x)
      {
        if( list[x].length() < MIN_UNIX_LENGTH )
          return false;
        for (int y = 0; y < UNIX_FORMAT.length; ++y)
        {
          if( list[x].charAt(UNIX_FORMAT[y]) != ' ' )
            return false;
        }
      }
      return true;
    }
  }

  protected boolean isWinNTFormat (String[] list)
  {
    for (int x = 0; x < list.length; ++x)
    {
      if( list[x].length() < MIN_WINNT_LENGTH )
        return false;
      for (int y = 0; y < WINNT_FORMAT.length; ++y)
      {
        if( list[x].charAt(WINNT_FORMAT[y]) != ' ' )
          return false;
      }
    }
    return true;
  }

  protected boolean isWinNTFormat2 (String[] list)
  {
    for (int x = 0; x < list.length; ++x)
    {
      // The second check is the one that matters here, because the last WINNT_FORMAT2 offset (58)
      // lies beyond MIN_WINNT_LENGTH.
      if( list[x].length() < MIN_WINNT_LENGTH )
        return false;
      // the line must reach the last checked position
      if( list[x].length() <= WINNT_FORMAT2[WINNT_FORMAT2.length - 1] )
        return false;
      for (int y = 0; y < WINNT_FORMAT2.length; ++y)
      {
        if( list[x].charAt(WINNT_FORMAT2[y]) != ' ' )
          return false;
      }
    }
    return true;
  }

  protected Product createProductFromUnix (String[] list)
  {
    // Listings show a time for recent files and a year for older ones. A one-digit day may be
    // padded with an extra space, so each form has a one-space and a two-space variant. Month
    // names are parsed as English.
    SimpleDateFormat dateAndTime = new SimpleDateFormat ("MMM d HH:mm yyyy", Locale.US);
    SimpleDateFormat dateAndTime1 = new SimpleDateFormat ("MMM  d HH:mm yyyy", Locale.US);
    SimpleDateFormat dateAndYear = new SimpleDateFormat ("MMM d  yyyy", Locale.US);
    SimpleDateFormat dateAndYear1 = new SimpleDateFormat ("MMM  d  yyyy", Locale.US);

    dateAndTime.setTimeZone (TimeZone.getDefault());
    dateAndTime1.setTimeZone (TimeZone.getDefault());
    dateAndYear.setTimeZone (TimeZone.getDefault());
    dateAndYear1.setTimeZone (TimeZone.getDefault());

    // If a line's date cannot be parsed, the product keeps the previous line's date, or the
    // current time for the first file.
    Date fileDate = new Date();
    Calendar rightNow = Calendar.getInstance();


    VectorProduct container = new VectorProduct(getId(), getDescription());

    if( list[0].startsWith("total"))
    {
      String fileName;

      for (int i=1; i<list.length; ++i)
      {
        // Test for dir or file
        if( list[i].charAt(0) == 'd' )
          continue;

        // Strip file name from list entry and create the file name
        fileName = list[i].substring(MIN_UNIX_LENGTH);
        
        // Strip date from list and create the file date
        try
        {
          // Columns 41 to 52 hold the 12-character date field, for example "Mar 16 07:28". The
          // time form carries no year, so parseWithYear supplies one.
          fileDate = parseWithYear (dateAndTime, list[i].substring(41,53), rightNow);
        }
        catch (ParseException tto)
        {
          try
          {
            fileDate = parseWithYear (dateAndTime1, list[i].substring(41,53), rightNow);
          }
          catch (ParseException tto1)
          {
            try
            {
              fileDate = dateAndYear.parse (list[i].substring(41,53));
            }
            catch (ParseException tto2)
            {
              try
              {
                fileDate = dateAndYear1.parse (list[i].substring(41,53));
              }
              catch (ParseException tto3)
              {
                reportException (new IllegalArgumentException ("Can not create Date for: " +
                                                                 list[i].substring(41,53)));
              }
            }
          }
        }


    
        //
        // Now create a generic URL for this file
        //
        BasicProduct bp = new BasicProduct(getId(), getDescription());
        bp.setModificationDate(fileDate);
    
        try
        {
          if (path.endsWith("/"))
          {
            URL url = new URL("ftp://" + host + path + fileName);
            // A URL whose file part ends in "/" is not stored, so the entry fails the instanceof
            // test below and is left out.
            if (!url.getFile().endsWith("/"))
            {
              bp.setContent(url);
            }
          }
          else
          {
            URL url = new URL("ftp://" + host + path + '/' + fileName);
            if (!url.getFile().endsWith("/"))
            {
              bp.setContent(url);
            }
          }
        }
        catch (MalformedURLException mue)
        {
          reportException (mue);
        }
        

        //
        // Place the current BasicProduct in the VectorProduct.
        // Only if the URL was created and embedded in the BasicProduct.
        //
        if (bp.getContent() instanceof URL)
        {
          container.addElement (bp);
        }
        
      }
    }
    else
    {
      // first line in the list did not start with "total", so
      // we will get here.

      String fileName;

      for (int i=0; i<list.length; ++i)
      {
        // Test for dir or file
        if( list[i].charAt(0) == 'd' )
          continue;

        // Strip file name from list entry and create the file name
        fileName = list[i].substring(MIN_UNIX_LENGTH);
        
        // Strip date from list and create the file date
        try
        {
          // Unlike the branch with a "total" line, only the one-space day forms are tried here.
          fileDate = parseWithYear (dateAndTime, list[i].substring(41,53), rightNow);
        }
        catch (ParseException tto)
        {
          try
          {
            fileDate = dateAndYear.parse (list[i].substring(41,53));
          }
          catch (ParseException tto2)
          {
            reportException (new IllegalArgumentException ("Can not create Date for: " +
                                                             list[i].substring(41,53)));
          }
        }


    
        //
        // Now create a generic URL for this file
        //
        BasicProduct bp = new BasicProduct(getId(), getDescription());
        bp.setModificationDate(fileDate);
    
        try
        {
          if (path.endsWith("/"))
          {
            URL url = new URL("ftp://" + host + path + fileName);
            if (!url.getFile().endsWith("/"))
            {
              bp.setContent(url);
            }
          }
          else
          {
            URL url = new URL("ftp://" + host + path + '/' + fileName);
            if (!url.getFile().endsWith("/"))
            {
              bp.setContent(url);
            }
          }
        }
        catch (MalformedURLException mue)
        {
          // A malformed URL is printed rather than reported, and the entry is dropped.
          mue.printStackTrace();
        }
        

        //
        // Place the current BasicProduct in the VectorProduct.
        // Only if the URL was created and embedded in the BasicProduct.
        //
        if (bp.getContent() instanceof URL)
        {
          container.addElement (bp);
        }
        
      }
    }

    return container;
  }

  /**
   * Parses a month, day and time, which carry no year, with the current year, or with the
   * previous one when that would put the date in the future.
   */
  private static Date parseWithYear (SimpleDateFormat format, String monthDayTime, Calendar rightNow)
    throws ParseException
  {
    Date date = format.parse (monthDayTime + ' ' + rightNow.get (Calendar.YEAR));
    if (date.after (rightNow.getTime()))
      date = format.parse (monthDayTime + ' ' + (rightNow.get (Calendar.YEAR) - 1));
    return date;
  }

  protected Product createProductFromWinNT (String[] list)
  {
    // Columns 0 to 16 hold a month-day-two-digit-year date, two spaces, then a 12-hour time with
    // an AM/PM marker.
    SimpleDateFormat dateAndTime = new SimpleDateFormat ("MM-d-yy  hh:mma", Locale.US);
    dateAndTime.setTimeZone (TimeZone.getDefault());
    Date fileDate = new Date();


    VectorProduct container = new VectorProduct(getId(), getDescription());

    String fileName;

    for (int i=0; i<list.length; ++i)
    {
      // Test for dir or file
      if( list[i].substring(24,29).equalsIgnoreCase("<DIR>") )
        continue;

      // Strip file name from list entry and create the file name
      fileName = list[i].substring(MIN_WINNT_LENGTH);
      
      // Strip date from list and create the file date
      try
      {
        fileDate = dateAndTime.parse (list[i].substring(0,17));
      }
      catch (ParseException tto)
      {
        reportException (new IllegalArgumentException ("Can not create Date for: " +
                                                         list[i].substring(0,17)));
      }


  
      //
      // Now create a generic URL for this file
      //
      BasicProduct bp = new BasicProduct(getId(), getDescription());
      bp.setModificationDate(fileDate);
  
      try
      {
        if (path.endsWith("/"))
        {
          URL url = new URL("ftp://" + host + path + fileName);
          if (!url.getFile().endsWith("/"))
          {
            bp.setContent(url);
          }
        }
        else
        {
          URL url = new URL("ftp://" + host + path + '/' + fileName);
          if (!url.getFile().endsWith("/"))
          {
            bp.setContent(url);
          }
        }
      }
      catch (MalformedURLException mue)
      {
        mue.printStackTrace();
      }
      

      //
      // Place the current BasicProduct in the VectorProduct.
      // Only if the URL was created and embedded in the BasicProduct.
      //
      if (bp.getContent() instanceof URL)
      {
        container.addElement (bp);
      }
      
    }

    return container;
  }

  protected Product createProductFromWinNT2 (String[] list)
  {
    SimpleDateFormat dateAndTime = new SimpleDateFormat ("MMM d HH:mm yyyy", Locale.US);
    SimpleDateFormat dateAndTime1 = new SimpleDateFormat ("MMM  d HH:mm yyyy", Locale.US);
    SimpleDateFormat dateAndYear = new SimpleDateFormat ("MMM d  yyyy", Locale.US);
    SimpleDateFormat dateAndYear1 = new SimpleDateFormat ("MMM  d  yyyy", Locale.US);

    dateAndTime.setTimeZone (TimeZone.getDefault());
    dateAndTime1.setTimeZone (TimeZone.getDefault());
    dateAndYear.setTimeZone (TimeZone.getDefault());
    dateAndYear1.setTimeZone (TimeZone.getDefault());

    dateAndTime.setTimeZone (TimeZone.getDefault());
    Calendar rightNow = Calendar.getInstance();
    Date fileDate = new Date();

    VectorProduct container = new VectorProduct(getId(), getDescription());

      String fileName;

      for (int i=0; i<list.length; ++i)
      {
        // Test for dir or file
        // list will look like:
        //path1\path5\path7\path8\z9444\ns\n-rw-rw-r- 1 14 63 4096 Oct 9 1991 Core50g
        if( list[i].substring(0,1).equalsIgnoreCase("d") )
          continue;

        // Strip file name from list entry and create the file name
        fileName = list[i].substring(59);
        
        // Strip date from list and create the file date
        try
        {
          // Columns 46 to 57 hold the date, parsed with the same four fallbacks as the Unix
          // layout.
          fileDate = parseWithYear (dateAndTime, list[i].substring(46,58), rightNow);
        }
        catch (ParseException tto)
        {
          try
          {
            fileDate = parseWithYear (dateAndTime1, list[i].substring(46,58), rightNow);
          }
          catch (ParseException tto2)
          {
            try
            {
              fileDate = dateAndYear.parse (list[i].substring(46,58));
            }
            catch (ParseException tto1)
            {
              try
              {
                fileDate = dateAndYear1.parse (list[i].substring(46,58));
              }
              catch (ParseException tto3)
              {
                reportException (new IllegalArgumentException ("Can not create Date for: " +
                                                                  list[i].substring(46,58)));
              }
            }
          }
        }

  

        //
        // Now create a generic URL for this file
        //
        BasicProduct bp = new BasicProduct(getId(), getDescription());
        bp.setModificationDate(fileDate);
    
        try
        {
          if (path.endsWith("/"))
          {
            URL url = new URL("ftp://" + host + path + fileName);
            if (!url.getFile().endsWith("/"))
            {
              bp.setContent(url);
            }
          }
          else
          {
            URL url = new URL("ftp://" + host + path + '/' + fileName);
            if (!url.getFile().endsWith("/"))
            {
              bp.setContent(url);
            }
          }
        }
        catch (MalformedURLException mue)
        {
          mue.printStackTrace();
        }
        

        //
        // Place the current BasicProduct in the VectorProduct.
        // Only if the URL was created and embedded in the BasicProduct.
        //
        if (bp.getContent() instanceof URL)
        {
          container.addElement (bp);
        }
        
      }

    return container;
  }

   private void reportUnknownFormat(String[] list)
   {
     int lines = list.length;
     // At most 10 lines go into the dump, each wrapped in " >" and " <" so that leading and
     // trailing spaces stay visible.
     if (lines > 10)
        // report at most the first 10 lines
        lines = 10;
     StringBuffer dump = new StringBuffer(2000);
     dump.append(" begin FTP fragment dump");
     dump.append('\n');
     for (int i=0; i<lines; i++)
     {
       dump.append(" >");
       dump.append(list[i]);
       dump.append(" <");
       dump.append('\n');
     }
     dump.append(" end FTP fragment dump");
     dump.append('\n');
     reporter.assert_( false, dump.toString(), null, null, null );
   }
}
