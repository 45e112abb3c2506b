/*
 * Detects a card scheme from a number's leading digits, checks numbers with the Luhn checksum, and
 * gives the allowed number lengths and CVV length for each scheme. The scheme tables are keyed by
 * the string constants and stored in insertion-ordered maps, so detection always tries the schemes
 * in a fixed order.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class CardUtils {

    public static final String AMERICAN_EXPRESS = "amex";
    public static final String MASTERCARD = "mastercard";
    public static final String VISA = "visa";
    public static final String JCB = "jcb";
    public static final String CHINA_UNION_PAY = "cup";
    public static final String UNKNOWN = "unknown";
    public static final String MASTER = "master";

    private static final String[] amexPrefixes = new String[] {"34", "37"};
    private static final String[] mastercardPrefixes = new String[] {"51", "52", "53", "54", "55", "22", "23", "24", "25", "26", "27"};
    private static final String[] visaPrefixes = new String[] {"4"};
    private static final String[] jcbPrefixes = new String[] {"3", "2131", "1800"};
    private static final String[] cupPrefixes = new String[] {"62"};

    /**
     * Insertion order sets the detection order: amex, mastercard, cup, jcb, then visa. Amex has to
     * come before JCB, because JCB's prefix '3' would otherwise also match '34' and '37'.
     */
    private static final LinkedHashMap<String, String[]> prefixesByType = new LinkedHashMap<>();
    static {
        prefixesByType.put(AMERICAN_EXPRESS, amexPrefixes);
        prefixesByType.put(MASTERCARD, mastercardPrefixes);
        prefixesByType.put(CHINA_UNION_PAY, cupPrefixes);
        prefixesByType.put(JCB, jcbPrefixes);
        prefixesByType.put(VISA, visaPrefixes);
    }

    private static final LinkedHashMap<String, int[]> lengthsByType = new LinkedHashMap<>();
    static
    {
        lengthsByType.put(AMERICAN_EXPRESS, new int[]{15});
        lengthsByType.put(MASTERCARD, new int[]{16});
        lengthsByType.put(CHINA_UNION_PAY, new int[]{13, 14, 15, 16, 17, 18, 19});
        lengthsByType.put(JCB, new int[]{16});
        lengthsByType.put(VISA, new int[]{13,16,19});
    }

    /**
     * A null number or one shorter than 4 characters is unknown. The first matching prefix wins:
     * '3530...' misses 34 and 37 and falls to JCB's '3', while '6011...' matches nothing and gives
     * unknown.
     */
    public static String detectType(String number) {
        if (number != null && number.length() >= 4) {
            for (Map.Entry<String, String[]> prefixesEntry : prefixesByType.entrySet()) {
                String[] prefixes = prefixesEntry.getValue();
                for (String prefix : prefixes) {
                    if (number.startsWith(prefix)) {
                        return prefixesEntry.getKey();
                    }
                }
            }
        }
        return UNKNOWN;
    }

    public static String digitsOnly(String number) {
        StringBuffer digitsStringBuffer = new StringBuffer();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c)){
                digitsStringBuffer.append(c);
            }
        }
        return digitsStringBuffer.toString();
    }

    /**
     * Types not in the table, such as unknown, get 16. The table's own array is returned, so
     * changing it would alter later results.
     */
    public static int[] validLengths(String type) {
        if (lengthsByType.containsKey(type)) {
            return lengthsByType.get(type);
        } else {
            return new int[]{16};
        }
    }

    /**
     * Walks the digits from the right, doubling every second one and subtracting 9 from any
     * doubled value above 9. For '79927398713' the digits sum to 70, so the number is valid.
     * Non-digits are dropped first; an empty result sums to 0 and passes, and a null number
     * throws.
     */
    public static boolean isValidLuhn(String number) {
        number = digitsOnly(number);
        boolean isOdd = false;
        int sum = 0;

        for (int index = number.length() - 1; index >= 0; index--) {
            String tmpStr = number.substring(index, index + 1);
            int tmpInt = Integer.parseInt(tmpStr);
            if(isOdd)  {
                tmpInt *= 2;
                if (tmpInt > 9) tmpInt -= 9;
            }
            sum += tmpInt;
            isOdd = !isOdd;
        }
        return ((sum % 10) == 0); // sum % 10 should be 0 for valid cc
    }

    public static int cvvLength(String type) {
        return  type.equals(AMERICAN_EXPRESS) ? 4 : 3;
    }

    public static String normalizeType(String type) {
        switch (type) {
            case MASTER:
                type = MASTERCARD;
                break;
        }
        return type;
    }
}
