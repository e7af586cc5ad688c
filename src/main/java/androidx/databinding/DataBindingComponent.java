package androidx.databinding;

/**
 * The app's data-binding component. The data-binding compiler writes this interface per app with a
 * getter for each class that holds instance binding adapters; the app's binding classes use static
 * adapters only, so it has no members.
 */
public interface DataBindingComponent {
}
