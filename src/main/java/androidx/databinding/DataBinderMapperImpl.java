package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name. The data-binding compiler writes it per app; here it
 * hands layouts to the app's mapper, whose dependencies bring in the library mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.linecorp.linecast.AppDataBinderMapper());
    }
}
