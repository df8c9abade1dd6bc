package sun.misc;

import java.util.Base64;

/**
 * Substituto da classe sun.misc.BASE64Encoder do Java 8, que o JDK 17 não tem mais. Repassa para
 * java.util.Base64.
 */
public class BASE64Encoder {

    /**
     * Codifica os bytes em Base64.
     * 
     * @param data Bytes a codificar
     * @return Texto em Base64
     */
    public String encode(byte[] data) {
        // Unlike the Java 8 class, which breaks its output every 76 characters, this gives a
        // single line.
        return Base64.getEncoder().encodeToString(data);
    }
}
