/*
 * Global switch that makes FireEye log each rule's outcome.
 */
package com.obrira.kuke.fireeye;

/**
 * FireEye 全局设置
 */
public final class FireEyeEnv {

    /**
     * Read by FireEye.test on every rule check, so a change applies to the next test call.
     */
    static boolean verbose;

    private FireEyeEnv() {
    }

    /** 为 true 时记录每条规则的校验结果 */
    public static void setVerbose(boolean verbose) {
        FireEyeEnv.verbose = verbose;
    }
}
