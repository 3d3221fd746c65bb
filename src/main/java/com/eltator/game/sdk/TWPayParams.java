/*
 * Mutable holder for one purchase. The game fills it through the setters. TwPlatform.twPay passes
 * the same object on, either to the own pay centre or to channelPay. channelPay sends the
 * extension with the order request, writes the answer back into this object and then hands it to
 * the pay plug-in.
 */
package com.eltator.game.sdk;

/**
 * One purchase as the game hands it in. The order id and notify address are filled in by the order
 * step before the pay plug-in gets the params.
 */
public class TWPayParams {

	private int buyNum;
	private int coinNum;
	/**
	 * Sent unchanged as the extension argument of the channel order request.
	 */
	private String extension;
	/**
	 * An int set by the game and read back unchanged. No unit is applied to it here.
	 */
	private int price;
	private String productId;
	private String productName;
	private String productDesc;
	private String roleId;
	private int roleLevel;
	private String roleName;
	private String serverId;
	private String serverName;
	private String vip;
	/**
	 * Stays null until channelPay stores the order answer's "orderId". If the order request fails,
	 * the plug-in never receives these params.
	 */
	private String orderID;
	/**
	 * Stays null until channelPay stores the order answer's "notifyUrl".
	 */
	private String payNotifyUrl;

	public String getExtension() {
		return extension;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public int getPrice() {
		return price;
	}

	public String getProductName() {
		return productName;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}
}
