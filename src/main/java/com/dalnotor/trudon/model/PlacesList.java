package com.dalnotor.trudon.model;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a list response.
 */
public class PlacesList implements Serializable {

  /**
   * List of places.
   * <p>
   * May be {@code null}
   */
  @Key
  public List<Place> results;

  /**
   * Status code.
   * <p>
   * May be {@code null}
   */
  @Key
  public String status;

}
