// Stand-in for the Umeng push SDK's message: the fields the app reads; a run builds one with
// the no-arg constructor and fills them.
package com.umeng.message.entity;

public class UMessage {

	public String msg_id;
	public String custom;
	public String title;
	public String text;
	public String alias;
}
