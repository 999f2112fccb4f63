/*
 * Serializable chapter record for an external course platform. It holds a local id, title,
 * description, sequence, type, label, URL, external id, the owning RuankoCourse and that course's
 * local id. Courses.Chapter copies the id, title, URL and external id; the other fields are kept
 * only for their accessors.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.entity.meta.ChapterType;

import java.io.Serializable;

/**
 * 章节实体类
 */
public class RuankoChapter implements Serializable{

	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Courses.Chapter copies this into its own id.
	 */
	private int id; //章节ID
	private String chapterTitle; // 章节名字
	private String chapterDesc; // 章节描述
	/**
	 * Stored as text, and compared as strings "10" orders before "9".
	 */
	private String chapterSequence; //章节顺序
	private ChapterType chapterType; //章节类型
	private String chapterLable; //章节标签
	private String chapterUrl; // 章节地址
	/**
	 * Courses.Chapter uses this as chapterId, which alone decides that class's equality.
	 */
	private String chapterRuankoId; //章节的外部ID
	/**
	 * The owning course object and its local id are held separately, and nothing in this class
	 * keeps them in step.
	 */
	private RuankoCourse courseRuanko; //章节所属课程
	private boolean ecommended; //是否推荐
	private int courseKukeId; //所属课程在本系统中ID
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getChapterTitle() {
		return chapterTitle;
	}
	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}
	public String getChapterDesc() {
		return chapterDesc;
	}
	public void setChapterDesc(String chapterDesc) {
		this.chapterDesc = chapterDesc;
	}
	public String getChapterSequence() {
		return chapterSequence;
	}
	public void setChapterSequence(String chapterSequence) {
		this.chapterSequence = chapterSequence;
	}
	public ChapterType getChapterType() {
		return chapterType;
	}
	public void setChapterType(ChapterType chapterType) {
		this.chapterType = chapterType;
	}
	public String getChapterLable() {
		return chapterLable;
	}
	public void setChapterLable(String chapterLable) {
		this.chapterLable = chapterLable;
	}
	public String getChapterRuankoId() {
		return chapterRuankoId;
	}
	public void setChapterRuankoId(String chapterRuankoId) {
		this.chapterRuankoId = chapterRuankoId;
	}
	public RuankoCourse getCourseRuanko() {
		return courseRuanko;
	}
	public void setCourseRuanko(RuankoCourse courseRuanko) {
		this.courseRuanko = courseRuanko;
	}
	public boolean isEcommended() {
		return ecommended;
	}
	public void setEcommended(boolean ecommended) {
		this.ecommended = ecommended;
	}
	public int getCourseKukeId() {
		return courseKukeId;
	}
	public void setCourseKukeId(int courseKukeId) {
		this.courseKukeId = courseKukeId;
	}
	public String getChapterUrl() {
		return chapterUrl;
	}
	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}
	

	
	
}
