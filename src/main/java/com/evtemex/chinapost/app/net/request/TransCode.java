package com.evtemex.chinapost.app.net.request;

/**
 * 交易码
 */
public enum TransCode {
	/**
	 * Each constant pairs the six-digit code sent as FTransCode with the version sent as
	 * FVersionNo. Every constant here uses version "100".
	 */
	APPLIST_QUERY("601350", "100"), // 应用列表查询
	NOTIFY_SERVER_APPDOWNLOAD("603506", "100"), // 通知服务器应用下载
	BANNER_QUERY("605301", "100"), // banner查询
	ACTIONS_QUERY("603505", "100"), // 专区列表查询
	RECOMMEND_GOODS_QUERY("605406", "100"), // 推荐商品查询
	SELLGOODS_QUERY("605303", "100"), // 新商品查询
	DISTRICTS_BAIDU_TO_STANDARD("603502", "100"), // 市区列表标准百度转换
	DISTRICTS_QUERY("603501", "100"), // 市区列表查询
	APPVERSION_QUERY("601201", "100"), // 应用版本查询
	VERIFICATIONCODE_GET("601101", "100"), // 验证码获取
	PULL_BATCHMSG("601032", "100"), // 拉取批量消息
	PULL_MSG("601030", "100"), // 拉取消息
	FEEDBACK("601010", "100"), // 意见反馈
	PASSWORD_RESET("601005", "100"), // 重设密码
	USERINFO_LOAD("601015", "100"), // 用户基本信息加载
	USERINFO_CHANGE("601004", "100"), // 用户基本信息修改
	PASSWORD_CHANGE("601003", "100"), // 修改密码
	LOGOUT("601011", "100"), // 注销
	REGISTER("601001", "100"), // 注册
	CONFIGURATION_GET("601020", "100"), // 获取配置信息
	CONFIGURATION_INIT("601202", "100"), // 初始化配置信息
	LOGIN("601002", "100"); // 登录

	public final String transCode;
	public final String version;

	private TransCode(String transCode, String version) {
		this.transCode = transCode;
		this.version = version;
	}

}
