/*
 * Stand-in for androidx.activity's ActivityResultLauncher (not served here as a jar): launches the
 * request that AppCompatActivity.registerForActivityResult registered.
 */
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
