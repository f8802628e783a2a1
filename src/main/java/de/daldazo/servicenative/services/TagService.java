package de.daldazo.servicenative.services;

import android.content.Intent;

import de.daldazo.servicenative.content.TagHelper;
import de.daldazo.servicenative.utils.BackendRequestHandler;

/**
 * Loads the model tags of both brands into the tags table.
 */
public class TagService extends BackendService {

    private static final int METHOD_PKW = 1;
    private static final int METHOD_VWN = 2;

    public TagService() {
        super("TagService");
    }

    @Override
    protected void sendRequests(Intent intent) {
        BackendRequestHandler.sendGETRequest(getBackendUrl("tags/" + TagHelper.JSON_VALUE_PKW), null, METHOD_PKW, this);
        BackendRequestHandler.sendGETRequest(getBackendUrl("tags/" + TagHelper.JSON_VALUE_VWN), null, METHOD_VWN, this);
    }

    @Override
    public void onHandleResponse(String response, int id) {
        TagHelper.insertResponse(this, response, id);
    }
}
