/*
 * Validates form fields: add stores rules per field in the order given, and test reads each
 * field's trimmed text and runs that field's rules until one fails. The failing rule's message is
 * put on the field with setError, and a passing field gets null, which clears its old error. A
 * Result reports whether every checked field passed. Rules are built through StaticPattern and
 * ValuePattern, because the Rule constructors are package-private.
 */
package com.obrira.kuke.fireeye;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单校验: add 给输入框添加规则, test 按添加顺序校验, 失败的规则消息通过 setError 显示在输入框上
 */
public class FireEye {

    private static final String TAG = "FireEye";

    /**
     * A LinkedHashMap keeps fields in the order they were first added, and test checks them in
     * that order.
     */
    private final Map<TextView, List<Rule>> fields = new LinkedHashMap<TextView, List<Rule>>();

    public FireEye(Context context) {
    }

    public FireEye add(TextView field, Rule... rules) {
        // Calling add again for the same field appends to its existing rules instead of replacing
        // them.
        List<Rule> list = fields.get(field);
        if (list == null) {
            list = new ArrayList<Rule>();
            fields.put(field, list);
        }
        for (Rule rule : rules) {
            list.add(rule);
        }
        return this;
    }

    /**
     * @param breakOnFail 为 true 时在第一个校验失败的输入框处停止
     */
    public Result test(boolean breakOnFail) {
        Result result = new Result();
        // Starts as passed, so a FireEye with no fields reports success.
        result.passed = true;
        for (Map.Entry<TextView, List<Rule>> entry : fields.entrySet()) {
            TextView field = entry.getKey();
            // Trimmed before testing, so input of only spaces counts as empty for Required.
            String text = field.getText().toString().trim();
            String error = null;
            for (Rule rule : entry.getValue()) {
                boolean ok = rule.test(text);
                if (FireEyeEnv.verbose) {
                    Log.d(TAG, rule + " on \"" + text + "\": " + (ok ? "passed" : "failed"));
                }
                if (!ok) {
                    // Only the first failing rule's message is shown; later rules for the field
                    // are not run.
                    error = rule.message;
                    break;
                }
            }
            // Runs for every field reached, passing or failing, so errors left from an earlier
            // test are cleared once the field is fixed.
            field.setError(error);
            if (error != null) {
                result.passed = false;
                // With breakOnFail, if fields A and B both fail, only A gets its error; B and any
                // later fields are not touched and keep whatever error they showed before.
                if (breakOnFail) {
                    break;
                }
            }
        }
        return result;
    }

    /** 校验结果 */
    public static class Result {
        public boolean passed;
    }

    /** 一条配置好的规则: 模式 + 参数 + 失败消息 */
    public static class Rule {
        private final StaticPattern staticPattern;
        private final ValuePattern valuePattern;
        private final double value;
        private String message;

        /**
         * Package-private; callers get rules from StaticPattern.setMessage or
         * ValuePattern.setValue and setMessage.
         */
        Rule(StaticPattern pattern, double value) {
            this.staticPattern = pattern;
            this.valuePattern = null;
            this.value = value;
        }

        Rule(ValuePattern pattern, double value) {
            this.staticPattern = null;
            this.valuePattern = pattern;
            this.value = value;
        }

        /**
         * Returns the same rule so a message can be chained onto setValue.
         */
        public Rule setMessage(String message) {
            this.message = message;
            return this;
        }

        boolean test(String text) {
            return staticPattern != null ? staticPattern.test(text) : valuePattern.test(text, value);
        }

        @Override
        public String toString() {
            // Used in the verbose log, for example "MinValue(1.0)" or "Required".
            return staticPattern != null ? staticPattern.name() : valuePattern.name() + "(" + value + ")";
        }
    }
}
