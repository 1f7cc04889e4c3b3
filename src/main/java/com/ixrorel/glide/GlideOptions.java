package com.ixrorel.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * GlideRequests 保存的请求选项类型（没有额外的选项方法）
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
