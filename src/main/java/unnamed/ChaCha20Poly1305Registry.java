/*
 * Holds the static Tink key template, template factory, key manager and serializer for
 * ChaCha20-Poly1305 keys, and maps a proto OutputPrefixType to the serializer's Variant. The
 * template and the factory share one Options, built from the key's type URL.
 */
package unnamed;

import com.google.crypto.tink.proto.OutputPrefixType;

import java.security.GeneralSecurityException;

public final class ChaCha20Poly1305Registry {

  public static final AccountRequest KEY_TEMPLATE;

  public static final KeyTemplateFactory KEY_TEMPLATE_FACTORY;

  public static final KeyManager KEY_MANAGER =
      new KeyManager(ChaCha20Poly1305Key.class);

  public static final KeySerializer KEY_SERIALIZER =
      new KeySerializer(ChaCha20Poly1305KeySerializer.class);

  static {
    Options options = TypeUrlUtil.toOptions("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key");
    KEY_TEMPLATE = new AccountRequest(options);
    KEY_TEMPLATE_FACTORY = new KeyTemplateFactory(options, new ResultCallback(20));
  }

  /**
   * CRUNCHY and LEGACY both map to CRUNCHY. Any other value, including unrecognized ones, throws
   * GeneralSecurityException naming the enum's number.
   */
  public static ChaCha20Poly1305KeySerializer.Variant prefixToVariant(OutputPrefixType prefixType)
      throws GeneralSecurityException {
    switch (prefixType) {
      case TINK:
        return ChaCha20Poly1305KeySerializer.Variant.TINK;
      case CRUNCHY:
      case LEGACY:
        return ChaCha20Poly1305KeySerializer.Variant.CRUNCHY;
      case RAW:
        return ChaCha20Poly1305KeySerializer.Variant.RAW;
      default:
        throw new GeneralSecurityException(
            "Unable to parse OutputPrefixType: " + prefixType.getNumber());
    }
  }
}
