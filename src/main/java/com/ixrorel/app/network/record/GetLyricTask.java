package com.ixrorel.app.network.record;

import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.app.bean.record.GetPreviewInfoBean;
import com.ixrorel.app.library.network.FormTask;
import com.ixrorel.basic.bean.ResponseBean;
import com.ixrorel.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取歌词
 */
public class GetLyricTask extends FormTask<GetPreviewInfoBean> {


    @Override
    protected void onRequestResult(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<GetPreviewInfoBean>>() {
        }.getType();
        responseBean = GsonUtil.createGson().fromJson(reader, type);

        // Start times are filled in only for a successful response that has data.
        if (responseBean != null && responseBean.getResult() == 1 && responseBean.getData() != null) {
            List<LyricBean> lyricBeans = responseBean.getData().getLyrics();
            int size = lyricBeans.size();
            for (int i = 0; i < size; i++) {
                // The first line starts at 0.
                if (i == 0) {
                    lyricBeans.get(i).setStart(0);
                } else {
                    // Each later line starts where the line before it ended. Example: if line 0
                    // ends at 1200, line 1 starts at 1200. The loop reads back at i - 1, which
                    // always exists after the first line.
                    lyricBeans.get(i).setStart(lyricBeans.get(i - 1).getEnd());
                }
            }

        } else {
            // Any other response blocks this thread for one second before returning, which spaces
            // out repeated polling.
            Thread.sleep(1000);
            System.out.println("无歌词，继续请求");
        }

    }

    @Override
    protected String getPath() {
        return "/ixrorel/speech/qsr";
    }
}
