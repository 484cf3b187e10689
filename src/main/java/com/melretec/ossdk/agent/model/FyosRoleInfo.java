/*
 * OrderService.sendEvent sends these fields as roleid, rolename, rolelevel, serverid and
 * servername; null fields are sent empty.
 */
package com.melretec.ossdk.agent.model;

/**
 * The role a game reports through submitData. type: 10 create role, 11 enter game, 12 level up.
 */
public class FyosRoleInfo {
    public int type;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
}
