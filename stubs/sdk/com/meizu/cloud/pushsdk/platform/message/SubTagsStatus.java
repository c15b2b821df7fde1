// Stand-in for the Meizu push SDK SubTagsStatus; only used as a callback parameter type.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
