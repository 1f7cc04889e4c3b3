/*
 * Creak feed listed by category. Parsing and the content-type filter come from GetCreakList.
 */
package com.ixrorel.app.network;

public class GetCreakListForSortTask extends GetCreakList {

    public GetCreakListForSortTask(boolean isRefresh) {
        super(isRefresh);
    }

    @Override
    protected String getPath() {
        return "/ixrorel/creak/getCreakListByCategory";
    }
}
