package pl.droidsonroids.gif;

public final class R {

    public static final class attr {

        public static final int freezesAnimation = 2130903275;
        public static final int gifSource = 2130903277;
        public static final int isOpaque = 2130903309;
    }

    public static final class styleable {

        public static final int[] GifTextureView;
        public static final int GifTextureView_gifSource = 0x0;
        public static final int GifTextureView_isOpaque = 0x1;
        public static final int[] GifView;
        public static final int GifView_freezesAnimation = 0x0;

        static {
            int[] textureViewAttrs = new int[2];
            textureViewAttrs[0] = 2130903277;
            textureViewAttrs[GifTextureView_isOpaque] = 2130903309;
            GifTextureView = textureViewAttrs;
            int[] viewAttrs = new int[GifTextureView_isOpaque];
            viewAttrs[0] = 2130903275;
            GifView = viewAttrs;
        }
    }
}
