/*
 * Sends the plugin version check request, but onRequestResult leaves responseBean unset despite
 * the List<String> type.
 */
package com.ixrorel.app.network;

import com.ixrorel.app.library.network.FormTask;

import java.io.Reader;
import java.util.List;

public class GetPluginsTask extends FormTask<List<String>> {

    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        // The response is not parsed.
    }

    @Override
    protected String getPath() {
        return "/app/version/checkPluginVersion";
    }
}
