package veltetec.eoutreach;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
