package jess;

import java.applet.Applet;
import java.io.InputStream;
import java.io.PrintStream;

/** Stand-in for Jess: the engine's input and output streams, and what it tells of its work. */
public interface ReteDisplay
{
    void assertFact(ValueVector fact);

    void retractFact(ValueVector fact);

    void addDeffacts(Deffacts deffacts);

    void addDeftemplate(Deftemplate template);

    void addDefrule(Defrule rule);

    void activateRule(Defrule rule);

    void deactivateRule(Defrule rule);

    void fireRule(Defrule rule);

    PrintStream stdout();

    InputStream stdin();

    PrintStream stderr();

    Applet applet();
}
