/*
 * Generic holder for a server reply: a ResultCode and a result payload of type T, both set and
 * read through plain accessors.
 */
package com.obrira.kuke.vo;

import java.io.Serializable;

/**
 * 服务器执行结果: a result code plus the typed result.
 */
public class ExecuteResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private ResultCode resultCode; // 结果状态码
    /**
     * The type T is not checked at runtime.
     */
    private T result; // 结果数据

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

}
