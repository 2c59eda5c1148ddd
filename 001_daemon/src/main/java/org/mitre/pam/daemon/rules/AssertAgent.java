package org.mitre.pam.daemon.rules;

import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;

import jess.Clearable;
import jess.Context;
import jess.Fact;
import jess.Funcall;
import jess.Resetable;
import jess.Rete;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ConfigurationEvent;
import org.mitre.pam.interfaces.ConfigurationListener;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.MementoEvent;
import org.mitre.pam.interfaces.MementoListener;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Source;
import org.mitre.pdif.eventParser.ValueList;

/**
 * This Jess function takes an Agent node and asserts a
 * corresponding fact into the Jess engine.   One can use the
 * Jess facts to monitor and control the agent execution in batch mode.
 *
 */
class AssertAgent implements Userfunction, MementoListener, Clearable, Resetable,
ConfigurationListener {

    /**
     * triggerObject is used to notify the JessDaemon engine
     * so that if the engine is sleeping (i.e. another thread is running) the
     * engine is woken up to re-evaluate the facts and take local action (i.e.
     * halt an agent, etc.)
     * AssertAgent is part of the "producer " in traditional producer-consumer
     */
    SyncSemaphore triggerObject;
    // indicates that the template relating to agent has been built in the jess
    // engine.
    boolean templateIsBuilt;
    // host agent for the pam
    Reporter reporter;
    /**
     * Also cast to ExecToMonitor in callSpecial and propertyChange, so the object passed in must
     * implement both.
     */
    ExecToEditor exec;
    // acceptable kinds is a hash table with "key" the type of the managed module
    // to assert.
    Hashtable acceptableKinds = new Hashtable(101);
    /**
     * When true, nodeCreated asserts every new agent whatever its kind; only clear() sets it back
     * to false.
     */
    private boolean acceptAll;

    /**
     * ordered fact name used when the properties table names none
     */
    private static final String DEFAULT_ORDERED_FACT_NAME = "pamAgent3";

    /**
     * A PropertiesTable is a hashtable containing a list of connected facts,
     */
    private Hashtable masterFactTable = new Hashtable(101);// agent to pt
    // ----- Class Variables ----------------
    /**
     * ignoreTable is the list of attributes that will not asserted by the callback
     * given on an attribute event change and built on callback.
     */
    private static final String[] ignoreList = {"mementoKind","mementoUid",
            "javaClass","kind","id"};

    /**
     * alwaysTable is a hashtable of the key values to be placed in the "pam"
     * template or fact.
     */
    private static final String[] alwaysList = {"kind","id","enabled","description",
            "creator","creatorEmailAddress"};

    /**
     * Enumeration order of this table sets the slot order in buildTemplate and the value order in
     * createFact, and that is not the order of alwaysList.
     */
    public static Hashtable ignore;
    public static Hashtable always;

    /**
     * Must be set through setEngine before any assert or retract; buildTemplate uses the context's
     * engine instead.
     */
    Rete m_engine;

    // --------------------------------
    // constructor
    AssertAgent(ExecToEditor exec, Reporter reporter, SyncSemaphore triggerObject){
        this.triggerObject = triggerObject;
        this.reporter = reporter;
        this.exec = exec;
        // make sure ignore and always lists are initialized
        if (ignore == null) ignore = buildHashTable(ignoreList);
        if (always == null) always = buildHashTable(alwaysList);

        // Registered before setEngine can run; until an agent is tracked or acceptAll is set, the
        // configuration callbacks return without touching the engine.
        exec.addConfigurationListener(this);
    }

    public String name(){
        return "assertAgent";
    }

    // --------------------------------------------------------------------
    // -------------------- BUILD THE TEMPLATE ----------------------------
    // --------------------------------------------------------------------
    void buildTemplate(Context context) throws ReteException{
        // Runs once per engine clear; clear() resets the flag so the deftemplate is issued again.
        if (templateIsBuilt) return;
        StringBuffer dt = new StringBuffer("(deftemplate pamAgent ");
        // name it in a special way
        dt.append(" \n\"$PAM-AGENT$ \"\n ");

        // guaranteed entries are in the agent tree so just call them up
        Enumeration names = always.elements();
        while(names.hasMoreElements()){
            dt.append("(slot ");
            dt.append((String)names.nextElement());
            dt.append(")\n");
        }

        dt.append(" )");
        // execute the command to load the dt;
        context.engine().executeCommand( dt.toString());
        templateIsBuilt = true;
    }// build Template

    /**
     * Called by Jess when the engine is cleared; the listeners are detached so later property
     * changes do not reach facts that are gone. Accept-all and the accepted kinds are dropped too,
     * so new nodes are no longer asserted until re-enabled.
     */
    public void clear(){
        Enumeration enumeration = masterFactTable.keys();
        while(enumeration.hasMoreElements()){
            Agent agent = (Agent)enumeration.nextElement();
            agent.getMemento().removeMementoListener(this);
        }

        masterFactTable.clear();
        templateIsBuilt = false;

        acceptAll = false;
        acceptableKinds.clear();
    }

    /**
     * The agent must be tracked, since nodeDeleted checks containsAgent first. The table's values
     * are the ordered Facts; they are retracted first, then the root fact.
     */
    public Value retractAgent(Agent mem) throws ReteException {
        PropertiesTable factTable = (PropertiesTable) masterFactTable.remove(mem);
        Enumeration props = factTable.elements();
        while(props.hasMoreElements()){
            Fact f  = (Fact) props.nextElement();
            m_engine.retract(f.factData());
        }
        m_engine.retract(factTable.getRootFact().factData());

        mem.getMemento().removeMementoListener(this);
        return (Funcall.TRUE());
    }

    // --------------------------------------------------------------------
    // get information
    public PropertiesTable getPropertiesTable (Agent agent){
        return (PropertiesTable) masterFactTable.get(agent);
            }

    public boolean containsAgent(Agent agent){
        return (masterFactTable.get(agent) !=null);
    }

    // --------------------------------------------------------------------
    // ------------------------ ASSERT ---------------------------------
    // --------------------------------------------------------------------
    /**
     * reset is called by the jess engine to reset the rete network.
     * The byproduct of this is to rebuild the Agent
     *
     * changeOrderedFacts removes the existing ordered facts and
     * re-adds them
     */
    public void reset() throws ReteException{
        // After a Jess reset the engine no longer holds the agents' facts, so every tracked agent
        // gets its root fact and ordered facts asserted again.
        Enumeration e = masterFactTable.keys();
        while (e.hasMoreElements()){
            Agent agent = (Agent) e.nextElement();
            PropertiesTable factTable = getPropertiesTable(agent);
            // createFact throws if a root fact is present, so the one from before the reset is
            // dropped first.
            factTable.setRootFact(null);
            createFact(agent,factTable);
            changeOrderedFacts(agent,factTable);
        }
    }

    Value assertOneAgent(Agent agent, Context context) throws ReteException{
        return assertOneAgent(agent,null,context);
    }

    Value assertOneAgent(Agent agent, String orderedFactName,Context context)
    throws ReteException{
        // With a null context the template is not built here and must already exist.
        if (!templateIsBuilt && context!=null) buildTemplate(context);

        return assertOneAgent(agent,orderedFactName,false);
    }

    Value assertOneAgent(Agent agent, boolean specialFlag)throws ReteException{
        return assertOneAgent(agent,null,specialFlag);
    }

    /*
     * assert the fact given as an agent
     */
    Value assertOneAgent(Agent agent, String orderedFactName, boolean specialFlag) throws ReteException{
        // Each agent is asserted at most once; a repeat call returns FALSE and changes no facts.
        if (masterFactTable.get(agent)!=null){
            // already exists - so don't add
            return Funcall.FALSE();
        }

        // build the property table
        PropertiesTable factTable = new PropertiesTable(31, agent);
        factTable.setSpecialAttributes(specialFlag);
        if ((orderedFactName!= null) && (orderedFactName.length() >0))
            factTable.setOrderedFactName(orderedFactName);

        masterFactTable.put(agent, factTable );

        // assert the root fact, then the list of ordered facts
        createFact(agent,factTable);
        changeOrderedFacts(agent,factTable);

        // assert any connections
        if (masterFactTable.size() > 1){
            if (agent instanceof Sink){
                // Assumes every Sink and Source is also a ConnectedAgent.
                Enumeration e = ((ConnectedAgent)agent).getSourceList().elements();
                while (e.hasMoreElements()){
                    Agent aSource = (Agent)e.nextElement();
                    if (containsAgent(aSource)) assertConnection(aSource, agent);;
                }
            }

            if (agent instanceof Source){
                Enumeration e = ((ConnectedAgent)agent).getSinkList().elements();
                while (e.hasMoreElements()){
                    Agent aSink = (Agent)e.nextElement();
                    if (containsAgent(aSink)) assertConnection(agent, aSink);;
                }
            }
        }


        // listen for changes.
        agent.getMemento().addMementoListener(this);
        return Funcall.TRUE();
    }

    // --------------------------------------------------------------------
    // Assert pamConnection when executed by edit tool
    // Remove pamConnection when executed by edit tool
    // --------------------------------------------------------------------
    void assertConnection(Agent from, Agent to)throws ReteException{
        // Shape is (pamConnection <fromId> <toId>), with both ids as values of type code 2.
        Fact fact = new Fact("pamConnection",128,m_engine);
        fact.addValue(new Value((((Identifiable)from).getId()),2));
        fact.addValue(new Value((((Identifiable)to).getId()),2));

        m_engine.assert_(fact.factData());
    }

    /**
     * Built the same way as in assertConnection so that its values match the fact that was
     * asserted.
     */
    void retractConnection(Agent from,Agent to)throws ReteException{
        Fact fact = new Fact("pamConnection",128,m_engine);
        fact.addValue(new Value((((Identifiable)from).getId()),2));
        fact.addValue(new Value((((Identifiable)to).getId()),2));

        m_engine.retract(fact.factData());
    }

    // --------------------------------------------------------------------
    // ------------------------ Call ---------------------------------
    // --------------------------------------------------------------------
    public Value call(ValueVector vv, Context context)throws ReteException{
        return callSpecial(vv,context,false);
    }

    Value callSpecial(ValueVector vv, Context context,boolean specialFlag)
    throws ReteException{

        // Index 0 of vv is the function name, so size 1 means no arguments were given.
        if (vv.size() <=1 ){
            // special case calling just with the name of the agent
            // which builds the template and displays the list of
            // agents reviewed this session
            if (!templateIsBuilt) buildTemplate(context);

            // this is the dump history function
            Enumeration enumeration = masterFactTable.keys();
            while (enumeration.hasMoreElements()){
                Agent agent = (Agent)enumeration.nextElement();
                System.out.println("assertAgent "+agent);
            }
            return Funcall.TRUE();
        }

        // Form is (assertAgent <id> [<orderedFactName>]); the fact name is read only when there
        // are exactly three entries, so any longer call uses the default name.
        String agentId = vv.get(1).stringValue();
        String factName;
        if (vv.size() == 3) factName = vv.get(2).stringValue(); else factName = null;
        Agent agent = ((ExecToMonitor)exec).getActiveAgent(agentId);
        // An id that is not active returns FALSE without reporting anything.
        if (agent == null) return Funcall.FALSE();

        if (!templateIsBuilt && context!=null) buildTemplate(context);
        return assertOneAgent(agent, factName, specialFlag);
    }// callSpecial

    // --------------------------------------------------------------------
    // CREATE OR CHANGE THE AGENT FACT
    // --------------------------------------------------------------------
    // create the fact.

    /**
     * Create the fact named pamAgent; if the fact already exists,
     * throw an error.  We use the addValue approach instead of the
     * 'set' approach because by avoiding the rebuilding of the fact,
     * we speed up the processing of building the entire tree by
     * building the 'template based facts in one step.
     *
     * @param agent to be used in the fact
     * @param factTable values for agent  to use
     */
    private synchronized void createFact(Agent agent,PropertiesTable factTable)
    throws ReteException{
        // Synchronized with changeTemplateFact and propertyChange on this instance.
        Fact fact = factTable.getRootFact();
        if (fact!=null){
            throw new ReteException("createFact","fact already exists","");
        }

        fact = new Fact("pamAgent",256,m_engine);
        factTable.setRootFact(fact);

        Enumeration names = always.elements();
        Value newV;
        while(names.hasMoreElements()){
            String name = (String)names.nextElement();

            // kind uses type code 1, the same code given to the property name in ordered facts; id
            // and the other slots use code 2.
            if (name.equals("kind")){
                newV = new Value(((Identifiable)agent).getKind(),1);
            } else if (name.equals("id")){
                newV = new Value(((Identifiable)agent).getId(),2);
            } else {
                String val = ((HasProperties)agent).getProperty(name);
                // A missing or empty property becomes "", so no slot is left without a value.
                if ((val==null)||(val.length()==0)) val = "";
                newV = new Value(val,2);
            }
            fact.addValue(name,newV);
        }// while

        // assert the fact to add to the matching rules.
        m_engine.assert_(fact.factData());

    }// create fact

    /**
     * update the master fact with new values.   This is done instead of recreating
     * the master Fact each time (it is a performance issue; changin the values rather
     * than rebuilding the entire fact.
     *
     * Note that because the master fact template includes the kind, enabled, description,
     * and creator; the number of transitions for key agent changes in the Rete network
     * is fixed and limited.
     *
     * Note this is NOT the case for the order facts built from the exisiting attributes
     *
     * @param agent in question
     * @param name of the property that changed
     * @param newV to assign to this property.
     */
    synchronized void changeTemplateFact(Agent agent,String name,String newV,PropertiesTable factTable)
    throws ReteException {

        Fact fact  = factTable.getRootFact();
        // Fails if the agent has no root fact; propertyChange catches the ReteException.
        if (fact == null) {
            throw new ReteException("changeTemplateFact","missing root fact","");
        }

        // A null or empty value is stored as "", and nothing is re-asserted when the slot already
        // holds "".
        if ((newV==null) ||(newV.length() == 0)){
            // don't put in a null value - rather " "
            Value oldV = fact.findValue(name);
            if (oldV.stringValue().equals("")) return;
            fact.addValue(name,new Value("",2));
            m_engine.assert_(fact.factData());
            return;
        }

        Value oldV = fact.findValue(name);
        // Re-asserts the same Fact object only when the value really changes, so rules are not
        // fired again for an unchanged slot.
        if (!oldV.stringValue().equals(newV)){
            fact.addValue(name,new Value(newV,2));
            m_engine.assert_(fact.factData());
        }
    }// changeFact

    /**
     * changeOrderedFacts automatically builds the facts needed for
     * the agent properties when the agent is first added.
     *
     * Facts are replaced when the actual properties change
     * but there is little reason to remove any facts.
     *
     * @param agent to use to build list of ordered facts.
     */
    void changeOrderedFacts(Agent agent, PropertiesTable factTable)
    throws ReteException {

        Enumeration e = ((HasProperties)agent).getProperties();
        while (e.hasMoreElements()){
            String name = (String) e.nextElement();
            // Names in the ignore and always tables are skipped here because ordered facts hold
            // only the other properties.
            if (containsWord(ignore,name)) continue;
            // don't grab the interpretable list, used for variables
            if (containsWord(always,name)) continue;

            // Example: "meta_jessRule" gets a fact, while "meta_x" and "bert_y" are skipped.
            if ((name.startsWith("meta_")) && (!name.startsWith("meta_jess"))){
                continue;
            }

            if (name.startsWith("bert_")) continue;

            // don't use add setproperty because that fires the change property
            // event again causing a cycle...
            // check for possible multivalue
            ValueList val = ((HasProperties)agent).getPropertyValues(name);
            // The first value of "user_" is never dropped on this path; only propertyChange can
            // drop it.
            changeOrderedFact(agent,name,val,factTable);
        } // while more elements
    }// changeFacts

    /**
     * Keys and values in these tables are the same strings.
     */
    static boolean containsWord (Hashtable list, String word){
        return list.containsKey(word);
    }

    /**
     * addValueToFact - use the stringValue of the given object to add a value
     * to the given fact.
     * @param f
     * @param value string to add
     * @throws ReteException
     */
    private void addValueToFact(Fact f, String value)
    throws ReteException{
        // Tries int, then long stored as a double, then string. Examples: "42" becomes an integer,
        // "3000000000" does not fit an int and becomes the double 3.0E9, and "1.5" fails both
        // parses and is kept as the string "1.5".
        try {
            f.addValue(Integer.parseInt(value),4);
        } catch (NumberFormatException e) {
            try {
                double rval = Long.parseLong(value);
                f.addValue(rval,32);
            } catch (NumberFormatException e1){
                f.addValue(value,2);
            }
        }
    }

    /**
     * update the ordered fact of a property with new values.
     *
     * @param agent in question
     * @param property that changed
     * @param newV to assign to this property.
     */
    void changeOrderedFact(Agent agent,String property,Object newV,
            PropertiesTable factTable)
    throws ReteException {
        changeOrderedFact(agent,property,newV,factTable,false);
    }

    /**
     * update the ordered fact of a property with new values.
     *
     * @param agent in question
     * @param property that changed
     * @param newV to assign to this property.
     * @param ignoreFirstInMultiValued - used to ignore the first element of a multi-value
     *  of the "user_" property.
     */
    void changeOrderedFact(Agent agent,String property,Object newV,
            PropertiesTable factTable, boolean ignoreFirstInMultiValued )
    throws ReteException{
        /**
         * retract the existing fact if any
         * think about how to *rebuild* the fact rather
         * than retract/assert, thus possibly avoiding any
         * repeat actions in build()?
         */
        Fact existingFact = (Fact) factTable.get(property);
        // The old fact is retracted before the new one is built; a null value therefore just
        // removes the property's fact.
        if (existingFact!=null) m_engine.retract(existingFact.factData());

        if (newV == null) return; // removed property value

        String factName = factTable.getOrderedFactName();
        // A table with a null or empty name falls back to "pamAgent3".
        if (factName==null || factName.length() ==0 ) factName = DEFAULT_ORDERED_FACT_NAME;

        // build an fact with the following characteristics
        //    1) name: the ordered fact name of the properties table;
        //    2) the ID of the agent the property belongs to.
        //    3) the property name as a symbol.
        //    4) the property value in the list format.
        Fact f = new Fact(factName,128, m_engine);
        // Example: with the default name, property rate and value "5" on agent "A1" give
        // (pamAgent3 "A1" rate 5).
        f.addValue(((Identifiable)agent).getId(),2);
        f.addValue(property,1);
        if (newV instanceof String){
            addValueToFact(f,(String)newV);
            m_engine.assert_(f.factData());
            factTable.put(property, f);
        } else {
            ValueList valueList = (ValueList)newV;
            // only assert facts that are non null
            if (valueList.size()<1) return;
            if (valueList.size()==1){
                addValueToFact(f,valueList.elementAt(0));
            } else {
                boolean ignore = false;
                // The first value is dropped only when the flag is set, the name is exactly
                // "user_" and there are two or more values. For example ["a","b","c"] gives the
                // values b c, while a single value is always kept.
                if (ignoreFirstInMultiValued && property.equals("user_")) ignore = true;
                for (int i = ignore?1:0; i < valueList.size(); i++){
                    addValueToFact(f,valueList.elementAt(i));
                }
            }
            m_engine.assert_(f.factData());
            factTable.put(property, f);
        }// else not string
    }// changeOneFact

    // --------------------------------------------------------------------
    // RESPONSE TO PROPERTY CHANGE - FROM MEMENTO
    // --------------------------------------------------------------------

    /**
     * called by the memento.propertyChange callback.
     * There are only 2 changes allowed: a properties-list-like-type element;
     * or a template based single value type element.
     * @param pce
     */
    public synchronized void propertyChange(MementoEvent pce){

        // the source hands off a memento
        String pamId = ((Memento)((EventObject)pce).getSource()).getParentId();
        // The agent is found from the memento's parent id through exec.
        Agent agent = ((ExecToMonitor)exec).getActiveAgent(pamId);

        try {
            String property = ((PropertyChangeEvent)pce).getPropertyName();
            // Ignored names change no facts and do not wake the engine.
            if (containsWord(ignore,property)) return;
            PropertiesTable factTable = getPropertiesTable(agent);

            if (containsWord(always,property)){
                // A change to an always name must carry a String value; it updates the root fact's
                // slot in place.
                changeTemplateFact(agent,property,(String)((PropertyChangeEvent)pce).getNewValue(),factTable);
            } else {
                // Other names replace their ordered fact; the agent's special flag decides whether
                // "user_" drops its first value.
                changeOrderedFact(agent,property,((PropertyChangeEvent)pce).getNewValue(),factTable,factTable.hasSpecialAttributes());
            }

            // The engine is woken only after the facts have changed.
            triggerObject.trigger();
        } catch (ReteException re){
            // The error is printed and swallowed, and triggerObject is not notified in that case.
            System.out.println("Async Error: "+re);
        }
    }

    // --------------------------------------------------------------------
    // --------------------------------------------------------------------
    // --------------------------------------------------------------------
    // ------------------- Handle callbacks from pam for changtes in agents
    // --------------------------------------------------------------------
    // --------------------------------------------------------------------
    public void nodeCreated(ConfigurationEvent evt){
        Agent agent = evt.getAgent();

        // Agents already asserted, for example through one of the Jess functions, are left alone.
        if (containsAgent(agent)) return;   // already exists (probably created by us)

        // check against acceptable kinds for assert on demand
        if (acceptAll || acceptableKinds.containsKey(((Identifiable)agent).getKind())){
            try{
                // null picks the Context overload; with no context the template is not built here,
                // so it must already exist.
                assertOneAgent(agent,null);
            }catch (ReteException re){
                reporter.reportException(re);
            }// catch
        }// does contain
    }

    /**
     * call addacceptableKind to set a behavior to
     * assert any newly created agents of this kind.
     * @param kind as defined by Identifieable
     */
    void addAcceptableKind(String kind){
        // Key and value are both the kind; only the key is checked.
        acceptableKinds.put(kind,kind);
    }

    /**
     * turn on new nodes will be asserted behavior
     */
    void acceptAllNewNodes(){
        acceptAll = true;
    }

    public void nodeDeleted(ConfigurationEvent evt){
        Agent agent = evt.getAgent();

        if (!containsAgent(agent)) return; // doesn't exist in here

        try{
            retractAgent(agent);
        } catch(ReteException e){
            reporter.reportException(e);
        }
    }

    public void connectionMade(ConfigurationEvent evt){
        Agent source = evt.getAgentFrom();
        // check if source is put into the fact list
        if (!containsAgent(source)) return;
        Agent sink = evt.getAgentTo();

        if (!containsAgent(sink)) return;
        try{
            assertConnection(source,sink);
        } catch (ReteException e){
            reporter.reportException(e);
        }
    }// connection made

    public void connectionBroken(ConfigurationEvent evt){
        Agent source = evt.getAgentFrom();
        // Mirrors connectionMade: a pair that was never asserted is not retracted.
        if (!containsAgent(source)) return;
        Agent sink = evt.getAgentTo();
        if (!containsAgent(sink)) return;
        try{
            retractConnection(source,sink);
        } catch (ReteException e){
            reporter.reportException(e);
        }
    }

    // --------------------------------------------------------------------
    // --------------------------------------------------------------------
    // ----------------- various helper routines
    // --------------------------------------------------------------------
    // --------------------------------------------------------------------

    /**
     * buildHashTable creates a hashTable code from an item array of strings
     * Used to build the ignoreList and alwaysList from static sets to
     * hashtables used in those routines
     */
    public Hashtable buildHashTable(String[] items){
        int size = items.length;
        // Capacity is three times the number of items, e.g. 6 items give 18, which keeps the
        // tables sparse.
        Hashtable tab = new Hashtable(3*size);
        for (int i = 0; i < size; i++){
            tab.put(items[i],items[i]);
        }
        return tab;
    }// buildHast Table

    /**
     * Must be called before any fact is asserted or retracted.
     */
    public void setEngine(Rete engine) {
        m_engine = engine;
    }

} // class assert Agent
