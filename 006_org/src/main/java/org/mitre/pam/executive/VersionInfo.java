package org.mitre.pam.executive;

/** 
 * This class maintains simple versioning information for the PAM executive daemon.  
 */ 
public class VersionInfo { 
  private static final int MAJOR_VERSION = 2; 
  private static final int MINOR_VERSION = 4; 
  private static final int BUILD_NUMBER = 91; 
 
  /* 
   * Get the requested component of the PAM version for the daemon. 
   *  
   * @param whichNumber   what value to return (0=build,1=major,2=minor) 
   *  
   * @return the integer value to return, or 0 for an unknown component
   */ 
  public static int getBuildNumber(int whichNumber) { 
    // 0 gives the build, 1 the major and 2 the minor number (91, 2 and 4). Any other argument also
    // returns 0.
    if (whichNumber == 0) {
      return BUILD_NUMBER;
    }
    if (whichNumber == 1) {
      return MAJOR_VERSION;
    }
    if (whichNumber == 2) {
      return MINOR_VERSION;
    }
    return 0;
  } 
}
