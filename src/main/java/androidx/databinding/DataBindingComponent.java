package androidx.databinding;

/**
 * The binding component interface that the data binding compiler generates in an app build. This
 * app has no binding adapters with instance methods, so it declares no getters.
 */
public interface DataBindingComponent {
}
