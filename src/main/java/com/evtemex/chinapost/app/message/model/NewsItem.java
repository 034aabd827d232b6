/*
 * Plain serializable holder for one entry of a news message, filled field by field by
 * NewsMessage.parse from its Ititle, Description, PicUrl and EventUrl keys.
 */
package com.evtemex.chinapost.app.message.model;

import java.io.Serializable;

/**
 * 图文项<br>
 * 每个图文消息可能包含多个图文项，每个图文项包含标题、描述、图片URL以及所点击后跳转的URL
 */
public class NewsItem implements Serializable {
	public String itemTitle;
	public String description;
	public String picUrl;
	public String eventUrl;
}
