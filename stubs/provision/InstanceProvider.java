// Stand-in for Datatransport's dagger InstanceFactory.
package provision;

public class InstanceProvider implements inject.Provider {
  public final Object instance;

  /**
   * Accepts null, unlike dagger's InstanceFactory.create, which rejects it.
   */
  public InstanceProvider(Object instance) {
    this.instance = instance;
  }

  @Override
  public Object get() {
    return instance;
  }
}
