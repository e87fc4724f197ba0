package unnamed;

import java.security.GeneralSecurityException;

public final class KeyPrimitiveFactory extends PrimitiveFactoryBase {
    @Override
    public final Object createPrimitive(com.google.crypto.tink.shaded.protobuf.v protoKey) throws GeneralSecurityException {
        // Any key that is not a MacKeyProto fails here with ClassCastException.
        MacKeyProto key = (MacKeyProto) protoKey;
        // The tag size comes from the key's own params.
        return new PrfMacPrimitive(new KeyedPrf(key.getKeyValue().toByteArray()), key.getParams().getTagSize());
    }

    public KeyPrimitiveFactory(Class primitiveClass) {
        super(primitiveClass);
    }
}
