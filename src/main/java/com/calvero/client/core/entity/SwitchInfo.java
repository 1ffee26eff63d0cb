/*
 * A Serializable mutable holder for two switch maps. Each map stays null until its setter runs, so
 * readers must check for null before a lookup.
 */
package com.calvero.client.core.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * The platform switches, each as {feature: on}.
 */
public class SwitchInfo implements Serializable {
    private Map<String, Boolean> netMonitorSwitch;
    private Map<String, Boolean> giftSwitch;

    public Map<String, Boolean> getNetMonitorSwitch() { return netMonitorSwitch; }
    public void setNetMonitorSwitch(Map<String, Boolean> netMonitorSwitch) { this.netMonitorSwitch = netMonitorSwitch; }
    public Map<String, Boolean> getGiftSwitch() { return giftSwitch; }
    public void setGiftSwitch(Map<String, Boolean> giftSwitch) { this.giftSwitch = giftSwitch; }
}
