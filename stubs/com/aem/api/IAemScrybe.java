// Stand-in for the AEM Scrybe printer SDK's IAemScrybe (the SDK can't be had): the listener the
// SDK tells the printer names it found.
package com.aem.api;

import java.util.ArrayList;

public interface IAemScrybe {

    void onDiscoveryComplete(ArrayList<String> printers);
}
