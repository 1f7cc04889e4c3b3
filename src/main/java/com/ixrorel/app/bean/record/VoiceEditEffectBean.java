/*
 * Holds one recommended effect. Gson fills the server fields, and the client sets cache, download
 * and progress fields while the effect is fetched and transcoded.
 */
package com.ixrorel.app.bean.record;

import com.google.gson.annotations.SerializedName;

/**
 * 编辑页的音效（推荐音效列表的条目，与音效库的 MusicBean 同一套字段）
 */
public class VoiceEditEffectBean {

    /**
     * The id is read from musicId or id and the url from effectUrl or url; when writing, the first
     * key of each pair is used.
     */
    @SerializedName(value = "musicId", alternate = {"id"})
    private String id;
    @SerializedName(value = "effectUrl", alternate = {"url"})
    private String url;// 音效地址
    @SerializedName("cover")
    private String cover;
    @SerializedName("title")
    private String title;
    /**
     * Milliseconds; editing code can turn this into the block width shown on the timeline.
     */
    @SerializedName("duration")
    private int duration;// 时长（毫秒）
    // 扩展字段
    private String cacheFile;// 转码后的lvm缓存文件
    /**
     * Like cacheFile, these fields have no SerializedName but are not transient, so Gson reads and
     * writes them under their own names; they default to false and 0 when absent.
     */
    private boolean download;// 是否已下载
    private float progress;// 下载进度 0~1

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCacheFile() {
        return cacheFile;
    }

    public void setCacheFile(String cacheFile) {
        this.cacheFile = cacheFile;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
