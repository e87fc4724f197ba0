package unnamed;

public interface FusionAware<T> extends Disposable, SimpleQueue<Object> {
    /**
     * Returns the fusion mode agreed for the requested flags.
     */
    public int requestFusion(int flags);
}
