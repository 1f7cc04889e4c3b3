/*
 * Creak feed from the recommend endpoint. Parsing and the content-type filter come from
 * GetCreakList.
 */
package com.ixrorel.app.network;

public class GetCreaksForRecommendTask extends GetCreakList {
    public GetCreaksForRecommendTask(boolean isRefresh) {
        super(isRefresh);
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/getRecommendCreakList";
    }
}
