/*
 * Serializable pair that links a skill, held by its id, to one course chapter.
 */
package com.obrira.kuke.entity;

import java.io.Serializable;

/**
 * 技能关联的课程章节.
 */
public class SkillChapter implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Only the id is stored, not a Skill object, so the skill itself must be looked up separately.
	 */
	private int skillId; // 技能id
	private RuankoChapter chapterRuanko; // 章节

	public void setSkillId(int skillId) {
		this.skillId = skillId;
	}
	public void setChapterRuanko(RuankoChapter chapterRuanko) {
		this.chapterRuanko = chapterRuanko;
	}
	public int getSkillId() {
		return skillId;
	}
	public RuankoChapter getChapterRuanko() {
		return chapterRuanko;
	}
}
