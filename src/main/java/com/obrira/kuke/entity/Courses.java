/*
 * Builds a display-side course model from a RuankoCourse. The constructor copies the external id,
 * name, URL, cover and description. It splits the comma-separated label into tags and wraps each
 * RuankoChapter in a nested Chapter stamped with this course's id. The downloaded and expanded
 * flags start false and change only through setters. Chapters compare and hash by chapterId alone.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 课程表
 *
 */
public class Courses implements Serializable {

	
	private String coureseID=null;//课程id
	private String couresesName=null;//课程名字
	private String courseDesc=null; // 课程描述
	private String coureseUrl=null;//课程地址
	private String imagerUrl =null; //图标地址
	private List<String> courseTag=null;//课程标签
	private List<Chapter> chapters =null;//章节list
	private boolean isCheck =false;//是否已下载
	private boolean isUnfold =false;//是否展开
	
	
	
	/**
	 * Kept for getRuankoCourse. setRuankoCourse replaces it without converting again, so the
	 * copied fields keep their old values.
	 */
	private RuankoCourse  ruankoCourse;
	
	public Courses(RuankoCourse  ruankoCourse){
		this.ruankoCourse = ruankoCourse;
		// Both lists must exist before convertDate runs, because it appends to them. With a null
		// source course they stay empty and every string field stays null.
		courseTag = new ArrayList<String>();
		chapters = new ArrayList<Courses.Chapter>();
		convertDate();
	}
	
	private void convertDate(){
		if(ruankoCourse!=null){
			coureseID = ruankoCourse.getCourseRuankoId();
			couresesName = ruankoCourse.getCourseName();
			coureseUrl = ruankoCourse.getCourseUrl();
			imagerUrl = ruankoCourse.getCourseCover();
			courseDesc=ruankoCourse.getCourseDesc();
			// The label must be non-null or split throws. "a,b" gives tags a and b, and split
			// drops trailing empty pieces, so "a,b," also gives two.
			String [] courseTgas = ruankoCourse.getCourseLable().split(",");
			int length =courseTgas.length;
			for(int i=0;i<length;i++){
				courseTag.add(courseTgas[i]);
			}
			// LinkedHashSet keeps insertion order, so chapters come out in the order the source
			// set was filled. A null set gives no chapters.
			LinkedHashSet<RuankoChapter> ruankoChapterSet = ruankoCourse.getRuankoChapterSet();
			if(ruankoChapterSet!=null){
				for(RuankoChapter ruankoChapter :ruankoChapterSet){
					Chapter chapter = new Chapter(ruankoChapter);
					// Chapter's constructor does not set a course id, so it is copied here from
					// the coureseID converted just above.
					chapter.setCoureseID(coureseID);
					chapters.add(chapter);
				}
			}
			
		}
	}
	
	

	public List<Chapter> getChapters() {
		return chapters;
	}
	public void setChapters(List<Chapter> chapters) {
		this.chapters = chapters;
	}
 
	public String getCouresesName() {
		return couresesName;
	}
	public void setCouresesName(String couresesName) {
		this.couresesName = couresesName;
	}
	public String getCoureseUrl() {
		return coureseUrl;
	}
	public void setCoureseUrl(String coureseUrl) {
		this.coureseUrl = coureseUrl;
	}
 
	public List<String> getCourseTag() {
		return courseTag;
	}

	public void setCourseTag(List<String> courseTag) {
		this.courseTag = courseTag;
	}

	public String getImagerUrl() {
		return imagerUrl;
	}
	public void setImagerUrl(String imagerUrl) {
		this.imagerUrl = imagerUrl;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	public boolean isUnfold() {
		return isUnfold;
	}
	public void setIsUnfold(boolean isUnfold) {
		this.isUnfold = isUnfold;
	}
	public String getCourseDesc() {
		return courseDesc;
	}
	public void setCourseDesc(String courseDesc) {
		this.courseDesc = courseDesc;
	}
	public RuankoCourse getRuankoCourse() {
		return ruankoCourse;
	}
	public void setRuankoCourse(RuankoCourse ruankoCourse) {
		this.ruankoCourse = ruankoCourse;
	}
	public String getCoureseID() {
		return coureseID;
	}
	public void setCoureseID(String coureseID) {
		this.coureseID = coureseID;
	}
	
	
	
	/**
	 * 课程章节表
	 */
	public static class Chapter implements Serializable{
	
		
		
		/**
		 * Filled from RuankoChapter.getId during conversion.
		 */
		private int id;//数据库id
		private RuankoChapter ruankoChapter =null;
		private String coureseID=null;//课程ID
		private String chapterId=null;//章节ID
		private String chapterName=null;// 章节名字
		private String chapterUrl=null;//章节文件路径
		private boolean isCheck =false;//是否下载
		
		
		/**
		 * ruankoChapter must be non-null, because convertDate dereferences it at once.
		 */
		public Chapter(RuankoChapter ruankoChapter){
			this.ruankoChapter = ruankoChapter;
			convertDate();
		}
		
		/**
		 * Copies the id, title, URL and external id. coureseID is left for the enclosing course to
		 * set.
		 */
		private void convertDate(){
			id =ruankoChapter.getId();
			chapterName=ruankoChapter.getChapterTitle();
			chapterUrl = ruankoChapter.getChapterUrl();
			chapterId=ruankoChapter.getChapterRuankoId();
		}
		
		
		public String getChapterUrl() {
			return chapterUrl;
		}
		public void setChapterUrl(String chapterUrl) {
			this.chapterUrl = chapterUrl;
		}
		public String getChapterName() {
			return chapterName;
		}
		public void setChapterName(String chapterName) {
			this.chapterName = chapterName;
		}
		public boolean isCheck() {
			return isCheck;
		}
		public void setIsCheck(boolean isCheck) {
			this.isCheck = isCheck;
		}
		public String getChapterId() {
			return chapterId;
		}
		public void setChapterId(String chapterId) {
			this.chapterId = chapterId;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getCoureseID() {
			return coureseID;
		}
		public void setCoureseID(String coureseID) {
			this.coureseID = coureseID;
		}
		
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Chapter chapter = (Chapter) o;

			if (chapterId != null ? !chapterId.equals(chapter.chapterId) : chapter.chapterId != null) return false;

			return true;
		}

		@Override
		public int hashCode() {
			return chapterId != null ? chapterId.hashCode() : 0;
		}
	}

}
