package unnamed;

/**
 * Server translations with strings.xml fallback, as served by the Translator singleton;
 * getInstance() returns that one instance.
 */
public class LocalizedStrings extends Translator {
}
