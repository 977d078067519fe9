/*
 * Spells a non-negative int in Chinese numerals by naming the digit of the highest place (ten,
 * hundred, thousand or ten-thousand) and converting the remainder recursively.
 */
package com.qualerix.glass.instruct.type;

public class NumberToZh {

    /**
     * Zero and numbers of six or more digits yield an empty string. oneTen drops the leading one
     * for 10 to 19, so 15 gives 十五; recursive calls pass false, so 110 gives 一百一十.
     */
    public static String numberToZh(int number, boolean oneTen) {
        String zh = "";
        String s = String.valueOf(number);
        if(s.length() == 1) {
            zh += digitToZh(number);
        } else if(s.length() == 2) {
            if(s.substring(0, 1).equals("1") && oneTen) {
                zh += "十";
            } else {
                zh += digitToZh(number/10) + "十";
            }

            zh += numberToZh(number%10, false);
        } else if(s.length() == 3) {
            zh += digitToZh(number/100) + "百";
            String s1 = String.valueOf(number%100);
            // A remainder that skips the tens place takes 零, so 105 gives 一百零五.
            if(s1.length() == 1 && (number % 100) != 0) {
                zh += "零";
            }
            zh += numberToZh(number%100, false);
        } else if(s.length() == 4) {
            zh += digitToZh(number/1000) + "千";
            String s1 = String.valueOf(number%1000);
            // Remainders under 100 also skip the hundreds place, so 1050 gives 一千零五十.
            if(s1.length() < 3 && s1.length() > 0 && (number % 1000) != 0) {
                zh += "零";
            }
            zh += numberToZh(number%1000, false);
        } else if(s.length() == 5) {
            zh += digitToZh(number/10000) + "万";
            String s1 = String.valueOf(number%10000);
            if(s1.length() < 4 && s1.length() > 0 && (number % 10000) != 0) {
                zh += "零";
            }
            zh += numberToZh(number%10000, false);
        }

        return zh;
    }

    private static String digitToZh(int digit) {
        switch (digit) {
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "七";
            case 8:
                return "八";
            case 9:
                return "九";
            // Zero maps to empty so trailing zeros vanish, e.g. 20 gives 二十.
            default:
                return "";
        }
    }
}
