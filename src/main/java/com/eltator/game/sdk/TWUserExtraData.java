/*
 * Plain holder for role data. TwPlatform.submitExtendData hands it to the user plug-in if the
 * plug-in supports it. It then always uploads the data type, server id and name, role id, name and
 * level, and money to the platform server.
 */
package com.eltator.game.sdk;

/**
 * Role data the game reports. Data types: 1 enter server, 2 create role, 3 role data, 4 level up.
 */
public class TWUserExtraData {

	/**
	 * Sent as the first argument of the server upload, and it selects one of the kinds listed
	 * above.
	 */
	private int dataType;
	private String roleID;
	private String roleName;
	/**
	 * Kept as text, and uploaded exactly as the game gave it.
	 */
	private String roleLevel;
	private String serverID;
	private String serverName;
	/**
	 * Kept as text and uploaded as given. No number is parsed from it here.
	 */
	private String moneyNum;
	private String vip;
	/**
	 * A long set by the game. No unit is applied to it here.
	 */
	private long roleCreateTime;
	private String guildId;
	private String guildName;
	private String guildLevel;
	private String guildLeader;

	public int getDataType() {
		return dataType;
	}

	public String getGuildName() {
		return guildName;
	}

	public String getMoneyNum() {
		return moneyNum;
	}

	public long getRoleCreateTime() {
		return roleCreateTime;
	}

	public String getRoleID() {
		return roleID;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerID() {
		return serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public String getVip() {
		return vip;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setGuildId(String guildId) {
		this.guildId = guildId;
	}

	public void setGuildLeader(String guildLeader) {
		this.guildLeader = guildLeader;
	}

	public void setGuildLevel(String guildLevel) {
		this.guildLevel = guildLevel;
	}

	public void setGuildName(String guildName) {
		this.guildName = guildName;
	}

	public void setMoneyNum(String moneyNum) {
		this.moneyNum = moneyNum;
	}

	public void setRoleCreateTime(long roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
