/*
 * Names the report endpoint for Reporter: the shared configured host with the path
 * /data/report/report; any result passed to onRequestResult is ignored.
 */
package com.ixrorel.statistics.wrap;

import com.ixrorel.basic.net.ConfigConstant;
import com.ixrorel.basic.net.task.BasicInternalTask;

import java.io.Reader;

public class SendActionTask extends BasicInternalTask {
    @Override
    protected String getHost() {
        return ConfigConstant.HOST;
    }

    @Override
    protected String getPath() {
        return "/data/report/report";
    }

    @Override
    protected void onRequestResult(Reader reader) throws Exception {

    }
}
