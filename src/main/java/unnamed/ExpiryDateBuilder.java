/*
 * Accumulates a card expiry month and two-digit year, each -1 until set, and renders them as text
 * for an input field. The setters check ranges and throw IllegalStateException, and
 * setUnfinishedMonth(true) must come before setMonth(0), since month 0 is accepted only in that
 * mode. format turns the current state into text such as 03 / 24, 03 / 2, 03 / or a bare 1.
 */
package unnamed;

class ExpiryDateBuilder {
    private int month = -1;
    private int year = -1;
    private boolean unfinishedMonth = false;
    private boolean singleDigitYear = false;

    public void setMonth(int month) {
        validateMonth(month);
        this.month = month;
    }

    private void validateMonth(int month) {
        if (month == 0) {
            if (!unfinishedMonth) {
                throw new IllegalStateException("Month can only be 0 if in unfinishedMonth mode!");
            }
        } else if (month < 0 || month > 12) {
            throw new IllegalStateException("Please ensure month in [1 - 12]: Was " + month);
        }
    }

    public String format() {
        String toReturn;

        // With nothing set the result is an empty string; a year without a month is rejected.
        if (month == -1) {
            if (year != -1) {
                throw new IllegalStateException("Set month before calling this method");
            }
            toReturn = "";
        } else {
            toReturn = twoDigits(month);

            if (year != -1) {
                toReturn += " / " + (singleDigitYear ? oneDigit(year) : twoDigits(year));
            } else if (unfinishedMonth) {
                toReturn = oneDigit(month);
            } else {
                toReturn += " / ";
            }
        }


        return toReturn;
    }

    private String twoDigits(int value) {
        return String.format("%02d", value);
    }

    private String oneDigit(int value) {
        return String.format("%01d", value);
    }

    public void setYear(int year) {
        validateYear(year);
        this.year = year;
    }

    private void validateYear(int year) {
        if (year < 0 || year > 99) {
            throw new IllegalStateException("Please ensure year in [0 - 99]: Was " + year);
        }
    }

    public void setUnfinishedMonth(boolean unfinishedMonth) {
        this.unfinishedMonth = unfinishedMonth;
    }

    public void setSingleDigitYear(boolean singleDigitYear) {
        this.singleDigitYear = singleDigitYear;
    }

    public boolean isSingleDigitYear() {
        return singleDigitYear;
    }

    public int getYear() {
        return year;
    }

}
