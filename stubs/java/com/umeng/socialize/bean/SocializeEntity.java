// Stand-in for the Umeng social share SDK: the share entity handed to a post listener; it names
// the service descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {

	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
