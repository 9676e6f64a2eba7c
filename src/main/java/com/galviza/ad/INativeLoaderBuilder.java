/*
 * Fluent builder whose setters return the builder, so content and ad listeners chain before build.
 */
package com.galviza.ad;

/**
 * 原生广告加载器构建
 */

public interface INativeLoaderBuilder {

    INativeLoaderBuilder forNativeAd(INativeListener listener);
    INativeLoaderBuilder withAdListener(IAdListener listener);
    INativeLoader build();

}
