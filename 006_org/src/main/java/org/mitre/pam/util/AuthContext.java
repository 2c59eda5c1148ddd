package org.mitre.pam.util;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mitre.pam.interfaces.Reporter;
import org.mitre.pdif.eventParser.ValueList;

public class AuthContext {
    public HttpServletRequest req;
    public HttpServletResponse res;
    public String realm;
    public Object authList;
    public String username;
    public String password;

    /** Contains the combination username and password. */
    private String combined;

    /**
     * Top level method for verifying a user's access against authList,
     * which is either a String ("" for no access required,
     * or a single "username:password" string), or a pdif ValueList.
     * @param accessString the string to be logged when access is granted.
     * @return true or false.  If false, caller must not go no
     *         matter what.
     */
    public boolean verifyAccess(Reporter reporter, HttpServlet servlet, String accessString)
            throws IOException {
        boolean valid = false;

        // Do they not need access authentication??
        if (authList == null) {
            return true;
            }
        // Do they need authentication??.
        else if (authList instanceof String) {
            valid = vString((String) authList);
            } 
        else if (authList instanceof ValueList) {
            valid = vList((ValueList) authList);
            } 

        if (valid) {
            reporter.log(accessString +
                         "\taccessed by:\t" + username +
                         " [" + req.getRemoteHost() + "]");
            }
        else {
            if (username != null) {
                reporter.log(accessString +
                             "\taccess denied to:\t" + username +
                             " [" + req.getRemoteHost() + "]");
                }
            }

        return valid;
        }

    /**
     * Send the unauthorized message, which forces
     * browsers to put up the password dialog box.
     */
    private void unauthorized (HttpServletResponse res)
             throws IOException {
        ServletOutputStream out = res.getOutputStream();
        res.setStatus (HttpServletResponse.
                       SC_UNAUTHORIZED,
                       "Unauthorized");
        res.setHeader ("WWW-Authenticate",
                       "Basic realm=\"" + realm + "\"");
        out.println ("<HTML><HEAD><TITLE>"
                     + "AuthorizationRequired"
                     + "</TITLE></HEAD>");
        out.println ("<BODY><H1>Authorization failed<H1></BODY></HTML>");
        out.println ("");
        }

    /** Decode a Base64 string into username and password.
     * @return false if we need to call unauthorized and wait for client to respond.
     */
    private boolean getUserNamePassword() throws IOException {
        // First try to get the Authorization header.
        String userNamePassword;
        userNamePassword = req.getHeader ("Authorization");
        StringTokenizer st;
        if (userNamePassword != null && userNamePassword.length() != 0) {
            // Try to decode the response, which will be the base64
            // encoded "Basic [coded] nom:password" stuff.
            st = new StringTokenizer (userNamePassword);
            try {
                st.nextToken();
                combined = st.nextToken();
                }
            catch (NoSuchElementException e) {
                // They sent the Authorization header, but it failed
                // the decode.
                unauthorized(res);
                return false;
                }
            }

        // Ok, maybe they sent it as a parameter.
        else {
            combined = req.getParameter ("Authorization");
            if (combined == null || combined.length() == 0) {
                unauthorized(res);
                return false;
                }
            }
        combined = Codecs.base64Decode(combined);

        StringTokenizer up = new StringTokenizer(combined);
        // If the user name and password can't be split,
        // they are left empty.
        username = "";
        password = "";
        try {
            username = up.nextToken(":");
            // crumps out if there is no ':'
            password = up.nextToken();
            }
        catch (NoSuchElementException e) {
            // nextToken may crump out on either
            // missing token.  Just ignore.
            }

        return true;
        }

    /** Simply verify two strings matching un:pw. */
    private boolean vString(String authorizationString)
            throws IOException {
        if (authorizationString.length() == 0) {
            return true;
            }
        if (authorizationString.equals("*:*")) {
            return true;
            }

        if (!getUserNamePassword()) return false;

        if (authorizationString.equals(combined)) {
            return true;
            }

        // Send the authentication message, and ask for it to be
        // repeated.
        unauthorized(res);
        return false;
        }

    /** Simply verify matching to any un:pw in ValueList. */
    private boolean vList(ValueList authorizationList)
                     throws IOException {
        if (authorizationList.size() == 0) {
            return true;
            }

        if (!getUserNamePassword()) return false;

        // accept if any entry matches.
        String authorizationString;
        for (int i=0; i<authorizationList.size(); i++) {
            authorizationString = authorizationList.elementAt(i);
            // Checked for each entry, since the user may
            // put it in directly.
            if (authorizationString.equals("*:*")) {
                return true;
                }
            if (authorizationString.equals(combined)) {
                return true;
                }
            }

        // Send the authentication
        // message, and ask for it to be repeated.
        unauthorized(res);
        return false;
        }
    }
