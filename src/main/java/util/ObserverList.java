package util;

import java.util.Observable;

/**
 * This utility class just provides a public method to notify an observable
 *  object's observers.
 *
 */

public class ObserverList extends Observable
{
  /**
   * Publicly sends out an update.
   *
   * @param arg Argument to send out in update() message.
   */
  public void sendUpdate(Object arg)
  {
    // notifyObservers does nothing unless the changed flag is set first.
    setChanged();
    notifyObservers(arg);
  }
}
