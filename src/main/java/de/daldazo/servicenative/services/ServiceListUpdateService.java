package de.daldazo.servicenative.services;

import de.daldazo.servicenative.content.DocumentsHelper;

/**
 * Loads the service portfolio of both brands.
 */
public class ServiceListUpdateService extends DocumentsUpdateService {

    public ServiceListUpdateService() {
        super("ServiceListUpdateService",
                new int[] { DocumentsHelper.TYPE_SERVICE, DocumentsHelper.TYPE_VWN_SERVICE },
                new String[] { "SP_KEY_SERVICE_LIST_EXITING", "SP_KEY_VWN_SERVICE_LIST_EXITING" });
    }
}
