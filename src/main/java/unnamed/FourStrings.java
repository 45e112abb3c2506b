/*
 * Mutable holder for four string values, exposed through plain getters and setters with no checks
 * and no link between them. Every field starts null and stays so until its setter runs. Nothing in
 * the class gives the four texts any meaning beyond their names.
 */
package unnamed;

public class FourStrings {
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(final String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(final String secondText) {
        this.secondText = secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(final String thirdText) {
        this.thirdText = thirdText;
    }

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(final String fourthText) {
        this.fourthText = fourthText;
    }
}
