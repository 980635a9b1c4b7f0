// Stand-in for the AEM Scrybe SDK's CardReader (the SDK can't be had): a card reader that never
// reads.
package com.aem.api;

public class CardReader {

    /** The magnetic-stripe track a read came from; the stand-in reads none. */
    public enum CARD_TRACK {
    }
}
