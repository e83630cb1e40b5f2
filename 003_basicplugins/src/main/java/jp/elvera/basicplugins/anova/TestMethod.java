/*
 * Lists the statistical tests on offer. Each has a display text, returned by toString, and an
 * official name, returned by getOfficialName. The one-argument constructor uses one text for both,
 * so only STUDENT has two different texts.
 */
package jp.elvera.basicplugins.anova;

public enum TestMethod {

    /**
     * Student's T-test
     */
    STUDENT("Student's T-test (equal variance)", "Student's T-test"),
    
    /**
     * Welch's T-test
     */
    WELCH("Welch's T-test"),
    
    /**
     * Mann-Whitney U-test
     */
    MANN_WHITNEY("Mann-Whitney U-test"),

    /**
     * One Sample
     */
    ONESAMPLE("One Sample T-test");

    private final String displayName;
    private final String officialName;

    TestMethod(String displayName, String officialName) {
        this.displayName = displayName;
        this.officialName = officialName;
    }

    TestMethod(String name) {
        this(name, name);
    }

    public String getOfficialName() {
        return officialName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
