/*
 * Holds the message type, creation time and title fields that each message model here inherits and
 * fills in its own parse method.
 */
package com.evtemex.chinapost.app.message.model;

import java.io.Serializable;

/**
 * 消息基类
 */
public abstract class BaseMessage implements Serializable {
	/** 消息类型 */
	public String msgType;
	public String createTime;
	public String title;
}
