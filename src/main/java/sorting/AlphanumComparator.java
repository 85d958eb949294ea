package sorting;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Natural order of ids: runs of digits compare by value, so "a2" sorts before "a10".
 */
public class AlphanumComparator implements Comparator<String> {
    public int compareAlphanumeric(String s1, String s2) {
        // Each string is split into alternating runs of digits and non-digits, so "a10"
        // becomes "a" then "10".
        Pattern pattern = Pattern.compile("(\\d+)|(\\D+)");
        Matcher matcher1 = pattern.matcher(s1);
        Matcher matcher2 = pattern.matcher(s2);

        while (true) {
            boolean found1 = matcher1.find();
            boolean found2 = matcher2.find();
            // The string that runs out of tokens first sorts first
            if (!found1 || !found2) {
                // Two strings that run out together compare as equal, and this includes two
                // empty strings. A prefix such as "a" sorts before "a1".
                return Boolean.compare(found1, found2);
            }

            String token1 = matcher1.group();
            String token2 = matcher2.group();

            // Two digit runs compare by numeric value, so "a2" sorts before "a10". Equal
            // values such as "007" and "7" fall through to the next token, so "a007" and "a7"
            // compare as equal. Digit runs of any length compare by value.
            if (Character.isDigit(token1.charAt(0)) && Character.isDigit(token2.charAt(0))) {
                BigInteger num1 = new BigInteger(token1);
                BigInteger num2 = new BigInteger(token2);
                if (!num1.equals(num2)) {
                    return num1.compareTo(num2);
                }
            } else if (!token1.equals(token2)) {
                return token1.compareTo(token2);
            }
        }
    }

    @Override
    public int compare(String s1, String s2) {
        return compareAlphanumeric(s1, s2);
    }
}
