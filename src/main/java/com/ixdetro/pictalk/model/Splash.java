/*
 * Plain data holder for one splash entry. The dates and the version are kept as unparsed strings,
 * and every field starts null.
 */
package com.ixdetro.pictalk.model;

/**
 * One splash image: its download URL, the dates it is shown between (start, end), its version and
 * the local file name.
 */
public class Splash {
	private String download;// 下载地址
	private String start;// 开始日期
	private String end;// 结束日期
	private String version;
	private String filename;// 本地文件名

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
