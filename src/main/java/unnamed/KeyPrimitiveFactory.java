/*
 * Builds a MAC primitive from an AES-CMAC key proto: the raw key bytes become a PrfAesCmac, which
 * is wrapped as a PrfMac with the tag size from the key's parameters.
 */
package unnamed;

import com.google.crypto.tink.internal.PrimitiveFactory;
import com.google.crypto.tink.proto.AesCmacKey;
import com.google.crypto.tink.shaded.protobuf.MessageLite;
import com.google.crypto.tink.subtle.PrfAesCmac;
import com.google.crypto.tink.subtle.PrfMac;

import java.security.GeneralSecurityException;

public final class KeyPrimitiveFactory extends PrimitiveFactory {
    @Override
    public final Object getPrimitive(MessageLite protoKey) throws GeneralSecurityException {
        // Any key that is not an AesCmacKey fails here with ClassCastException.
        AesCmacKey key = (AesCmacKey) protoKey;
        // toByteArray yields a new byte array of the key bytes, which is passed to PrfAesCmac.
        return new PrfMac(new PrfAesCmac(key.getKeyValue().toByteArray()), key.getParams().getTagSize());
    }

    public KeyPrimitiveFactory(Class primitiveClass) {
        super(primitiveClass);
    }
}
