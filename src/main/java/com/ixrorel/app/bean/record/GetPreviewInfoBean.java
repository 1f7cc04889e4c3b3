/*
 * Parsed preview response. Gson fills lyrics from the JSON key "list" and photo from the key
 * "photo". Either field stays null when its key is absent from the response.
 */
package com.ixrorel.app.bean.record;

import com.ixrorel.app.bean.LyricBean;
import com.ixrorel.app.bean.PhotoBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetPreviewInfoBean {
    @SerializedName("list")
    private ArrayList<LyricBean> lyrics;
    @SerializedName("photo")
    private PhotoBean photo;

    public ArrayList<LyricBean> getLyrics() {
        return lyrics;
    }

    public void setLyrics(ArrayList<LyricBean> lyrics) {
        this.lyrics = lyrics;
    }

    public PhotoBean getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoBean photo) {
        this.photo = photo;
    }
}
