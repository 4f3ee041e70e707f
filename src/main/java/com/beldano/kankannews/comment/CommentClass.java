/*
 * Plain value holder for one comment: an id, an image address, a nickname, the comment text and a
 * publish time. The constructor sets them once; the getters return them with no checks or
 * conversion, and nothing changes them afterwards.
 */
package com.beldano.kankannews.comment;

public class CommentClass {

	private String id;
	private String imageUrl;
	private String nickname;
	private String comment;
	private String publishtime;
	public CommentClass(String id,String imageUrl, String nickname, String comment,String publishtime) {
		super();
		this.id = id;
		this.imageUrl = imageUrl;
		this.nickname = nickname;
		this.comment = comment;
		this.publishtime = publishtime;
	}
	
	public String getID(){
		return id;

	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getNickName(){
		return nickname;
		
	}
	public String getComment() {
		return comment;
	}
	

	public String getPublishtime() {
		return publishtime;
	}
}
