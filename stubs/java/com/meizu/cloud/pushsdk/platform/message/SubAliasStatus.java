package com.meizu.cloud.pushsdk.platform.message;

/**
 * Plain stand-in of a Meizu push SDK status message.
 */
public class SubAliasStatus {
}
