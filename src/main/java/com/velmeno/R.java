package com.velmeno;

public final class R {

    public static final class anim {
        // aapt keeps type 0x01 for attr, so this anim cannot keep its number (0x7f01000c): it is the app's
        public static final int transitionAnimationId = com.mivatia.clutch.R.anim.transitionAnimationId;

        private anim() {
        }
    }

    public static final class attr {
        private attr() {
        }
    }

    public static final class bool {
        private bool() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class id {
        public static final int primaryViewId = 2131361796;
        public static final int secondaryViewId = 2131362387;
        public static final int tertiaryViewId = 2131362690;

        private id() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class layout {
        public static final int contentLayoutId = 2131558451;

        private layout() {
        }
    }

    public static final class string {
        private string() {
        }
    }

    public static final class style {
        private style() {
        }
    }

    public static final class styleable {
        private styleable() {
        }
    }

    private R() {
    }
}
