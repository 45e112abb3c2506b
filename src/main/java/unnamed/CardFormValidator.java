/*
 * Turns the raw card number, expiry and CVV text into three UI flags and an error string resource.
 * The flags say whether enough digits are typed to reveal the detail fields, whether the form may
 * be submitted, and whether the number should be flagged. Each validate call stores null-safe
 * copies of the inputs and clears the previous flags. It then takes a single-length or
 * multi-length path, chosen from the lengths CardUtils reports for the detected card type, and
 * packs the flags into an immutable ValidationResult. The submitted flag is the only state kept
 * across calls; once markSubmitted runs it stays set for the validator's lifetime.
 */
package unnamed;

import com.google.common.base.Objects;
import com.global.hellofood.android.R;

import java.util.Arrays;
import com.google.common.base.Preconditions;

public class CardFormValidator
{
    /**
     * Inputs of the latest validate call, with null replaced by the empty string; the private
     * checks read these fields instead of taking arguments.
     */
    private String cardNumber;
    private String expiry;
    private String cvv;
    private boolean lengthReached = false;
    private boolean valid = false;
    private boolean showError = false;
    /**
     * String resource id of the error text; 0 means no error.
     */
    private int errorMessageRes = 0;
    /**
     * Set by markSubmitted and never cleared; only validateLengths consults it, so the
     * single-length path ignores it.
     */
    private boolean submitted = false;
    private final ExpiryDateInput dateModel;

    public CardFormValidator(ExpiryDateInput dateModel)
    {
        Preconditions.checkNotNull(dateModel);
        this.dateModel = dateModel;
    }

    public ValidationResult validate(String cardNumber, String expiry, String cvv)
    {
        this.cardNumber = StringUtils.nullToEmpty(cardNumber);
        this.expiry = StringUtils.nullToEmpty(expiry);
        this.cvv = StringUtils.nullToEmpty(cvv);

        // Flags must be cleared on every call because the paths below only raise them, never lower
        // them.
        resetState();

        int[] validLengths = getCardLengths(cardNumber);

        // A type with exactly one allowed length uses the strict path; any other count of lengths
        // uses the range path.
        if (validLengths.length == 1)
        {
            validateFixedLength(validLengths[0]);
        }
        else
        {
            validateLengths(validLengths);
        }
        return buildResult();
    }

    private ValidationResult buildResult()
    {
        return new ValidationResult(lengthReached, valid, showError, errorMessageRes);
    }

    private void resetState()
    {
        lengthReached = false;
        showError = false;
        valid = false;
        errorMessageRes = 0;
    }

    /**
     * Example with lengths {19, 13, 16}: after sorting, shortest is 13 and longest 19. Fourteen
     * digits set lengthReached, and valid only if Luhn, expiry and CVV all pass. Nineteen digits
     * failing Luhn, or twenty digits, raise the error and force valid back to false. Later checks
     * override earlier ones, so their order matters.
     */
    private void validateLengths(int[] lengths)
    {
        // Sorting puts the shortest length first and the longest last, which the two reads below
        // rely on.
        Arrays.sort(lengths);
        int longestLength = lengths[lengths.length - 1];
        int shortestLength = lengths[0];

        int currentLength = cardNumber.length();
        if (currentLength >= shortestLength)
        {
            lengthReached = true;
            if (isCvvLengthValid() && isExpiryValid() && isCardNumberValid())
            {
                valid = true;
            }
        }

        if (currentLength == longestLength && !isCardNumberValid())
        {
            showError = true;
            errorMessageRes = R.string.NEXTGEN_ERROR_INVALID_INPUT;
            valid = false;
        }

        if (currentLength > longestLength)
        {
            showError = true;
            errorMessageRes = R.string.NEXTGEN_ERROR_INVALID_INPUT;
            valid = false;
        }

        // After a submit attempt a failing number is flagged at any length, including one still
        // below the longest.
        if (submitted && !isCardNumberValid())
        {
            showError = true;
            errorMessageRes = R.string.NEXTGEN_ERROR_INVALID_INPUT;
        }
    }
    
    private int[] getCardLengths(String cardNumber)
    {
        String cardType = CardUtils.detectType(cardNumber);
        return CardUtils.validLengths(cardType);
    }

    /**
     * Nothing is set until the number has exactly the expected length. For expected length 15, a
     * 14-digit entry yields all flags false and no error. At 15 digits, a failing Luhn check shows
     * the error without revealing the details.
     */
    private void validateFixedLength(int expectedLength)
    {
        if (cardNumber.length() == expectedLength)
        {
            if (isCardNumberValid())
            {
                lengthReached = true;
                if (isExpiryValid() && isCvvLengthValid())
                {
                    valid = true;
                }
            }
            else
            {
                showError = true;
                errorMessageRes = R.string.NEXTGEN_ERROR_INVALID_INPUT;
            }
        }
    }
    
    private boolean isCardNumberValid()
    {
        return CardUtils.isValidLuhn(cardNumber);
    }

    private boolean isExpiryValid()
    {
        return dateModel.isValid(expiry);
    }

    /**
     * The CVV must match the length CardUtils gives for the detected type exactly, not merely fall
     * within a range.
     */
    private boolean isCvvLengthValid()
    {
        String cardType = CardUtils.detectType(cardNumber);
        int length = CardUtils.cvvLength(cardType);
        return cvv.length() == length;
    }

    /**
     * Immutable snapshot of one validate call; displayDetailLayout carries lengthReached and
     * enableButton carries valid.
     */
    public static class ValidationResult
    {
        public final boolean displayDetailLayout;
        public final boolean enableButton;
        public final boolean displayError;
        public final int errorMessage;

        public ValidationResult(boolean displayDetailLayout, boolean enableButton, boolean displayError, int errorMessage)
        {
            this.displayDetailLayout = displayDetailLayout;
            this.enableButton = enableButton;
            this.displayError = displayError;
            this.errorMessage = errorMessage;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ValidationResult that = (ValidationResult) o;

            // Objects.equal boxes the two ints, so this compares their values.
            return (displayDetailLayout == that.displayDetailLayout) &&
                (enableButton == that.enableButton) &&
                (displayError == that.displayError) &&
                (Objects.equal(errorMessage, that.errorMessage));
        }

        @Override
        public int hashCode()
        {
            return Objects.hashCode(displayDetailLayout, enableButton, displayError, errorMessage);
        }

        @Override
        public String toString()
        {
            return ToStringBuilder.of(this)
                    .add("displayDetailLayout", displayDetailLayout)
                    .add("enableButton", enableButton)
                    .add("displayError", displayError)
                    .add("errorMessage", errorMessage)
                    .toString();
        }
    }

    public void markSubmitted()
    {
        this.submitted = true;
    }
}
