package kostas.menu.afarmakeia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Generated from the manifest; the string must match the permission name declared there.
   */
  public static final class permission {
    public final static String MAPS_RECEIVE="info.androidhive.googlemapsv2.permission.MAPS_RECEIVE";
  }
}
