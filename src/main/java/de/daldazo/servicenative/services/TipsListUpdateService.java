package de.daldazo.servicenative.services;

import de.daldazo.servicenative.content.DocumentsHelper;

/**
 * Loads the tips and offers of both brands.
 */
public class TipsListUpdateService extends DocumentsUpdateService {

    public TipsListUpdateService() {
        super("TipsListUpdateService",
                new int[] { DocumentsHelper.TYPE_OFFERS, DocumentsHelper.TYPE_VWN_OFFERS },
                new String[] { null, "SP_KEY_VWN_TIPS_LIST_EXITING" });
    }
}
