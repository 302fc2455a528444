package no.evverio.teq;

public final class BuildConfig {

  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor_prod";
  public static final String APPLICATION_ID = "no.evverio.teq";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 2021021101;
  public static final String VERSION_NAME = "3.2.2.3";
}
