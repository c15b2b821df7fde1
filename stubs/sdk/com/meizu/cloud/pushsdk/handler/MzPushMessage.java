// Stand-in for the Meizu push SDK message type; only used as a callback parameter type.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
}
