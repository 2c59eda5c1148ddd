package org.mitre.pam.interfaces;

/**
 * All entities that can be shown in a GUI have the property of being described.
 */
public interface Summary extends Identifiable
{
    /**
     * Returns a short String summary of this Node's content (typically
     * a sentence or less.
     *
     * @return a one- or two- sentence summary of this Node's content
     */
    public String getDescription();
}
