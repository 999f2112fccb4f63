package com.obrira.kuke.entity.meta;

/**
 * 技能状态, sent to the server by name.
 */
public enum SkillStatus {
	ENABLE, /* 启用 */
	DISABLE /* 停用 */
}
