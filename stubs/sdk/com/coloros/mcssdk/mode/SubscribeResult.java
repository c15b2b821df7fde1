// Stand-in for the OPPO push SDK subscribe result; only used as a list element type.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
}
