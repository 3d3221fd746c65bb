// Stand-in for the channel SDK's com.snowfish.cn.ganga.helper.SFOnlineUser, the signed-in channel user.
package com.snowfish.cn.ganga.helper;

public class SFOnlineUser {

	private String channelUserId;
	private String token;
	private String channelId;
	private String productCode;

	public SFOnlineUser(String channelUserId, String token, String channelId, String productCode) {
		this.channelUserId = channelUserId;
		this.token = token;
		this.channelId = channelId;
		this.productCode = productCode;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getToken() {
		return token;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getProductCode() {
		return productCode;
	}
}
