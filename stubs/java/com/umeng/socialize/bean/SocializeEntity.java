// Stand-in for the Umeng social share SDK: the share entity handed to a post listener.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
