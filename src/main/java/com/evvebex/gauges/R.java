package com.evvebex.gauges;

public final class R {
    private R() {}

    public static final class attr {
        public static final int angleStart = 0x7f03002d;
        public static final int angleSweep = 0x7f03002e;
        public static final int bottom = 0x7f03005d;
        public static final int fillArea = 0x7f030167;
        public static final int fillMode = 0x7f030168;
        public static final int haloSize = 0x7f030190;
        public static final int left = 0x7f030221;
        public static final int maxHeight = 0x7f03025b;
        public static final int maxWidth = 0x7f03025f;
        public static final int notches = 0x7f03029e;
        public static final int notchesColor = 0x7f03029f;
        public static final int notchesColors = 0x7f0302a0;
        public static final int notchesColorsMode = 0x7f0302a1;
        public static final int notchesLength = 0x7f0302a2;
        public static final int notchesPosition = 0x7f0302a3;
        public static final int notchesSize = 0x7f0302a4;
        public static final int orientation = 0x7f0302ad;
        public static final int pathTouchable = 0x7f0302c2;
        public static final int pointerColor = 0x7f0302cf;
        public static final int pointerColors = 0x7f0302d0;
        public static final int pointerColorsMode = 0x7f0302d1;
        public static final int pointerRadius = 0x7f0302d2;
        public static final int pointerSelectMode = 0x7f0302d3;
        public static final int progressColor = 0x7f0302df;
        public static final int progressColors = 0x7f0302e0;
        public static final int progressColorsMode = 0x7f0302e1;
        public static final int progressSize = 0x7f0302e2;
        public static final int right = 0x7f0302f0;
        public static final int roundedLine = 0x7f0302f4;
        public static final int snapToNotches = 0x7f030323;
        public static final int strokeColor = 0x7f03033b;
        public static final int strokeColors = 0x7f03033c;
        public static final int strokeColorsMode = 0x7f03033d;
        public static final int strokeSize = 0x7f03033e;
        public static final int textAlign = 0x7f03036e;
        public static final int textColor = 0x7f030386;
        public static final int textColors = 0x7f030389;
        public static final int textColorsMode = 0x7f03038a;
        public static final int textPosition = 0x7f03038f;
        public static final int textSize = 0x7f030390;
        public static final int textTokens = 0x7f030392;
        public static final int textUnbend = 0x7f030393;
        public static final int top = 0x7f0303bb;
        public static final int value = 0x7f0303e0;

        private attr() {}
    }

    public static final class id {
        public static final int both = 0x7f080065;
        public static final int center = 0x7f080079;
        public static final int custom = 0x7f08009b;
        public static final int draw = 0x7f0800c1;
        public static final int gradient = 0x7f0800f8;
        public static final int horizontal = 0x7f080105;
        public static final int inside = 0x7f08013e;
        public static final int left = 0x7f080155;
        public static final int middle = 0x7f080186;
        public static final int nearest = 0x7f0801b6;
        public static final int none = 0x7f0801ba;
        public static final int outside = 0x7f0801c8;
        public static final int over = 0x7f0801ca;
        public static final int right = 0x7f080207;
        public static final int solid = 0x7f080244;
        public static final int stretch = 0x7f080258;
        public static final int vertical = 0x7f0802fd;

        private id() {}
    }

    public static final class styleable {
        public static final int ScGauges_angleStart = 0;
        public static final int ScGauges_angleSweep = 1;
        public static final int ScGauges_bottom = 2;
        public static final int ScGauges_fillArea = 3;
        public static final int ScGauges_fillMode = 4;
        public static final int ScGauges_haloSize = 5;
        public static final int ScGauges_left = 6;
        public static final int ScGauges_maxHeight = 7;
        public static final int ScGauges_maxWidth = 8;
        public static final int ScGauges_notches = 9;
        public static final int ScGauges_notchesColor = 10;
        public static final int ScGauges_notchesColors = 11;
        public static final int ScGauges_notchesColorsMode = 12;
        public static final int ScGauges_notchesLength = 13;
        public static final int ScGauges_notchesPosition = 14;
        public static final int ScGauges_notchesSize = 15;
        public static final int ScGauges_orientation = 16;
        public static final int ScGauges_pathTouchable = 17;
        public static final int ScGauges_pointerColor = 18;
        public static final int ScGauges_pointerColors = 19;
        public static final int ScGauges_pointerColorsMode = 20;
        public static final int ScGauges_pointerRadius = 21;
        public static final int ScGauges_pointerSelectMode = 22;
        public static final int ScGauges_progressColor = 23;
        public static final int ScGauges_progressColors = 24;
        public static final int ScGauges_progressColorsMode = 25;
        public static final int ScGauges_progressSize = 26;
        public static final int ScGauges_right = 27;
        public static final int ScGauges_roundedLine = 28;
        public static final int ScGauges_snapToNotches = 29;
        public static final int ScGauges_strokeColor = 30;
        public static final int ScGauges_strokeColors = 31;
        public static final int ScGauges_strokeColorsMode = 32;
        public static final int ScGauges_strokeSize = 33;
        public static final int ScGauges_textAlign = 34;
        public static final int ScGauges_textColor = 35;
        public static final int ScGauges_textColors = 36;
        public static final int ScGauges_textColorsMode = 37;
        public static final int ScGauges_textPosition = 38;
        public static final int ScGauges_textSize = 39;
        public static final int ScGauges_textTokens = 40;
        public static final int ScGauges_textUnbend = 41;
        public static final int ScGauges_top = 42;
        public static final int ScGauges_value = 43;
        public static final int[] ScGauges = {
            0x7f03002d, 0x7f03002e, 0x7f03005d, 0x7f030167,
            0x7f030168, 0x7f030190, 0x7f030221, 0x7f03025b,
            0x7f03025f, 0x7f03029e, 0x7f03029f, 0x7f0302a0,
            0x7f0302a1, 0x7f0302a2, 0x7f0302a3, 0x7f0302a4,
            0x7f0302ad, 0x7f0302c2, 0x7f0302cf, 0x7f0302d0,
            0x7f0302d1, 0x7f0302d2, 0x7f0302d3, 0x7f0302df,
            0x7f0302e0, 0x7f0302e1, 0x7f0302e2, 0x7f0302f0,
            0x7f0302f4, 0x7f030323, 0x7f03033b, 0x7f03033c,
            0x7f03033d, 0x7f03033e, 0x7f03036e, 0x7f030386,
            0x7f030389, 0x7f03038a, 0x7f03038f, 0x7f030390,
            0x7f030392, 0x7f030393, 0x7f0303bb, 0x7f0303e0
        };

        private styleable() {}
    }
}
