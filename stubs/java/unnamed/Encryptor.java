// Stands in for Adyen CSE's adyen.com.adyencse.encrypter.ClientSideEncrypter: encrypts text with the
// public key.
package unnamed;

import adyen.com.adyencse.encrypter.ClientSideEncrypter;
import adyen.com.adyencse.encrypter.exception.EncrypterException;

/**
 * Library errors come out as EncryptionException wrapping EncrypterException, with its message.
 */
public class Encryptor {

    private final ClientSideEncrypter encrypter;

    public Encryptor(String publicKey) throws EncryptionException {
        try {
            encrypter = new ClientSideEncrypter(publicKey);
        } catch (EncrypterException e) {
            throw new EncryptionException(e);
        }
    }

    public String encrypt(String data) throws EncryptionException {
        try {
            return encrypter.encrypt(data);
        } catch (EncrypterException e) {
            throw new EncryptionException(e);
        }
    }
}
