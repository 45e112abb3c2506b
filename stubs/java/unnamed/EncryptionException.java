// Stands in for Adyen CSE's adyen.com.adyencse.encrypter.exception.EncrypterException.
package unnamed;

public class EncryptionException extends ChainedException {

    public EncryptionException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
