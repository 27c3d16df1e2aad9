/*
 * Sorts names by the digits they begin with, falling back to plain text order when the numbers
 * tie.
 */
package br.com.brarerio;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders upgrade script names by their leading number, so 2.sql comes before 10.sql; names with
 * no number come last, in text order.
 */
public class NumberComparator implements Comparator<String> {

    private static final Pattern LEADING_NUMBER = Pattern.compile("\\d+");

    @Override
    public int compare(String left, String right) {
        int byNumber = Long.compare(number(left), number(right));
        // Equal numbers, such as 2.sql and 02.sql, and any two names with no number (both
        // Long.MAX_VALUE) fall back to String order. The result is 0 only for identical names.
        return byNumber != 0 ? byNumber : left.compareTo(right);
    }

    private static long number(String name) {
        Matcher matcher = LEADING_NUMBER.matcher(name);
        // lookingAt anchors the match at the start only, so "v2.sql" counts as having no number.
        return matcher.lookingAt() ? Long.parseLong(matcher.group()) : Long.MAX_VALUE;
    }
}
