/*
 * Turns whatever text is in a card expiry field into normalized MM / YY text and reports whether
 * typed digits had to be dropped or refused. parse clears the invalid flag and calls format, which
 * strips non-digits, lets parseInput settle a few whole-input patterns, and otherwise sends the
 * digits by count to the apply methods that fill a fresh ExpiryDateBuilder. Year checks use the
 * Calendar given to setCurrentDate. isValid, getMonth and getYear inspect text already in final
 * form.
 */
package unnamed;

import com.google.common.base.Preconditions;
import java.util.Calendar;

public class ExpiryDateInput {

    /**
     * Result of parse: the normalized text, and in the second field the invalid flag gathered
     * while formatting.
     */
    public static class ExpiryResult {
        public final String formatted;
        public final boolean unfinished;

        public ExpiryResult(String formatted, boolean unfinished) {
            this.formatted = formatted;
            this.unfinished = unfinished;
        }
    }

    private String digits;
    private ExpiryDateBuilder builder;
    /**
     * While null, isBeforeToday and isTooFarAhead both return false, so no year is refused.
     */
    private Calendar today = null;
    private boolean finished = false;
    /**
     * Month picked by the apply methods; applyYear refuses to run while it is -1, and
     * isBeforeToday compares it with the current month.
     */
    private int month = -1;
    /**
     * Set by the zero case and by year resolution; only parse clears it.
     */
    private boolean invalid = false;

    public synchronized String format(String formatted) {
        finished = false;
        builder = new ExpiryDateBuilder();
        digits = StringUtils.nullToEmpty(formatted).replaceAll("\\D", "");

        parseInput(formatted);

        // A corner case in parseInput has already filled the builder, so the digit rules are
        // skipped.
        if (!finished) {
            formatDigits();
        }

        return builder.format();
    }

    private void parseInput(String input) {
        // Corner case : a lone 1 followed by a separator
        if (isSingleOneMonth(input)) {
            builder.setMonth(1);
            finished = true;
        }

        // Corner case : XX / date
        if (isFullMonthPrefix(input)) {
            Preconditions.checkArgument(digits.length() >= 1);
            int monthFirstDigit = Integer.parseInt(digits.substring(0, 1));
            builder.setUnfinishedMonth(true);
            builder.setMonth(monthFirstDigit);
            finished = true;
        }

        // Digits that parse to zero, such as 0 or 000, render as 0 and mark the input invalid.
        if (isZero(digits)) {
            invalid = true;
            builder.setUnfinishedMonth(true);
            builder.setMonth(0);
            finished = true;
        }
    }

    private void formatDigits() {
        // A run of leading zeros shrinks to one, so 005 becomes 05 and reads as month 5.
        digits = collapseLeadingZeros(digits);

        switch (digits.length()) {
            case 0:
                // Nothing to do
                break;
            case 1:
                applySingleDigit(digits);
                break;

            case 2:
                applyTwoDigits(digits);
                break;

            case 3:
            case 4:
                applyThreeOrFourDigits(digits);
                break;

            default:
                applyLongInput(digits);
                break;
        }
    }

    private String collapseLeadingZeros(String s) {
        if (s.startsWith("00")) {
            s = s.replaceFirst("0{2,}", "0");
        }
        return s;
    }

    private boolean isSingleOneMonth(String formatted) {
        return StringUtils.nullToEmpty(formatted).replaceAll("^\\D*", "").matches("^1\\D");
    }

    private boolean isFullMonthPrefix(String formatted) {
        return StringUtils.nullToEmpty(formatted).replaceAll("^\\D*", "").matches("\\d\\d /");
    }

    private boolean isZero(String s) {
        boolean toReturn = false;

        try {
            toReturn = Integer.parseInt(s) == 0;
        } catch (NumberFormatException e) {
            // Empty or too long: not zero
        }

        return toReturn;
    }

    private void applySingleDigit(String s) {
        int digit = Integer.parseInt(s);
        // A 0 or 1 may start a two-digit month and is shown alone; 2 to 9 can only be a whole
        // month, so 5 gives 05 / .
        if (digit < 2) {
            builder.setUnfinishedMonth(true);
        }
        setMonth(digit);
    }

    /**
     * Keeps the field and the builder in step, since applyYear and isBeforeToday read the field.
     */
    private void setMonth(int digit) {
        this.month = digit;
        builder.setMonth(digit);
    }

    private void applyTwoDigits(String s) {
        int firstTwoDigits = Integer.parseInt(s);

        // A pair from 1 to 12, such as 12, is the month; otherwise, e.g. 13, the first digit is
        // the month and the second starts the year, giving month 1 and year 3.
        if (isValidMonth(firstTwoDigits)) {
            setMonth(firstTwoDigits);
        } else {
            int monthPart = firstTwoDigits / 10;

            setMonth(monthPart);

            int yearPart = firstTwoDigits - (monthPart * 10);
            applyYear(yearPart);
        }
    }

    private void applyThreeOrFourDigits(String s) {
        String monthPart = s.substring(0, 2);
        String yearPart = s.substring(2, s.length());

        applyTwoDigits(monthPart);

        int year;
        // When applyTwoDigits split the pair, the first year digit is already in the builder and
        // only one more is taken: 132 gives month 1, year 32, and for 1325 the 5 is dropped.
        if (builder.isSingleDigitYear()) {
            year = Integer.parseInt(builder.getYear() + yearPart.substring(0, 1));
        } else {
            year = Integer.parseInt(yearPart);
        }

        applyYear(year);
    }

    private void applyYear(int year) {
        if (month == -1) {
            throw new IllegalStateException("Update month before updating the year !!");
        }

        // A result of -1 means no acceptable year; the builder then keeps any earlier year or
        // none.
        int resolvedYear = resolveDigit(year);

        if (resolvedYear != -1) {
            // Single-digit years are shown as one digit, e.g. 05 / 2, so the second digit can
            // follow.
            if (resolvedYear <= 9) {
                builder.setSingleDigitYear(true);
            }

            builder.setYear(resolvedYear);
        }
    }

    private int resolveDigit(int yearPart) {

        // A lone digit stands for a decade: 7 is kept only if 70 is not more than ten years ahead
        // and 79 is not already past; otherwise it is dropped as -1.
        if (isSingleDigit(yearPart)) {
            if (!isSingleDigitYearValid(yearPart)) {
                invalid = true;
                yearPart = -1;
            }

        } else if (isBeforeToday(yearPart) || isTooFarAhead(yearPart)) {
            // A two-digit year that is past or over ten years ahead loses its last digit and is
            // checked again as a single digit, e.g. 92 retried as 9.
            yearPart = resolveDigit(yearPart / 10);
            invalid = true;
        }

        return yearPart;
    }

    private boolean isSingleDigitYearValid(int yearPart) {
        Preconditions.checkArgument(yearPart >= 0 && yearPart <= 9, "Should be single digit");

        return !isTooFarAhead(yearPart * 10) && !isBeforeToday(yearPart * 10 + 9);
    }

    private boolean isSingleDigit(int yearPart) {
        return yearPart <= 9;
    }

    private boolean isBeforeToday(int yearPart) {
        boolean toReturn = false;
        if (today != null) {
            int todayYear = today.get(Calendar.YEAR);
            // Calendar months count from 0, so one is added to match the 1 to 12 month field.
            int todayMonth = today.get(Calendar.MONTH) + 1;

            // Two-digit years are taken as 20xx
            yearPart += 2000;

            if (yearPart < todayYear) {
                toReturn = true;
            } else if (yearPart == todayYear && month < todayMonth) {
                toReturn = true;
            }

        }

        return toReturn;
    }

    private boolean isTooFarAhead(int yearPart) {
        boolean toReturn = false;
        if (today != null) {
            int todayYear = today.get(Calendar.YEAR);

            // Two-digit years are taken as 20xx
            yearPart += 2000;

            // More than ten years past the current year is too far ahead.
            if (yearPart > todayYear + 10) {
                toReturn = true;
            }
        }

        return toReturn;
    }

    private void applyLongInput(String s) {
        // Five or more digits: only the first four are used.
        applyThreeOrFourDigits(s.substring(0, 4));
    }

    /**
     * True only for text of exactly the form MM / YY with a month from 1 to 12; the year is not
     * range-checked here.
     */
    public boolean isValid(String formatted) {
        String normalized = StringUtils.nullToEmpty(formatted);
        return matchesFormat(normalized) && isMonthValid(normalized);
    }

    private boolean isMonthValid(String formatted) {
        Preconditions.checkArgument(matchesFormat(formatted));

        int month = Integer.parseInt(getMonth(formatted));

        return isValidMonth(month);
    }

    private boolean isValidMonth(int month) {
        return month <= 12 && month > 0;
    }

    public String getMonth(String formatted) {
        // Preconditions.checkArgument throws IllegalArgumentException unless the text has the MM /
        // YY form.
        Preconditions.checkArgument(matchesFormat(formatted));

        return formatted.substring(0, 2);
    }

    private boolean matchesFormat(String formatted) {
        return formatted.matches("\\d\\d / \\d\\d");
    }

    public String getYear(String formatted) {
        Preconditions.checkArgument(matchesFormat(formatted));

        // Index 5 skips the month, space, slash and space, leaving the two year digits.
        return formatted.substring(5, formatted.length());
    }

    public void setCurrentDate(Calendar currentDate) {
        Preconditions.checkNotNull(currentDate);

        this.today = currentDate;
    }

    public ExpiryResult parse(String s) {
        // Cleared first so the result reflects only this input.
        invalid = false;
        String validFormat = format(s);
        return new ExpiryResult(validFormat, invalid);
    }
}
