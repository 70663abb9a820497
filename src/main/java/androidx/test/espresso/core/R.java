package androidx.test.espresso.core;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int WhiteBackgroundDialogTheme = 2132083820;
        public static final int WhiteBackgroundTheme = 2132083821;

        private style() {
        }
    }
}
