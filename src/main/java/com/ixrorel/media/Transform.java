package com.ixrorel.media;

import java.io.File;
import java.io.IOException;

/**
 * The configuration and both files should be set before start.
 */
public interface Transform {

    /**
     * 设置配置
     * @param config 配置
     */
    void setConfigure(Configure config);

    /**
     * 输入文件
     *
     * @param input 输入文件
     */
    void setInputFile(File input) throws IOException;

    /**
     * 输出文件
     *
     * @param output 输出文件
     */
    void setOutputFile(File output) throws IOException;

    /**
     * 开始
     * @throws Exception Exception
     */
    void start() throws Exception;
}
