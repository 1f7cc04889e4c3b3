/*
 * An event that carries only a plugin name; the name has no setter, so it stays fixed after
 * construction.
 */
package com.ixrorel.app.library.bean;

/**
 * 插件状态变化事件，name 为插件名：share、ffmpeg、push
 */
public class PluginEvent {

    private String name;

    public PluginEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
