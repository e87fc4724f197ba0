/*
 * Handles AES-CTR keys for the key manager base. It rejects keys and key formats whose size or IV
 * length is out of range, parses both from serialized protobuf bytes, and builds new keys from a
 * format using fresh random bytes. Stored keys are also checked for version, which format
 * validation skips.
 */
package unnamed;

import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.security.GeneralSecurityException;

public final class AesCtrKeyManager extends KeyManagerBase {
    public AesCtrKeyManager(Class cls, KeyTypeEntry[] keyTypeEntryArr) {
        super(cls, keyTypeEntryArr);
    }

    @Override
    public final String getTypeUrl() {
        return "type.googleapis.com/google.crypto.tink.AesCtrKey";
    }

    @Override
    public final void validateKey(com.google.crypto.tink.shaded.protobuf.v key) throws GeneralSecurityException {
        AesCtrKey aesCtrKey = (AesCtrKey) key;
        KeyValidator.validateVersion(aesCtrKey.getVersion());
        KeyValidator.validateKeySize(aesCtrKey.getKeyValue().size());
        AesCtrParams params = aesCtrKey.getParams();
        // The IV length must lie in 12 to 16 inclusive: an IV size of 11 or 17 throws, while 12
        // and 16 pass.
        if (params.getIvSize() < 12 || params.getIvSize() > 16) {
            throw new GeneralSecurityException("invalid IV size");
        }
    }

    @Override
    public final com.google.crypto.tink.shaded.protobuf.v parseKey(ByteString byteString) throws InvalidProtocolBufferException {
        // Parse errors surface as InvalidProtocolBufferException rather than
        // GeneralSecurityException.
        return AesCtrKey.parseFrom(byteString, com.google.crypto.tink.shaded.protobuf.i.a());
    }

    @Override
    public final KeyFactory<AesCtrKeyFormat, AesCtrKey> getKeyFactory() {
        return new KeyFactory(AesCtrKeyFormat.class) {
            @Override
            public final void validateKeyFormat(com.google.crypto.tink.shaded.protobuf.v format) throws GeneralSecurityException {
                AesCtrKeyFormat aesCtrKeyFormat = (AesCtrKeyFormat) format;
                // Applies the same key size and IV range as validateKey, but with no version
                // check.
                KeyValidator.validateKeySize(aesCtrKeyFormat.getKeySize());
                AesCtrParams params = aesCtrKeyFormat.getParams();
                if (params.getIvSize() < 12 || params.getIvSize() > 16) {
                    throw new GeneralSecurityException("invalid IV size");
                }
            }

            @Override
            public final com.google.crypto.tink.shaded.protobuf.v parseKeyFormat(ByteString byteString) throws InvalidProtocolBufferException {
                return AesCtrKeyFormat.parseFrom(byteString, com.google.crypto.tink.shaded.protobuf.i.a());
            }

            @Override
            public final com.google.crypto.tink.shaded.protobuf.v createKey(com.google.crypto.tink.shaded.protobuf.v format) throws GeneralSecurityException {
                AesCtrKeyFormat aesCtrKeyFormat = (AesCtrKeyFormat) format;
                // Builds the key message from the format's params and newly generated key bytes.
                GeneratedMessageLite.a newBuilder = AesCtrKey.newBuilder();
                newBuilder.h();
                AesCtrKey.z((AesCtrKey) newBuilder.b, aesCtrKeyFormat.getParams());
                // The key bytes come from RandomBytes at the format's key size, so a format of
                // size 32 yields 32 random bytes; the params are copied unchanged from the format.
                ByteString copyFrom = ByteString.copyFrom(RandomBytes.randomBytes(aesCtrKeyFormat.getKeySize()));
                newBuilder.h();
                AesCtrKey.A((AesCtrKey) newBuilder.b, copyFrom);
                AesCtrKeyManager.this.getClass();
                newBuilder.h();
                AesCtrKey.y((AesCtrKey) newBuilder.b);
                return (AesCtrKey) newBuilder.d();
            }
        };
    }

    @Override
    public final KeyData.KeyMaterialType getKeyMaterialType() {
        // Marks the key material as symmetric, because AES-CTR uses one secret key both to encrypt
        // and to decrypt.
        return KeyData.KeyMaterialType.SYMMETRIC;
    }
}
