package com.evtemex.chinapost.app.ui.adapter;

import com.evtemex.chinapost.app.model.MessageInfo;

import java.io.Serializable;

/**
 * Data for one banner page, passed to BannerFragment.newInstance.
 */
public final class HomeBanner implements Serializable {

	public String imagePath;
	public MessageInfo app;
}
