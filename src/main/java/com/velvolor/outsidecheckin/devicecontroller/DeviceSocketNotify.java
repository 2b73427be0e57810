package com.velvolor.outsidecheckin.devicecontroller;

/**
 * The notify target that PluginCommandContext holds. No command calls a member of it.
 */
public class DeviceSocketNotify {
}
