/*
 * Plain holder for one phone prefix and its display name, filled in by GlobalBean.fromJson.
 */
package com.melretec.ossdk.agent.manager;

/**
 * A dialing prefix the SDK offers, such as "+886" for Taiwan.
 */
public class AreaCode {
    public String code;
    public String name;
}
