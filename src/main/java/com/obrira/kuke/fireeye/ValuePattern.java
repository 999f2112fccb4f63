/*
 * Validation rules that compare the input with a number held in the Rule. Empty input passes
 * MinValue and MaxValue, and text that is not a number fails them.
 */
package com.obrira.kuke.fireeye;

/**
 * 带数值参数的校验规则; 空输入只由 Required 拒绝
 */
public enum ValuePattern {
    /** 不能为空 */
    Required,
    /** 数值不小于 value */
    MinValue,
    /** 数值不大于 value */
    MaxValue;

    /**
     * The long is widened to double, so setValue(5) stores 5.0.
     */
    public FireEye.Rule setValue(long value) {
        return new FireEye.Rule(this, value);
    }

    public FireEye.Rule setValue(double value) {
        return new FireEye.Rule(this, value);
    }

    /**
     * The value is set to 0 here, so MinValue.setMessage(...) on its own checks that the number is
     * at least 0.
     */
    public FireEye.Rule setMessage(String message) {
        return new FireEye.Rule(this, 0).setMessage(message);
    }

    boolean test(String text, double value) {
        if (this == Required) {
            return text.length() > 0;
        }
        // Empty input passes, so an optional field is only checked once something is typed.
        if (text.length() == 0) {
            return true;
        }
        double number;
        try {
            // For example, "12.5" against MinValue 10 gives 12.5 >= 10 and passes, while "abc"
            // throws and fails.
            number = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return false;
        }
        // Both bounds are inclusive: MaxValue 100 accepts "100".
        return this == MinValue ? number >= value : number <= value;
    }
}
