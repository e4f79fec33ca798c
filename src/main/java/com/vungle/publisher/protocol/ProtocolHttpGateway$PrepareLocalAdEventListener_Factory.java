/*
 * Supplies Dagger with new PrepareLocalAdEventListener instances, each built with its no-argument
 * constructor and then passed through the stored members injector before being returned.
 */
package com.vungle.publisher.protocol;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ProtocolHttpGateway$PrepareLocalAdEventListener_Factory
  implements Factory<ProtocolHttpGateway.PrepareLocalAdEventListener>
{
  private final MembersInjector<ProtocolHttpGateway.PrepareLocalAdEventListener> membersInjector;

  public ProtocolHttpGateway$PrepareLocalAdEventListener_Factory(MembersInjector<ProtocolHttpGateway.PrepareLocalAdEventListener> membersInjector)
  {
    // The null check runs only when the JVM has assertions enabled.
    assert (membersInjector != null);
    this.membersInjector = membersInjector;
  }

  @Override
  public final ProtocolHttpGateway.PrepareLocalAdEventListener get()
  {
    // Every call builds a separate listener, and its fields are injected only after construction
    // finishes.
    return MembersInjectors.injectMembers(this.membersInjector, new ProtocolHttpGateway.PrepareLocalAdEventListener());
  }

  /**
   * Does the same as calling the constructor directly.
   */
  public static Factory<ProtocolHttpGateway.PrepareLocalAdEventListener> create(MembersInjector<ProtocolHttpGateway.PrepareLocalAdEventListener> membersInjector)
  {
    return new ProtocolHttpGateway$PrepareLocalAdEventListener_Factory(membersInjector);
  }
}
