/*
 * Abstract wrapper whose toString returns its delegate's toString.
 */
package unnamed;

public abstract class DelegateHolder {
   public abstract Object delegate();

   @Override
   public String toString() {
      return this.delegate().toString();
   }
}
