/*
 * Base for queues that reject offer by always throwing UnsupportedOperationException.
 */
package unnamed;

public abstract class UnsupportedOfferQueue<T> implements FusionAware<T> {
  @Override
  public final boolean offer(T e) {
    throw new UnsupportedOperationException("Should not be called");
  }
}
