/*
 * Retrofit converter factory for response types declared as Optional. It finds the type inside
 * Optional, asks Retrofit for the converter of that inner type, and wraps that converter so that
 * each converted body comes back inside an Optional. For any other type it returns null, which
 * tells Retrofit to try its next factory.
 */
package unnamed;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

import okhttp3.ResponseBody;
import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;
import retrofit2.Converter;
import retrofit2.Retrofit;

@IgnoreJRERequirement
public final class OptionalConverterFactory extends Converter.Factory {
  public static final OptionalConverterFactory INSTANCE = new OptionalConverterFactory();

  @Override
  public final Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    if (getRawType(type) != Optional.class) {
      return null;
    }

    // For Optional<User> this yields User, and for Optional<? extends User> it yields the upper
    // bound, User.
    Type value = getParameterUpperBound(0, (ParameterizedType) type);
      Converter<ResponseBody, Object> delegate =
        retrofit.responseBodyConverter(value, annotations);
    return new OptionalConverter<>(delegate);
  }

  // Wraps the delegate's result so that a null value becomes an empty Optional.
  @IgnoreJRERequirement
  public static final class OptionalConverter<T> implements Converter<ResponseBody, Object> {
    public final Converter<ResponseBody, T> delegate;

    public OptionalConverter(Converter<ResponseBody, T> delegate) {
      this.delegate = delegate;
    }

    @Override
    public final Object convert(ResponseBody value) throws IOException {
      return Optional.ofNullable(delegate.convert(value));
    }
  }
}
