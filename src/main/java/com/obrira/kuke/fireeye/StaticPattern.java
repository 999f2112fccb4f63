/*
 * Validation rules that take no numeric parameter; Required passes any non-empty text.
 */
package com.obrira.kuke.fireeye;

/**
 * 无参数的校验规则
 */
public enum StaticPattern {
    /** 不能为空 */
    Required;

    public FireEye.Rule setMessage(String message) {
        return new FireEye.Rule(this, 0).setMessage(message);
    }

    /**
     * FireEye.test has already trimmed the text, so "  " fails here.
     */
    boolean test(String text) {
        return text.length() > 0;
    }
}
