/*
 * Supplies Dagger with a new ConsentRepository on every get call, while create returns one shared
 * factory.
 */
package tv.vhx.api.consent;

import dagger.internal.Factory;

public final class ConsentRepository_Factory implements Factory<ConsentRepository> {
  @Override
  public ConsentRepository get() {
    return newInstance();
  }

  public static ConsentRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ConsentRepository newInstance() {
    return new ConsentRepository();
  }

  /**
   * This holder is loaded, and INSTANCE built, only when create first reads it.
   */
  private static final class InstanceHolder {
    static final ConsentRepository_Factory INSTANCE = new ConsentRepository_Factory();
  }
}
