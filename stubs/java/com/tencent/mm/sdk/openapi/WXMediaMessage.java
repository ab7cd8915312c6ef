// Stand-in for the WeChat open SDK: a media message, its media object and thumbnail bytes.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** What a media message can carry. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public byte[] thumbData;
}
