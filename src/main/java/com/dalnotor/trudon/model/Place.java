/*
 * Maps one place of a Places JSON response by field name, with its nested geometry and
 * coordinates. Every class is Serializable, because serializing a Place also serializes its
 * Geometry and Location.
 */
package com.dalnotor.trudon.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One place of a Google Places search or details response.
 */
public class Place implements Serializable {

  @Key
  public String name;

  @Key
  public String reference;

  @Key
  public String icon;

  @Key
  public String formatted_address;

  @Key
  public String formatted_phone_number;

  @Key
  public Geometry geometry;

  @Override
  public String toString() {
    // Gives "name - reference", for example "Park Cafe - abc".
    return name + " - " + reference;
  }

  public static class Geometry implements Serializable {
    @Key
    public Location location;
  }

  public static class Location implements Serializable {
    @Key
    public double lat;

    @Key
    public double lng;
  }
}
