/* Stand-in for the Xiaomi game SDK's exit callback, which can't be had here. */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
	void onExit(int code);
}
