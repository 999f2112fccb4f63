/*
 * Static checks for user input: a mobile number by pattern, and a bank card number by length plus
 * the Luhn checksum. Both trim the input first and return false for null.
 */
package com.obrira.kuke.core.utils;

/**
 * 输入校验
 */
public final class ValidatorUtils {

    private ValidatorUtils() {
    }

    /**
     * 中国大陆手机号: 1 开头的 11 位数字
     */
    public static boolean validMobile(String mobile) {
        // After trimming, the value must be 1, then a digit from 3 to 9, then nine more digits. So
        // 13800000000 passes and 12000000000 fails.
        return mobile != null && mobile.trim().matches("1[3-9]\\d{9}");
    }

    /**
     * 银行卡号: 12-19 位数字, 通过 Luhn 校验
     */
    public static boolean validBankCard(String cardCode) {
        if (cardCode == null) {
            return false;
        }
        String code = cardCode.trim();
        if (!code.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // Digits are walked from the right, doubling every second one; a doubled digit above 9
        // loses 9, so 7 becomes 14 and then 5.
        for (int i = code.length() - 1; i >= 0; i--) {
            int d = code.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
