/*
 * A mutable bean naming the player's role, passed to channel events such as onEnterGame,
 * onRoleLevelUp and onVirtualCurrencyConsume.
 */
package com.calvero.client.api.entity;

public class RoleInfo {
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * Held as a String rather than a number, so levels must be parsed before they can be compared
     * numerically.
     */
    private String roleLevel;

    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
}
