/*
 * Serializable course record from an external platform, together with its chapters. Courses reads
 * the name, description, cover, label, external id, URL and chapter set from it to build its own
 * model. The type, local id and recommended flag are kept only for their accessors.
 */
package com.obrira.kuke.entity;

import com.obrira.kuke.entity.meta.CourseType;

import java.io.Serializable;
import java.util.LinkedHashSet;

/**
 * 课程表（对应外部平台的课程）
 */
public class RuankoCourse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int id; //课程ID
	private String courseName; // 课程名字
	private String courseDesc; // 课程描述
	private String courseCover; // 课程封面
	/**
	 * Courses splits this on commas into tags, so it must be non-null before conversion.
	 */
	private String courseLable; //课程标签
	/**
	 * Becomes Courses.coureseID and is stamped on every converted chapter.
	 */
	private String courseRuankoId; //课程的外部ID
	private CourseType courseType; //课程类型
	private boolean ecommended; //是否推荐
	private String courseUrl; //地址
	/**
	 * Chapters stay in insertion order. Duplicates are dropped by RuankoChapter's equals, which
	 * that class inherits from Object, so only the same instance counts as a duplicate. The getter
	 * hands out this very set, so callers who change it change the course.
	 */
	private LinkedHashSet<RuankoChapter> ruankoChapterSet; // 课程的所有章节
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public String getCourseDesc() {
		return courseDesc;
	}
	public void setCourseDesc(String courseDesc) {
		this.courseDesc = courseDesc;
	}
	public String getCourseCover() {
		return courseCover;
	}
	public void setCourseCover(String courseCover) {
		this.courseCover = courseCover;
	}
	public String getCourseLable() {
		return courseLable;
	}
	public void setCourseLable(String courseLable) {
		this.courseLable = courseLable;
	}
	public String getCourseRuankoId() {
		return courseRuankoId;
	}
	public void setCourseRuankoId(String courseRuankoId) {
		this.courseRuankoId = courseRuankoId;
	}
	public CourseType getCourseType() {
		return courseType;
	}
	public void setCourseType(CourseType courseType) {
		this.courseType = courseType;
	}
	public boolean isEcommended() {
		return ecommended;
	}
	public void setEcommended(boolean ecommended) {
		this.ecommended = ecommended;
	}
	public LinkedHashSet<RuankoChapter> getRuankoChapterSet() {
		return ruankoChapterSet;
	}
	public void setRuankoChapterSet(
			LinkedHashSet<RuankoChapter> ruankoChapterSet) {
		this.ruankoChapterSet = ruankoChapterSet;
	}
	public String getCourseUrl() {
		return courseUrl;
	}
	public void setCourseUrl(String courseUrl) {
		this.courseUrl = courseUrl;
	}
	
	

	
}
