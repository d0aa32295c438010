package androidx.cardview;

public final class R {

    private R() {
    }

    public static final class attr {
        /**
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         * 
         */
        public static final int cardBackgroundColor = 2130903171;
        /**
         * <p>Dimension, such as "<code>5dip</code>", "<code>5sp</code>", or "<code>5pt</code>". Available units are <code>px</code>
         * (pixels), <code>dip</code> (device independent pixels), <code>in</code> (inches), <code>mm</code> (millimeters), optionally
         * followed by <code>pt</code> (points), <code>sp</code> (scaled pixels).
         * 
         */
        public static final int cardCornerRadius = 2130903172;
        /**
         * <p>Dimension, such as "<code>5dip</code>", "<code>5sp</code>", or "<code>5pt</code>". Available units are <code>px</code>
         * (pixels), <code>dip</code> (device independent pixels), <code>in</code> (inches), <code>mm</code> (millimeters), optionally
         * followed by <code>pt</code> (points), <code>sp</code> (scaled pixels).
         * 
         */
        public static final int cardElevation = 2130903173;
        /**
         * <p>Dimension, such as "<code>5dip</code>", "<code>5sp</code>", or "<code>5pt</code>". Available units are <code>px</code>
         * (pixels), <code>dip</code> (device independent pixels), <code>in</code> (inches), <code>mm</code> (millimeters), optionally
         * followed by <code>pt</code> (points), <code>sp</code> (scaled pixels).
         * 
         */
        public static final int cardMaxElevation = 2130903175;
        /**
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         * 
         */
        public static final int cardPreventCornerOverlap = 2130903176;
        /**
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         * 
         */
        public static final int cardUseCompatPadding = 2130903177;
        public static final int cardViewStyle = 2130903178;
        /**
         * <p>Dimension, such as "<code>5dip</code>", "<code>5sp</code>", or "<code>5pt</code>". Available units are <code>px</code>
         * (pixels), <code>dip</code> (device independent pixels), <code>in</code> (inches), <code>mm</code> (millimeters), optionally
         * followed by <code>pt</code> (points), <code>sp</code> (scaled pixels).
         * 
         */
        public static final int contentPadding = 2130903270;
        /**
         * <p>Dimension, such as "<code>5dip</code>", "<code>5sp</code>", or "<code>5pt</code>". Available units are <code>px</code>
         * (pixels), <code>dip</code> (device independent pixels), <code>in</code> (inches), <code>mm</code> (millimeters), optionally
         * followed by <code>pt</code> (points), <code>sp</code> (scaled pixels).
         * 
         */
        public static final int contentPaddingBottom = 2130903271;
        /**
         * <p>Dimension, such as "<code>5dip</code>", "<code>5sp</code>", or "<code>5pt</code>". Available units are <code>px</code>
         * (pixels), <code>dip</code> (device independent pixels), <code>in</code> (inches), <code>mm</code> (millimeters), optionally
         * followed by <code>pt</code> (points), <code>sp</code> (scaled pixels).
         * 
         */
        public static final int contentPaddingLeft = 2130903273;
        /**
         * <p>Dimension, such as "<code>5dip</code>", "<code>5sp</code>", or "<code>5pt</code>". Available units are <code>px</code>
         * (pixels), <code>dip</code> (device independent pixels), <code>in</code> (inches), <code>mm</code> (millimeters), optionally
         * followed by <code>pt</code> (points), <code>sp</code> (scaled pixels).
         * 
         */
        public static final int contentPaddingRight = 2130903274;
        /**
         * <p>Dimension, such as "<code>5dip</code>", "<code>5sp</code>", or "<code>5pt</code>". Available units are <code>px</code>
         * (pixels), <code>dip</code> (device independent pixels), <code>in</code> (inches), <code>mm</code> (millimeters), optionally
         * followed by <code>pt</code> (points), <code>sp</code> (scaled pixels).
         * 
         */
        public static final int contentPaddingTop = 2130903276;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131034154;
        public static final int cardview_light_background = 2131034155;
        public static final int cardview_shadow_end_color = 2131034156;
        public static final int cardview_shadow_start_color = 2131034157;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131099732;
        public static final int cardview_default_elevation = 2131099733;
        public static final int cardview_default_radius = 2131099734;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131820561;
        public static final int CardView = 2131820774;
        public static final int CardView_Dark = 2131820775;
        public static final int CardView_Light = 2131820776;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = new int[]{ 16843071, 16843072, 2130903171, 2130903172, 2130903173, 2130903175, 2130903176, 2130903177, 2130903270, 2130903271, 2130903273, 2130903274, 2130903276 };

        private styleable() {
        }
    }
}
