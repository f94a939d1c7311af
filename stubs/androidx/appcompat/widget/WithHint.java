// Stand-in for appcompat's WithHint (the appcompat jar holds a class named AppCompatHintHelper of
// its own, so it can't be on the class path): a view that offers a hint to the editors inside it.
package androidx.appcompat.widget;

public interface WithHint {
    CharSequence getHint();
}
