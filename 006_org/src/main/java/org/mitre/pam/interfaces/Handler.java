package org.mitre.pam.interfaces;

/**An agent that is both a Sink and a Source.*/
public interface Handler extends Sink, Source, ConnectedAgent {
    /**The Handler is getting products form sources, but hasn't put them all to
     * clients yet*/
    public String STATE_PIMS_OUTSTANDING = "pims outstanding";
    /**The Handler is putting products to clients, but hasn't gotten them all from sources yet*/
    public String STATE_DIMS_OUTSTANDING = "dims outstanding";
}
