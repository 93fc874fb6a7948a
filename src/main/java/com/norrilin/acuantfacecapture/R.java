package com.norrilin.acuantfacecapture;

public final class R {
    private R() {
    }

    public final static class anim {
        private anim() {
        }
    }

    public final static class attr {
        private attr() {
        }
    }

    public final static class bool {
        private bool() {
        }
    }

    public final static class color {
        private color() {
        }
    }

    public final static class dimen {
        private dimen() {
        }
    }

    public final static class drawable {
        private drawable() {
        }
    }


    public final static class integer {
        private integer() {
        }
    }

    public final static class interpolator {
        private interpolator() {
        }
    }


    public final static class mipmap {
        private mipmap() {
        }
    }


    public final static class string {
        public final static int stringFirst=2131951698;
        public final static int stringSecond=2131951699;
        public final static int stringThird=2131951700;
        public final static int stringFourth=2131951701;
        public final static int stringFifth=2131951702;
        public final static int stringSixth=2131951703;
        public final static int stringSeventh=2131951704;
        public final static int stringEighth=2131951804;
        public final static int stringNinth=2131952218;
        public final static int stringTenth=2131952237;
        public final static int norrilin_face_camera_initial=2131952238;
        public final static int norrilin_face_too_far=2131952239;
        public final static int norrilin_face_camera_face_too_close=2131952240;
        public final static int norrilin_face_camera_capturing=2131952241;
        public final static int norrilin_face_camera_face_not_in_frame=2131952242;
        public final static int norrilin_face_camera_face_moved=2131952243;
        public final static int norrilin_face_camera_face_has_angle=2131952244;

        private string() {
        }
    }

    public final static class style {
        private style() {
        }
    }

    public final static class styleable {
        private styleable() {
        }
    }

    public final static class layout {
        public final static int layoutResource=2131558439;


        private layout() {
        }
    }
    public static final class animator {
        private animator() {
        }
    }
    public static final class plurals {
        public final static int pluralsResource = 2131820545;
        public final static int norrilin_face_camera_countdown = 2131820546;
        private plurals() {
        }

    }
    public static final class id {
        public static final int idFirst=2131362039;
        public static final int idSecond=2131362388;
        public static final int idThird=2131363002;
        private id() {
        }
    }
}
