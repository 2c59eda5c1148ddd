/*
 * Integer codes for the token kinds of the directive markup: the "<!--" lead-in and "-->"
 * lead-out, directives such as #echo, #include and #boolean, the attribute keywords var, file and
 * virtual, the quote and equals signs, and other text. Each code has a matching display string.
 */
package org.mitre.pam.monitor.ssi;

public interface SimpleSSIConstants {

    int EOF = 0;
    int ws = 1;
    int leadin = 2;
    int leadout = 3;
    int echo = 4;
    int echoq = 5;
    int include = 6;
    int bool = 7;
    int schedule = 8;
    int additional = 9;
    int var = 10;
    int file = 11;
    int virtual = 12;
    int quote = 13;
    int equal = 14;
    int almostAny = 15;

    int DEFAULT = 0;

    /**
     * Indexed by the codes above, so tokenImage[include] is the quoted text "#include" and
     * tokenImage[EOF] is "<EOF>".
     */
    String[] tokenImage = {
        "<EOF>",
        "<ws>",
        "\"<!--\"",
        "\"-->\"",
        "\"#echo\"",
        "\"#echoq\"",
        "\"#include\"",
        "\"#boolean\"",
        "\"#schedule\"",
        "\"#additional\"",
        "\"var\"",
        "\"file\"",
        "\"virtual\"",
        "\"\\\"\"",
        "\"=\"",
        "<almostAny>"
    };
}
