package com.dalnotor.trudon.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * This class represents a details response.
 */
public class PlaceDetails implements Serializable {

  /**
   * The place returned by the details request.
   * <p>
   * May be {@code null}
   */
  @Key
  public Place result;

  /**
   * Status code.
   * <p>
   * May be {@code null}
   */
  @Key
  public String status;


  /**
   * Delegates to the place when one was parsed; with a null result it falls back to Object's
   * class-name-and-hash form.
   */
  @Override
  public String toString() {
    if (result != null) {
      return result.toString();
    }
    return super.toString();
  }
}
