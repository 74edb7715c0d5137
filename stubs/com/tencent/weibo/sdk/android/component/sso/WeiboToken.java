package com.tencent.weibo.sdk.android.component.sso;

/**
 * Stand-in for the Tencent Weibo SDK sign-in token (the SDK is not available here).
 */
public class WeiboToken {

	public String accessToken;
	public long expiresIn;
	public String openID;
}
