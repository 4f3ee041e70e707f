/*
 * Holds one notice; every field is set only in the constructor and exposed without setters, so a
 * record never changes after it is built.
 */
package com.beldano.kankannews.jiaoweitongzhi;

/**
 * One notice row: title, content, image address (null when none) and publish time.
 */
public class MyRecord {
	private int id;
	private String title;
	private String content;
	private String imageUrl;
	private String time;

	public MyRecord(int id, String title, String content, String imageUrl, String time) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTime() {
		return time;
	}
}
