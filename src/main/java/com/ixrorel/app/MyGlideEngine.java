package com.ixrorel.app;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * 图片选择器使用的图片加载引擎（Glide）。选择器交给系统相册显示图片，引擎没有需要实现的方法
 */
public class MyGlideEngine implements ImageEngine {
}
