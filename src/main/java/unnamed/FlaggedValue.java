/*
 * Pairs an optional Payload with a boolean flag; the no-argument form holds null and false.
 */
package unnamed;

public final class FlaggedValue {
    public final boolean flag;
    public final Payload value;

    public FlaggedValue() {
        this((Payload) null, false);
    }

    public FlaggedValue(Payload payload, boolean z) {
        this.flag = z;
        this.value = payload;
    }
}
