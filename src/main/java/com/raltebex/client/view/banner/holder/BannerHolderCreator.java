package com.raltebex.client.view.banner.holder;

/**
 * Makes the holder of one banner page (a BannerHolder).
 */
public interface BannerHolderCreator {

	Object createHolder();
}
