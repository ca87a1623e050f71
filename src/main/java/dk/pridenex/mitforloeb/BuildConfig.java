package dk.pridenex.mitforloeb;

public final class BuildConfig {
    public static final String APPLICATION_ID = "dk.pridenex.mitforloeb";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 307;
    public static final String VERSION_NAME = "21.2.3";
}
