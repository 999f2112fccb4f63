/*
 * Three promotion stages, declared in the order a promotion moves through them.
 */
package com.obrira.kuke.entity.meta;

//(NotaAtivate(未激活),Working(进行中),Finshed(已完成))
public enum PromotionStatus {
	NotaAtivate,Working,Finshed
}
