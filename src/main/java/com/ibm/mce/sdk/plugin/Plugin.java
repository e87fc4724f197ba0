package com.ibm.mce.sdk.plugin;

/**
 * A part of the SDK loaded by class name and kept in PluginRegistry.
 */
public interface Plugin {
}
