package com.jalvalix.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a single light.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Light {

  @JsonProperty("name") private String name;
  @JsonProperty("brightness") private int brightness;
  @JsonProperty("color_temperature") private int color;
  @JsonProperty("icon_name") private String iconName;
  /**
   * Has no JsonProperty, so it is set through setId rather than read from the light's JSON.
   */
  private String id;

  Light() {
  }

  /** Brightness of light as integer. */
  public int getBrightness() {
    return brightness;
  }

  /** Color temperature of light as integer. */
  public int getColor() {
    return color;
  }

  public String getName() {
    return name;
  }

  /** Returns name of icon to use to represent this light. */
  public String getIconName() {
    return iconName;
  }

  public String getId() {
    return id;
  }

  void setId(String id) {
    this.id = id;
  }

  /**
   * Equality and hash use only the id, so two lights with the same id but different brightness or
   * name are equal. Call only once setId has given a non-null id.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Light light = (Light) o;
    return id.equals(light.id);

  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
