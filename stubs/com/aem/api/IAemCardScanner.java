// Stand-in for the AEM Scrybe SDK's IAemCardScanner (the SDK can't be had): the listener of the
// printer's card reader. The stand-in never scans.
package com.aem.api;

public interface IAemCardScanner {

    void onScanRFD(String data);

    void onScanMSR(String data, CardReader.CARD_TRACK track);

    void onScanDLCard(String data);

    void onScanRCCard(String data);
}
