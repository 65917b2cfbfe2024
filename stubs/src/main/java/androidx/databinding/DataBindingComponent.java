/*
 * Stand-in for the binding-component interface that data binding's compiler generates into every app using data
 * binding (this build runs no annotation processor). The app declares no binding adapters, so it is empty.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
