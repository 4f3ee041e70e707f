/*
 * A plain bean that NewsService.news fills: id is required in the JSON, and the text fields are
 * empty strings when absent. image may hold JSON array text, which ContentAdapter unpacks;
 * ProgrameListActivity passes all the fields on as extras to the video page.
 */
package com.beldano.kankannews.jsondata;

/**
 * One news or video item of the lists: id, title, body, image address and play address.
 */
public class News {

	private Integer id;
	private String title;
	private String body;
	private String image;
	private String playUrl;

	public News() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
}
