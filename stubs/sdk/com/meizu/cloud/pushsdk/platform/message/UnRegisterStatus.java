// Stand-in for the Meizu push SDK UnRegisterStatus; only used as a callback parameter type.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
