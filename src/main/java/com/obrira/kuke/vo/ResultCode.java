/*
 * The four possible outcomes of a communication call: success, failure, timeout or error.
 */
package com.obrira.kuke.vo;

/**
 * 通讯结果状态码
 */
public enum ResultCode {
    SUCCESS,
    FAIL,
    TIME_OUT,
    ERROR
}
