/*
 * Holds one vote: id, title, multiple-choice flag, active flag, content, total count and its list
 * of choices. VoteItem is an inner class, so each choice belongs to the VoteAct that made it
 * through getVoteItemInstance. Voting for a choice raises both that choice's count and its owner's
 * total.
 */
package com.beldano.kankannews.jsondata;

import java.util.ArrayList;

public class VoteAct {
		
		private Integer id;
		private String title;
		private String ismutiple;//判断是否是多选
		private Boolean isactive;
		private String content;
		private  ArrayList<VoteItem> items;
		private Integer vote_totle;
			
		/**
		 * Only this constructor sets the total; the other two leave it null until setTotleVoteNum
		 * is called.
		 */
		public VoteAct(Integer id,String title,Integer vote_totle,
				String ismutiple, Boolean isactive, ArrayList<VoteItem> itemsArr) {
			super();
			this.id = id;
			this.title = title;
			this.ismutiple = ismutiple;
			this.isactive = isactive;
			this.items = itemsArr;	
			this.vote_totle=vote_totle;
		}
		
		public VoteAct(Integer id, String title, String content) {
			super();
			this.id = id;
			this.title = title;
			this.content = content;
		}
		
		public VoteAct(){
			
		}
		/**
		 * @return the id
		 */
		public Integer getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(Integer id) {
			this.id = id;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}
		
		public Boolean isActive() {
			return isactive;
		}
		
		/**
		 * Unboxes the Integer total, so it throws NullPointerException if no total was ever set;
		 * addTotleVoteNum has the same precondition.
		 */
		public int getTotleVoteNum(){
			return vote_totle;
		}
		public void setTotleVoteNum(int vote_totle) {
				this.vote_totle = vote_totle;
		}
		public void addTotleVoteNum(){
				vote_totle = vote_totle+1;
					
		}
		/**
		 * @return the items
		 */
		public ArrayList<VoteItem> getItems() {
			return items;
		}

		/**
		 * @param items the items to set
		 */
		public void setItems(ArrayList<VoteItem> items) {
			this.items = items;
		}
		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}


		
	 
	    public VoteItem getVoteItemInstance(){
	   	 	VoteItem mVoteItem=new VoteItem();  	
	   	 	return mVoteItem;
	    }
	    
	    /**
	     * Needed because VoteItem is a non-static inner class: it can only be created against an
	     * existing VoteAct, here this one.
	     */
	    public VoteItem getVoteItemInstance(int item_id,String item_title,Integer votenum){
		 	 VoteItem mVoteItem=new VoteItem(item_id,item_title,votenum);
		 	 return mVoteItem;
	    }
	    
	    public class VoteItem {
	    	private  Integer item_id;
	    	private  String item_title;
	    	private  int    item_votenum;
	   	 
	    
	    	public VoteItem(Integer item_id,String item_title,int votenum){
	    		super();
	    		this.item_id=item_id;
		   	 	this.item_title=item_title;
		   	 	item_votenum=votenum;
	    	}
	    	public VoteItem(){
		
	    	}	   	 
   	 		public String getItemTitle(){
	    		return item_title;
	    	}
   	 
	    	public void setItemTitle(String item_title) {
	    		this.item_title = item_title;
	    	}
	    	public int getItemVoteNum(){
	    		return item_votenum;
	    	}
   
	    	public void setItemVoteNum(int item_votenum) {		     
	    		this.item_votenum = item_votenum;
	    	}
	    	/**
	    	 * Also raises the owning VoteAct's total, so the choice counts and the total move
	    	 * together when votes are added this way; setItemVoteNum changes only the choice.
	    	 */
	    	public void addItemVoteNum(){		     
	    		this.item_votenum ++;
	    		addTotleVoteNum();
	    	}
	    	/**
	    	 * Unboxes the stored id, so it throws on a choice made with the no-argument
	    	 * constructor.
	    	 */
	    	public int getItemVoteID(){
	    		return item_id;
	    	}
	    } 
}
