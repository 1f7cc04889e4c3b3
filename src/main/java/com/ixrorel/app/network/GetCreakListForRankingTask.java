/*
 * Creak feed from the ranks endpoint. Parsing and the content-type filter come from GetCreakList.
 */
package com.ixrorel.app.network;

public class GetCreakListForRankingTask extends GetCreakList {
    public GetCreakListForRankingTask(boolean isRefresh) {
        super(isRefresh);
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/ranks";
    }
}
