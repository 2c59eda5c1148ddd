package org.mitre.pam.wizard;

/** A script frame that determines what the next frame should be.
  */
interface WizardSequencer {
    /** Get the next slide, return -1 for default.
      */
    int getNext();
}
