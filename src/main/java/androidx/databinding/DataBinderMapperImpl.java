package androidx.databinding;

/**
 * The merged mapper that DataBindingUtil creates; the data binding compiler generates it in an
 * app build. It hands each layout to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // The app's generated mapper, the only one added, so every layout lookup goes to it.
        addMapper(new com.ibm.security.verifyapp.DataBinderMapperImpl());
    }
}
