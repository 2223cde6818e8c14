package unnamed;

/**
 * Renderer kinds of LoadingView. The z_type attribute indexes these by ordinal.
 */
public enum LoadingType {
    TEXT {
        @Override
        public LoadingRenderer createRenderer() {
            return new TextLoadingDrawer();
        }
    };

    public abstract LoadingRenderer createRenderer();
}
