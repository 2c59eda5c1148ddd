package org.mitre.pam.bert;

import org.mitre.pam.interfaces.ExecToController;

final class ConnectionInfo {
    /** The location of the state file when making a query to the server */
    public static final String QUERY_FILE_NAME = "/PAM/State.query";
    /** The location of the state file when posting to the server */
    public static final String POST_FILE_NAME = "/PAM/State.post";
    /** Name of this app */
    public static final String SELF_NAME = "bert";

    /** the default PAM userID */
    String userID = "Administrator";
    String localHost;
    int localPort;
    String host;     // Hostname of the server
    int port;        // Port number of the server
    String userPassword;
    int bertVersion;    // Version number of Bert
    boolean loadedByURL; //state was loaded from a URL
    boolean loadedByFile; //state was loaded from a file
    boolean isAdmin;

    //save the time of the last save or load
    long lastLoadSaveTime;

    String stateFileName;
    String stateDirectoryName;

    ExecToController exec;
    

   boolean localMode;
    
}
