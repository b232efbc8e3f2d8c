/*
 * Holds one public, mutable static int resource identifier, default_web_client_id.
 */
package app.res;

public abstract class ResourceIds {
  public static int default_web_client_id = 2131886228;
}
