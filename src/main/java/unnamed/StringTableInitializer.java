package unnamed;

/**
 * Constructed by Splash for its side effect: it (re)initialises the string table's addresses
 * from the settings.
 */
public class StringTableInitializer {
    /** Read by Decryptor; no key is held here. */
    public static String basePackage;

    public StringTableInitializer() {
        CertificateHelper.init();
    }
}
