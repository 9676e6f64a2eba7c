/*
 * Read-only view of one native ad's name, text, images, icon, click-through URL and the
 * IAdListener tied to it.
 */
package com.galviza.ad;

import java.util.List;

public interface INativeAd {

    String getAdName();

    String getAdJumpUrl();

    String getHeadline();

    List<IImage> getImages();

    String getBody();

    IImage getIcon();

    String getCallToAction();

    IAdListener getListener();


}
