/*
 * Wraps a function and post-processes its result according to kind.
 */
package unnamed;

import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

public final class PeekingFunction implements Function {
   public final int kind;
   public final Function inner;

   public PeekingFunction(Function inner, int kind) {
      this.kind = kind;
      this.inner = inner;
   }

   @Override
   public final Object apply(Object input) {
      switch (this.kind) {
         case 0:
            // Kinds 0 and 2 require a non-null result and throw NullPointerException otherwise.
            return Objects.requireNonNull(this.inner.apply(input));
         case 1:
            // Kinds 1 and any other value cast the result to Stream and attach a PeekConsumer,
            // which runs only when the stream is consumed.
            return ((Stream)this.inner.apply(input)).peek(new PeekConsumer());
         case 2:
            return Objects.requireNonNull(this.inner.apply(input));
         default:
            return ((Stream)this.inner.apply(input)).peek(new PeekConsumer());
      }
   }
}
