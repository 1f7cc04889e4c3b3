/*
 * Creak feed from the follow endpoint. Parsing and the content-type filter come from GetCreakList.
 */
package com.ixrorel.app.network;

public class GetCreakListForFollowTask extends GetCreakList {
    public GetCreakListForFollowTask(boolean isRefresh) {
        super(isRefresh);
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/getFollowCreakList";
    }
}
